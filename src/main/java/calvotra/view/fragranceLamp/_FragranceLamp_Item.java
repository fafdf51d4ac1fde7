/*
 * A compound list row for one device, built by inflating a row layout into itself and filling its
 * icon, connection image, checkbox, fan and light labels and texts from styled attributes. Each
 * constructor routes to initAttributes, which must finish before any setter runs, since the
 * setters act on the child views it finds. The protected setters let subclasses toggle visibility,
 * swap images by resource id and attach click or touch listeners. Each setter skips silently when
 * its view was not found, and the id-taking ones ignore NULLNUMBER.
 */
package calvotra.view.fragranceLamp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gartevan.com.calvotra.R;

public class _FragranceLamp_Item extends RelativeLayout {
    //UIs
    private RelativeLayout itemInfoBody = null;
    private ImageView icon, refreshImg, connectionImg;
    private ImageView moreImg;
    private CheckBox cbx;
    private TextView titleView, statusView, infoView;
    private TextView fanText, lightText;

    private  String  titleText, statusText, infoText;
   //icon
    private Drawable iconDrawable,connectionDrawable,checkBoxDrawable,fanDrawable,lightDrawable,extraDrawable;

    private Drawable moreBackground, refreshDrawable;

    /**
     * Every id-taking setter treats this resource id as "no change", so a caller can pass it to
     * the ShowResources pair methods to update visibility alone.
     */
    protected int NULLNUMBER = 5566;

    public _FragranceLamp_Item(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public _FragranceLamp_Item(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public _FragranceLamp_Item(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Needs API 16 for View.setBackground. It inflates the row, finds its children, then reads
     * attributes by numeric index in the _Fan_Light_Item styleable, so those indices must match
     * the styleable's order.
     */
    @TargetApi(16)
    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable._Fan_Light_Item, defStyle, 0);
        //init resources
        inflate(getContext(), gartevan.com.insraHome.R.layout.fragrance_item, this);
        //set views
        itemInfoBody = (RelativeLayout) findViewById(gartevan.com.insraHome.R.id.itemInfoBody);

        icon = (ImageView) findViewById(gartevan.com.insraHome.R.id.img);
        refreshImg = (ImageView) findViewById(gartevan.com.insraHome.R.id.img_refresh);
        connectionImg = (ImageView) findViewById(gartevan.com.insraHome.R.id.img_connectionStatus);
        cbx = (CheckBox) findViewById(gartevan.com.insraHome.R.id.cbx);

        fanText= (TextView) findViewById(gartevan.com.insraHome.R.id.text_power_fan);
        lightText= (TextView) findViewById(gartevan.com.insraHome.R.id.text_power_light);

        titleView = (TextView) findViewById(android.support.design.R.id.title);
        statusView = (TextView) findViewById(gartevan.com.insraHome.R.id.status);
        infoView = (TextView) findViewById(android.support.design.R.id.info);

        moreImg = (ImageView) findViewById(gartevan.com.insraHome.R.id.img_more);

        // Every drawable read is guarded by hasValue because getDrawable returns null for an
        // absent attribute and setCallback would then throw; setCallback(this) lets an animated or
        // stateful drawable invalidate this row.
        if (a.hasValue(4)) {
            iconDrawable = a.getDrawable(4);
            iconDrawable.setCallback(this);
        }
        if (a.hasValue(5)) {
            connectionDrawable = a.getDrawable(5);
            connectionDrawable.setCallback(this);
        }
        // Index 4 is read a second time, so the checkbox background comes from the same attribute
        // value as the icon.
        if (a.hasValue(4)) {
            checkBoxDrawable = a.getDrawable(4);
            checkBoxDrawable.setCallback(this);
        }

        // The fan drawable is read from index 8 only when index 8 holds a value.
        if (a.hasValue(8)) {
            fanDrawable = a.getDrawable(8);
            fanDrawable.setCallback(this);
        }
        if (a.hasValue(7)) {
            lightDrawable = a.getDrawable(7);
            lightDrawable.setCallback(this);
        }

        // The text attributes are read without a guard; an absent one yields null, and the null
        // checks further down then keep the layout's own text.
        titleText = a.getString(9);
        statusText = a.getString(10);
        infoText = a.getString(11);

        if (a.hasValue(13)) {
            moreBackground = a.getDrawable(13);
            moreBackground.setCallback(this);
        }

        if (a.hasValue(12)) {
            refreshDrawable = a.getDrawable(12);
            refreshDrawable.setCallback(this);
        }
        if (a.hasValue(14)) {
            extraDrawable = a.getDrawable(14);
            extraDrawable.setCallback(this);
        }

        if (iconDrawable != null) icon.setImageDrawable(iconDrawable);
        if (connectionDrawable != null) connectionImg.setBackground(connectionDrawable);
        if (checkBoxDrawable != null) cbx.setBackground(checkBoxDrawable);

        if (fanDrawable != null) {
            // setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds
            // are first set to the drawable's minimum size; the drawable is placed above the text.
            fanDrawable.setBounds(0, 0, fanDrawable.getMinimumWidth(),fanDrawable.getMinimumHeight());
            fanText.setCompoundDrawables(null, fanDrawable,null, null);
        }
        if (lightDrawable != null){
            lightDrawable.setBounds(0, 0, lightDrawable.getMinimumWidth(), lightDrawable.getMinimumHeight());
            lightText.setCompoundDrawables(null, lightDrawable,null, null);
        }

        if (titleText != null) titleView.setText(titleText);
        if (statusText != null) statusView.setText(statusText);
        if (infoText != null) infoView.setText(infoText);

        if (moreBackground != null) moreImg.setBackground(moreBackground);

        // The TypedArray is handed back only after its last read, since reading from it after
        // recycle is not allowed.
        a.recycle();
    }

    public ImageView getImg() {
        return icon;
    }

    // Set Method

    protected void setCbxChecked(boolean isChecked) {
        // findViewById yields null when the inflated layout lacks an id, and these checks let the
        // row work with such a layout.
        if (cbx != null)
            cbx.setChecked(isChecked);
    }

    protected void setCbxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener event) {
        if (cbx != null)
            cbx.setOnCheckedChangeListener(event);
    }

    protected void setCbxOnTouchListener(View.OnTouchListener l) {
        if (cbx != null)
            cbx.setOnTouchListener(l);
    }

    /**
     * Sets the background only when the view exists and id is not NULLNUMBER; for example,
     * setCbxResources(5566) leaves the checkbox unchanged.
     */
    protected void setCbxResources(int id) {
        if (cbx != null && id != NULLNUMBER)
            cbx.setBackgroundResource(id);
    }

    protected void setCbxShow(boolean isShow) {
        // INVISIBLE is used instead of GONE, so a hidden checkbox still takes its space and the
        // row layout does not shift.
        if (cbx != null)
            cbx.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    /**
     * Visibility changes first, then the background.
     */
    protected void setCbxShowResources(boolean isShow, int id) {
        setCbxShow(isShow);
        setCbxResources(id);
    }

    protected void setConnectionResources(int id) {
        if (connectionImg != null && id != NULLNUMBER)
            connectionImg.setBackgroundResource(id);
    }

    protected void setConnectionShow(boolean isShow) {
        if (connectionImg != null)
            connectionImg.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setConnectionShowResources(boolean isShow, int id) {
        setConnectionShow(isShow);
        setConnectionResources(id);
    }

    /**
     * Hides or shows the whole fan label, including its top image.
     */
    protected void setFanShow(boolean isShow) {
        if (fanText != null)
            fanText.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setIconResources(int id) {
        if (icon != null && id != NULLNUMBER)
            icon.setImageResource(id);
    }

    protected void setIconShow(boolean isShow) {
        if (icon != null)
            icon.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setIconShowResources(boolean isShow, int id) {
        setIconShow(isShow);
        setIconResources(id);
    }

    protected void setImgMoreShow(boolean isShow) {
        if (moreImg != null)
            moreImg.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setImgPowerFanBackgroundResource(int resid) {
        if (fanText != null && resid != NULLNUMBER)
        {
            // Despite the name, the image becomes the top compound drawable of the fan label,
            // sized like the one set in initAttributes; an id that names no drawable makes
            // getDrawable throw Resources.NotFoundException.
            Drawable drawableImg = getResources().getDrawable(resid);
            drawableImg.setBounds(0, 0, drawableImg.getMinimumWidth(), drawableImg.getMinimumHeight());
            fanText.setCompoundDrawables(null, drawableImg, null, null);
        }
    }

    protected void setImgPowerFanOnClickListener(View.OnClickListener event) {
        if (fanText != null)
            fanText.setOnClickListener(event);
    }

    protected void setImgPowerLightBackgroundResource(int resid) {
        if (lightText != null && resid != NULLNUMBER)
        {
            // Same steps as the fan version, applied to the light label.
            Drawable drawableImg = getResources().getDrawable(resid);
            drawableImg.setBounds(0, 0, drawableImg.getMinimumWidth(), drawableImg.getMinimumHeight());
            lightText.setCompoundDrawables(null, drawableImg, null, null);
        }
    }

    protected void setImgPowerLightOnClickListener(View.OnClickListener event) {
        if (lightText != null)
            lightText.setOnClickListener(event);
    }

    protected void setImgRefreshBackgroundResource(int resid) {
        if (refreshImg != null && resid != NULLNUMBER)
            refreshImg.setBackgroundResource(resid);
    }

    protected void setImgRefreshOnClickListener(View.OnClickListener event) {
        // A null listener is ignored rather than clearing the current one, so this method cannot
        // detach a click listener.
        if (refreshImg != null && event != null)
            refreshImg.setOnClickListener(event);
    }

    protected void setImgRefreshShow(boolean isShow) {
        if (refreshImg != null)
            refreshImg.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setInfoString(String info) {
        if (infoView != null)
            infoView.setText(info);
    }

    protected void setItemInfoBodyOnClickListener(View.OnClickListener event) {
        if (itemInfoBody != null)
            itemInfoBody.setOnClickListener(event);
    }

    protected void setItemInfoBodyOnTouchListener(View.OnTouchListener l) {
        if (itemInfoBody != null)
            itemInfoBody.setOnTouchListener(l);
    }

    protected void setLightShow(boolean isShow) {
        if (lightText != null)
            lightText.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    protected void setStatusString(String status) {
        if (statusView != null)
            statusView.setText(status);
    }

    /**
     * Updates the title and status only; infoView keeps its current text, which setInfoString
     * changes.
     */
    protected void setTitleStatusInfoString(String title, String status, String info){
        setTitleString(title);
        setStatusString(status);
    }

    protected void setTitleString(String title){
        if (titleView != null)
            titleView.setText(title);
    }
}
