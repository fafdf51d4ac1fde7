/*
 * Receives a horizontal scroll position already scaled to 0 through 120.
 */
package calvotra.view.camera.ui;

public interface MyOnScrollChanged {
	public void onScrollChanged(int x);
}
