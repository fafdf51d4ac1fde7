/*
 * Implemented by callers of WheelView.addChangingListener; oldValue and newValue are item indexes
 * and always differ.
 */
package calvotra.widget.wheel;

/**
 * Told whenever the chosen item of a wheel changes, while scrolling and on setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
