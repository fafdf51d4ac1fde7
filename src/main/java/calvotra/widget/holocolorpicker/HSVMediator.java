/*
 * Keeps one HSV triple in step with a hue ring, a saturation bar and a brightness seek bar, and
 * turns user changes into commands on an optional Accessory. The constructor seeds all three
 * widgets from one packed color and then registers itself as their listener. Picker and bar
 * callbacks update the shared triple and send commands only when the accessory is non-null.
 * setColor and setColorUI push state the other way, from a color or the accessory back into the
 * widgets.
 */
package calvotra.widget.holocolorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.Accessory;

public class HSVMediator implements SeekBar.OnSeekBarChangeListener, ColorPicker.OnColorChangedListener,
        SaturationBar.OnSaturationChangedListener {

    /**
     * Filled by Color.colorToHSV: hue in degrees, then saturation and value as fractions from 0 to
     * 1; read and written by every method that touches color.
     */
    private float[] hsv = new float[3];

    private ColorPicker colorPicker;

    private Accessory accessory;

    /**
     * The brightness bar.
     */
    private SeekBar brightnessBar;

    /**
     * The saturation bar of the color picker.
     */
    private SaturationBar saturationBar;

    /**
     * Initializes the color picker and bars with the given color and registers this mediator
     * as listener of the color picker, the saturation bar and the brightness bar.
     * 
     * @param colorPicker
     * @param saturationBar
     * @param brightnessBar
     */
    public HSVMediator(ColorPicker colorPicker, SaturationBar saturationBar, SeekBar brightnessBar, int color, Accessory acc) {

        Color.colorToHSV(color, hsv);
        this.colorPicker = colorPicker;
        this.colorPicker.setHue(hsv[0]);
        this.colorPicker.setResultColor(color);
        this.saturationBar = saturationBar;
        this.saturationBar.setSaturation(hsv[1]);
        this.brightnessBar = brightnessBar;
        // The bar works on a 0–100 scale, so a value of 0.5 becomes progress 50.
        this.brightnessBar.setProgress(Math.round(hsv[2] * 100));
        accessory = acc;

        // Registration comes after all initial widget setup, so those setup calls run before this
        // mediator is listening.
        this.colorPicker.setOnColorChangedListener(this);
        this.saturationBar.setOnSaturationChangedListener(this);
        this.brightnessBar.setOnSeekBarChangeListener(this);

    }

    /**
     * @return The selected color.
     */
    public int getColor() {
        // Rebuilt from the shared triple on each call, so it reflects the latest saturation and
        // any setColor or setColorUI update.
        return Color.HSVToColor(hsv);
    }

    @Override
    public void onAutomaticColorSendCmd(boolean isAuto) {
    	Glog.E("", "----------- **********************-----------onAutomaticColorSendCmd:" + isAuto);
        try {
            // Maps the flag to 1 for on and 0 for off.
            if ( isAuto ) {
                if ( accessory != null )
                    accessory.sendAutomaticColorLighting(1);
            } else {
                if ( accessory != null )
                    accessory.sendAutomaticColorLighting(0);
            }
        } catch ( NoSuchMethodException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onColorSendCmd(int color) {
    	try {
            if ( accessory != null ) {
                // sendEditColor takes no argument, so the color is stored on the accessory first.
                accessory.setColor(color);
                accessory.sendEditColor();
            }
    	} catch ( NoSuchMethodException e ) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        
    }

    @Override
    public void onSaturationPointer(int sat, int brighness) {
    	
        try {
        // sat is a percentage compared to the rounded stored saturation: with hsv[1] 0.456 it
        // rounds to 46, so sat 46 skips the redraw. The command is sent either way, and the
        // brightness argument is not used.
        if ( sat != Math.round(hsv[1] * 100) ) {
            hsv[1] = sat / 100f;
            if ( colorPicker != null )
                colorPicker.setResultColor(Color.HSVToColor(hsv));
        }
        if ( accessory != null )
            accessory.sendChangeColorSaturation(sat);
        } catch ( NoSuchMethodException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Brightness goes out only when the drag ends, because onProgressChanged does nothing.
        try {
            if ( accessory != null )
                accessory.sendChangeBrightness(seekBar.getProgress());
        } catch ( NoSuchMethodException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Set the color of the ring of the connected color picker.
     * 
     * @param color
     */
    public void setCircleColor(int color) {
        colorPicker.setCircleColor(color);
    }

    /**
     * External set of color. Makes sure all bars reflect the external color in their depiction.
     * 
     * @param color
     */
    public void setColor(int color) {        
        Color.colorToHSV(color, hsv);
        if ( colorPicker != null ) {
            colorPicker.setHue(hsv[0]);
            colorPicker.setResultColor(color);
        }
        if ( saturationBar != null ) {
            // Tints the bar with the current hue at full saturation and value.
            saturationBar.setUiColor(Color.HSVToColor(new float[] { hsv[0], 1, 1 }));
            saturationBar.setSaturation(hsv[1]);
        }
        if ( brightnessBar != null )
            brightnessBar.setProgress(Math.round(hsv[2] * 100));
    }
    
    /**
     * Takes only the hue from the accessory color, saturation as a 0–100 percentage, and
     * brightness straight as bar progress. hsv[2] is left unchanged. acc must be non-null.
     */
    public void setColorUI(Accessory acc) throws NoSuchMethodException {
    	
    	if ( colorPicker != null ) {
    		int nDVColor = acc.getColor();
    		
    		float[] nDVHSV = new float[3];
            Color.colorToHSV(nDVColor, nDVHSV);
            
            hsv[0]= nDVHSV[0];
    		
    		colorPicker.setHue(hsv[0]);
            // Uses the new hue with the stored saturation, since hsv[1] is only updated further
            // down.
            colorPicker.setResultColor(Color.HSVToColor(hsv));
    	}
    	
    	if ( saturationBar != null ) {
    		hsv[1]= acc.getSaturation() / 100f;
    		saturationBar.setUiColor(Color.HSVToColor(new float[] { hsv[0], 1, 1 }));
            saturationBar.setSaturation(hsv[1]);
    	}
    	
    	int nBrightValue = acc.getBrightness();
    	
    	if ( brightnessBar != null ) {
    	    brightnessBar.setProgress(nBrightValue);
    	}
    }    
}
