/*
 * A no-argument callback; Camera holds one, set through SetCameraListener.
 */
package com.tutk.IOTC;

/**
 * Told when a snapshot asked for with Camera.setSnapshot has been written.
 */
public interface CameraListener {
	void OnSnapshotComplete();
}
