/*
 * Callback for a confirmed single tap on SKWI_GLView.
 */
package galmevel.com.tw.skwi_rendererlib;

public interface SKWI_GLViewListener {
    public void OnClick();
}
