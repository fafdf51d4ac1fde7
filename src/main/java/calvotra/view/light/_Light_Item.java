/*
 * A list row for a light. It inflates the _lighting_item layout into itself, finds its child
 * views, and fills the icon, connection image, checkbox and power backgrounds and the three texts
 * from XML attributes. Subclasses then drive the row through protected setters for visibility,
 * images, texts, listeners and seek bar progress. Each setter first checks its child view for
 * null, and the resource setters ignore NULLNUMBER so a caller can leave an image unchanged.
 * Combined setters apply visibility before the resource or listener.
 */
package calvotra.view.light;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import gartevan.com.calvotra.R;

public class _Light_Item extends RelativeLayout
{
    /**
     * Resource setters skip any call whose resId equals this value, so a combined setter can
     * change visibility alone; it is not final, so a subclass may reassign it.
     */
    protected int NULLNUMBER = 5566;
    private String infoText;
    private String statusText;
    private String titleText;
    private CheckBox checkBox;
    private Drawable checkBoxDrawable;
    private Drawable connectionDrawable;
    private Drawable extraDrawable;
    private Drawable iconDrawable;
    private Drawable lineDrawable;
    private Drawable moreDrawable;
    private Drawable powerDrawable;
    private ImageView connectionStatusView;
    private ImageView iconView;
    private ImageView moreView;
    private ImageView powerButton;
    private ImageView refreshView;
    private ImageView lineView;
    private LinearLayout barLayout;
    private RelativeLayout itemInfoBody;
    private SeekBar seekBar;
    private TextView infoView;
    private TextView statusView;
    private TextView titleView;

    /**
     * All three constructors end in initFromAttributes; this one has no XML attribute set, passing
     * null and style 0.
     */
    public _Light_Item(Context context)
    {
        super(context);
        this.initFromAttributes((AttributeSet)null, 0);
    }

    public _Light_Item(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initFromAttributes(attrs, 0);
    }

    public _Light_Item(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initFromAttributes(attrs, defStyleAttr);
    }

    @TargetApi(16)
    private void initFromAttributes(AttributeSet attrs, int defStyleAttr)
    {
        // The attributes are read from the _Fan_Light_Item styleable in the calvotra R class,
        // while layout and ids come from the insraHome R class. The indices below follow that
        // styleable's order.
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable._Fan_Light_Item, defStyleAttr, 0);
        // Inflating with this as root puts the layout's views under this RelativeLayout, which is
        // why the following findViewById calls find them; doing the lookups first would leave
        // every field null.
        inflate(this.getContext(), gartevan.com.insraHome.R.layout._lighting_item, this);
        this.itemInfoBody = (RelativeLayout)this.findViewById(gartevan.com.insraHome.R.id.itemInfoBody);
        this.iconView = (ImageView)this.findViewById(gartevan.com.insraHome.R.id.img);
        this.refreshView = (ImageView)this.findViewById(gartevan.com.insraHome.R.id.img_refresh);
        this.connectionStatusView = (ImageView)this.findViewById(gartevan.com.insraHome.R.id.img_connectionStatus);
        this.checkBox = (CheckBox)this.findViewById(gartevan.com.insraHome.R.id.cbx);
        this.powerButton = (ImageView)this.findViewById(gartevan.com.insraHome.R.id.power_button_list);
        // Title and info are looked up by ids from the support design library's R class, not the
        // app's; if the layout does not use those ids the fields stay null, which the setters
        // tolerate.
        this.titleView = (TextView)this.findViewById(android.support.design.R.id.title);
        this.statusView = (TextView)this.findViewById(gartevan.com.insraHome.R.id.status);
        this.infoView = (TextView)this.findViewById(android.support.design.R.id.info);
        this.moreView = (ImageView)this.findViewById(gartevan.com.insraHome.R.id.img_more);
        this.lineView = (ImageView)this.findViewById(gartevan.com.insraHome.R.id.imgLineU);
        this.barLayout = (LinearLayout)this.findViewById(gartevan.com.insraHome.R.id.lin_bar);
        this.seekBar = (SeekBar)this.findViewById(gartevan.com.insraHome.R.id.seekbar);
        // Each drawable is read only when its attribute is set; setCallback(this) routes the
        // drawable's invalidation and animation requests to this view.
        if(a.hasValue(4))
        {
            this.iconDrawable = a.getDrawable(4);
            this.iconDrawable.setCallback(this);
        }

        if(a.hasValue(5))
        {
            this.connectionDrawable = a.getDrawable(5);
            this.connectionDrawable.setCallback(this);
        }

        if(a.hasValue(4))
        {
            this.checkBoxDrawable = a.getDrawable(4);
            this.checkBoxDrawable.setCallback(this);
        }

        if(a.hasValue(7))
        {
            this.powerDrawable = a.getDrawable(7);
            this.powerDrawable.setCallback(this);
        }

        // getString returns null for an absent attribute, and the null checks below then keep the
        // layout's own text.
        this.titleText = a.getString(9);
        this.statusText = a.getString(10);
        this.infoText = a.getString(11);
        if(a.hasValue(13))
        {
            this.moreDrawable = a.getDrawable(13);
            this.moreDrawable.setCallback(this);
        }

        if(a.hasValue(12))
        {
            this.lineDrawable = a.getDrawable(12);
            this.lineDrawable.setCallback(this);
        }

        if(a.hasValue(14))
        {
            this.extraDrawable = a.getDrawable(14);
            this.extraDrawable.setCallback(this);
        }

        // Applied only after all reads: the icon as image content, the others as view backgrounds.
        if(this.iconDrawable != null)
        {
            this.iconView.setImageDrawable(this.iconDrawable);
        }

        if(this.connectionDrawable != null)
        {
            this.connectionStatusView.setBackground(this.connectionDrawable);
        }

        if(this.checkBoxDrawable != null)
        {
            this.checkBox.setBackground(this.checkBoxDrawable);
        }

        if(this.powerDrawable != null)
        {
            this.powerButton.setBackground(this.powerDrawable);
        }

        if(this.titleText != null)
        {
            this.titleView.setText(this.titleText);
        }

        if(this.statusText != null)
        {
            this.statusView.setText(this.statusText);
        }

        if(this.infoText != null)
        {
            this.infoView.setText(this.infoText);
        }

        if(this.moreDrawable != null)
        {
            this.moreView.setBackground(this.moreDrawable);
        }

        if(this.lineDrawable != null)
        {
            this.lineView.setBackground(this.lineDrawable);
        }

        // Returns the TypedArray to the shared pool; it must stay after the last get call, since a
        // recycled array cannot be read.
        a.recycle();
    }

    /**
     * Gives callers the icon view itself, so they can change it without the NULLNUMBER check.
     */
    public ImageView getImg()
    {
        return this.iconView;
    }

    protected void setCbxChecked(boolean boo)
    {
        if(this.checkBox != null)
        {
            this.checkBox.setChecked(boo);
        }

    }

    protected void setCbxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener)
    {
        if(this.checkBox != null)
        {
            this.checkBox.setOnCheckedChangeListener(checkedChangeListener);
        }

    }

    protected void setCbxOnTouchListener(OnTouchListener touchListener)
    {
        if(this.checkBox != null)
        {
            this.checkBox.setOnTouchListener(touchListener);
        }

    }

    protected void setCbxResources(int resId)
    {
        if(this.checkBox != null && resId != this.NULLNUMBER)
        {
            this.checkBox.setBackgroundResource(resId);
        }

    }

    /**
     * Hides with INVISIBLE rather than GONE, so the box keeps its space and the row does not
     * shift; the other show setters do the same.
     */
    protected void setCbxShow(boolean boo)
    {
        if(this.checkBox != null)
        {
            this.checkBox.setVisibility(boo?View.VISIBLE:View.INVISIBLE);
        }

    }

    /**
     * Visibility first, then background; for example setCbxShowResources(false, 5566) hides the
     * box and keeps its current background.
     */
    protected void setCbxShowResources(boolean boo, int imgResId)
    {
        this.setCbxShow(boo);
        this.setCbxResources(imgResId);
    }

    protected void setConnectionResources(int resId)
    {
        if(this.connectionStatusView != null && resId != this.NULLNUMBER)
        {
            this.connectionStatusView.setBackgroundResource(resId);
        }

    }

    protected void setConnectionShow(boolean boo)
    {
        if(this.connectionStatusView != null)
        {
            this.connectionStatusView.setVisibility(boo?View.VISIBLE:View.INVISIBLE);
        }

    }

    protected void setConnectionShowResources(boolean boo, int imgResId)
    {
        this.setConnectionShow(boo);
        this.setConnectionResources(imgResId);
    }

    protected void setIconResources(int resId)
    {
        if(this.iconView != null && resId != this.NULLNUMBER)
        {
            this.iconView.setImageResource(resId);
        }

    }

    protected void setIconShow(boolean boo)
    {
        if(this.iconView != null)
        {
            this.iconView.setVisibility(boo?View.VISIBLE:View.INVISIBLE);
        }

    }

    protected void setIconShowResources(boolean boo, int resId)
    {
        this.setIconShow(boo);
        this.setIconResources(resId);
    }

    protected void setImgMoreShow(boolean boo)
    {
        if(this.moreView != null)
        {
            this.moreView.setVisibility(boo?View.VISIBLE:View.INVISIBLE);
        }

    }

    protected void setImgPowerBackgroundResource(int resId)
    {
        if(this.powerButton != null && resId != this.NULLNUMBER)
        {
            this.powerButton.setBackgroundResource(resId);
        }

    }

    protected void setImgPowerOnClickListener(OnClickListener onClickListener)
    {
        if(this.powerButton != null)
        {
            this.powerButton.setOnClickListener(onClickListener);
        }

    }

    protected void setImgPowerShow(boolean boo)
    {
        if(this.powerButton != null)
        {
            this.powerButton.setVisibility(boo?View.VISIBLE:View.INVISIBLE);
        }

    }

    /**
     * The listener is always set, so passing null clears an earlier one, while NULLNUMBER as resId
     * keeps the current background.
     */
    protected void setImgPowerShowOnClickListenerBackgroundResource(boolean boo, OnClickListener onClickListener, int resId)
    {
        this.setImgPowerShow(boo);
        this.setImgPowerOnClickListener(onClickListener);
        this.setImgPowerBackgroundResource(resId);
    }

    protected void setImgRefreshBackgroundResource(int resId)
    {
        if(this.refreshView != null && resId != this.NULLNUMBER)
        {
            this.refreshView.setBackgroundResource(resId);
        }

    }

    /**
     * Unlike the power and item-body setters, a null listener is ignored here, so an existing
     * refresh listener cannot be cleared through this method.
     */
    protected void setImgRefreshOnClickListener(OnClickListener onClickListener)
    {
        if(this.refreshView != null && onClickListener != null)
        {
            this.refreshView.setOnClickListener(onClickListener);
        }

    }

    protected void setImgRefreshShow(boolean boo)
    {
        if(this.refreshView != null)
        {
            this.refreshView.setVisibility(boo?View.VISIBLE:View.INVISIBLE);
        }

    }

    /**
     * TextView treats a null text as empty, so null clears the field.
     */
    protected void setInfoString(String str)
    {
        if(this.infoView != null)
        {
            this.infoView.setText(str);
        }

    }

    protected void setItemInfoBodyOnClickListener(OnClickListener onClickListener)
    {
        if(this.itemInfoBody != null)
        {
            this.itemInfoBody.setOnClickListener(onClickListener);
        }

    }

    protected void setItemInfoBodyOnTouchListener(OnTouchListener onTouchListener)
    {
        if(this.itemInfoBody != null)
        {
            this.itemInfoBody.setOnTouchListener(onTouchListener);
        }

    }

    protected void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener)
    {
        if(this.seekBar != null)
        {
            this.seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        }

    }

    /**
     * SeekBar clamps the value to its range; a listener already set may be told of the change with
     * fromUser false.
     */
    protected void setSeekBarProgress(int progress)
    {
        if(this.seekBar != null)
        {
            this.seekBar.setProgress(progress);
        }

    }

    /**
     * Progress is set before the listener, so a listener passed here is not called for this
     * progress, though one from an earlier call would be.
     */
    protected void setSeekBarProgressChangeListener(int progress, SeekBar.OnSeekBarChangeListener changeListener)
    {
        this.setSeekBarProgress(progress);
        this.setOnSeekBarChangeListener(changeListener);
    }

    protected void setStatusString(String str)
    {
        if(this.statusView != null)
        {
            this.statusView.setText(str);
        }

    }

    /**
     * All three texts are set on every call; passing null clears a text instead of leaving it
     * unchanged.
     */
    protected void setTitleStatusInfoString(String titleStr, String statusStr, String infoStr)
    {
        this.setTitleString(titleStr);
        this.setStatusString(statusStr);
        this.setInfoString(infoStr);
    }

    protected void setTitleString(String str)
    {
        if(this.titleView != null)
        {
            this.titleView.setText(str);
        }

    }
}
