/*
 * Plain holder of lens parameters, passed to the profile-taking calls in KalayImage.
 */
package com.tutk.module.libkalayimage;

public class CamProfile {
    public int X0;
    public int Y0;
    public int Radius;
    public float CutOff;
    public float RSPH;
    
    public float VisualAngle;
}
