/*
 * A list row for a fan device, built by inflating a fixed layout into this RelativeLayout and
 * filling its icon, connection image, checkbox, fan and light power labels, and title, status and
 * info texts from XML attributes. Subclasses and same-package code then change those child views
 * through the protected setters, each of which checks its child view for null first. The
 * resource-id setters treat NULLNUMBER as a request to leave the current image untouched. The
 * visibility setters switch between VISIBLE and INVISIBLE, so hidden children still take their
 * space.
 */
package calvotra.view.fan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gartevan.com.calvotra.R;

public class _Fan_Item extends RelativeLayout{

    private Drawable iconDrawable;
    private Drawable connectionDrawable;
    private Drawable checkBoxDrawable;
    private Drawable powerLightDrawable;
    private Drawable powerFanDrawable;
    private ImageView imgIcon;
    private ImageView imgRefresh;
    private ImageView imgConnectionStatus;
    private CheckBox cbx;
    private TextView textPowerFan;
    private TextView textPowerLight;
    private RelativeLayout itemInfoBody;
    private TextView titleView;
    private TextView statusView;
    private TextView infoView;
    private ImageView imgMore;
    private String infoText;
    private String statusText;
    private String titleText;
    private Drawable extraDrawable;
    private Drawable extraDrawable2;
    private Drawable moreDrawable;
	/**
	 * This is a sentinel resource id: a setter given 5566 keeps the current image, so callers can
	 * change visibility alone through the combined setters.
	 */
	protected int NULLNUMBER = 5566;

	
   /**
    * Every constructor delegates to initView; an item built in code passes null attributes and
    * style 0.
    */
   public _Fan_Item(Context context) {
        super(context);
        initView(null, 0);
    }

    public _Fan_Item(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public _Fan_Item(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    /**
     * This must run before any setter is used, since it creates and looks up all child views. The
     * TypedArray is read by fixed index and released at the end.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView(AttributeSet attrs, int defStyle) {

        // Load attributes
        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable._Fan_Light_Item, defStyle, 0);
        // Inflates the row into this view itself, so the findViewById calls below search the new
        // children.
        inflate(getContext(), gartevan.com.insraHome.R.layout.fan_item, this);
    
        // An id the layout lacks leaves its field null, which is why each setter checks its view
        // first.
        itemInfoBody = (RelativeLayout) findViewById(gartevan.com.insraHome.R.id.itemInfoBody);
        
       imgIcon = (ImageView) findViewById(gartevan.com.insraHome.R.id.img);
       imgRefresh = (ImageView) findViewById(gartevan.com.insraHome.R.id.img_refresh);
        imgConnectionStatus = (ImageView) findViewById(gartevan.com.insraHome.R.id.img_connectionStatus);
        cbx = (CheckBox) findViewById(gartevan.com.insraHome.R.id.cbx);
        textPowerFan = (TextView) findViewById(gartevan.com.insraHome.R.id.text_power_fan);
        textPowerLight = (TextView) findViewById(gartevan.com.insraHome.R.id.text_power_light);
        
        titleView = (TextView) findViewById(android.support.design.R.id.title);
    
        statusView = (TextView) findViewById(gartevan.com.insraHome.R.id.status);
        infoView = (TextView) findViewById(android.support.design.R.id.info);
    
        imgMore = (ImageView) findViewById(gartevan.com.insraHome.R.id.img_more);

        // Attributes are read by position in the _Fan_Light_Item styleable array, so adding or
        // removing attributes there can shift what each index reads. setCallback lets a changing
        // drawable ask this view to redraw.
        if (attributes.hasValue(4)) {
        	iconDrawable = attributes.getDrawable(4);
        	iconDrawable.setCallback(this);
        }
        
        if (attributes.hasValue(5)) {
        	connectionDrawable = attributes.getDrawable(5);
        	connectionDrawable.setCallback(this);
        }
        
        if (attributes.hasValue(4)) {
        	checkBoxDrawable = attributes.getDrawable(4);
        	checkBoxDrawable.setCallback(this);
        }
        
        if (attributes.hasValue(8)) {
        	powerFanDrawable = attributes.getDrawable(8);
        	powerFanDrawable.setCallback(this);
        }
        
        if (attributes.hasValue(7)) {
        	powerLightDrawable = attributes.getDrawable(7);
        	powerLightDrawable.setCallback(this);
        }
        
        // getString returns null for an unset attribute, and the null checks below then leave the
        // layout's own text in place.
        titleText = attributes.getString(9);
        statusText = attributes.getString(10);
        infoText = attributes.getString(11);

        if (attributes.hasValue(13)) {
        	moreDrawable = attributes.getDrawable(13);
        	moreDrawable.setCallback(this);
        }
        
        if (attributes.hasValue(12)) {
        	extraDrawable = attributes.getDrawable(12);
        	extraDrawable.setCallback(this);
        }
        
        if (attributes.hasValue(14)) {
        	extraDrawable2 = attributes.getDrawable(14);
        	extraDrawable2.setCallback(this);
        }
        
     
        
        // Each drawable or text is applied only when its attribute was set, so unset attributes
        // keep whatever the inflated layout defines.
        if(iconDrawable!=null){    
    		imgIcon.setImageDrawable(iconDrawable);
       }
       
       if(connectionDrawable!=null){
    	   imgConnectionStatus.setBackground(connectionDrawable);
       }
       
       if(checkBoxDrawable!=null){
    	   cbx.setBackground(checkBoxDrawable);
       }
       
       if(powerFanDrawable!=null){
    	   // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
    	   // minimum size first; otherwise it would draw at zero size. The drawable is placed
    	   // above the label text.
    	   powerFanDrawable.setBounds(0, 0,powerFanDrawable.getMinimumWidth(),powerFanDrawable.getMinimumHeight());
           textPowerFan.setCompoundDrawables(null, powerFanDrawable, null, null);
       }
   
       if(powerLightDrawable!=null){
    	   powerLightDrawable.setBounds(0, 0,powerLightDrawable.getMinimumWidth(),powerLightDrawable.getMinimumHeight());
           textPowerLight.setCompoundDrawables(null, powerLightDrawable, null, null);
       }
       
       if(titleText!=null){
    	   titleView.setText(titleText);
       }
       
       if(statusText!=null){
    	   statusView.setText(statusText);
       }
       
       if(infoText!=null){
           infoView.setText(infoText);           
       }
    
       if(moreDrawable!=null)
           imgMore.setBackground(moreDrawable);
       
        // Recycles the TypedArray once every index has been read; it must not be read after this.
        attributes.recycle();
 
    }

	/**
	 * Exposes the icon ImageView directly, unlike the other children, which are reached only
	 * through setters.
	 */
	public ImageView getImg() {
		return imgIcon;
	}
	

    /**
     * A CheckBox runs its change listener when the state actually changes. Call this before
     * setCbxOnCheckedChangeListener to set the state without notifying the listener.
     */
    protected void setCbxChecked(boolean checked){
   		if(cbx != null){
   			cbx.setChecked(checked);
   		}
   	}
   	
    protected void setCbxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
    	if(cbx != null){
    		cbx.setOnCheckedChangeListener(listener);
    	}
    	
    }
    
    protected void setCbxOnTouchListener(OnTouchListener listener){
    	if(cbx != null){
    		cbx.setOnTouchListener(listener);
    	}
    }

    /**
     * Replaces the checkbox background that the XML attribute may have set; NULLNUMBER leaves it
     * as it is.
     */
    protected void setCbxResources(int id){
    	if(cbx != null){
    		if(id!=this.NULLNUMBER){
    			cbx.setBackgroundResource(id);
    		}
    	}
    }
    
    protected void setCbxShow(boolean show){
    	if(cbx != null){
    		int v = show?View.VISIBLE:View.INVISIBLE;
    		cbx.setVisibility(v);
    	}
    }
    
    /**
     * Visibility is applied before the resource, and passing NULLNUMBER as the id changes only
     * visibility: setCbxShowResources(false, NULLNUMBER) just hides the checkbox.
     */
    protected void setCbxShowResources(boolean show , int id){
    	this.setCbxShow(show);
    	this.setCbxResources(id);
    }
    
    protected void setConnectionResources(int id){
    	if(imgConnectionStatus != null){
    		if(id!=this.NULLNUMBER){
    			imgConnectionStatus.setBackgroundResource(id);
    		}
    	}
    }
    
    protected void setConnectionShow(boolean show){
    	if(imgConnectionStatus != null){
    		int v = show?View.VISIBLE:View.INVISIBLE;
    		imgConnectionStatus.setVisibility(v);
    	}
    }
    
    protected void setConnectionShowResources(boolean show , int id){
    	this.setConnectionShow(show);
    	this.setConnectionResources(id);
    }
    
    protected void setFanShow(boolean show){
    	if(textPowerFan != null){
    		int v = show?View.VISIBLE:View.INVISIBLE;
    		textPowerFan.setVisibility(v);
    	}
    }
    
    protected void setIconResources(int id){
   		if(imgIcon != null){
   			if(id!=this.NULLNUMBER){
   				imgIcon.setImageResource(id);
   			}
   		}
    }
    
    protected void setIconShow(boolean show){
        if(imgIcon != null){
        	int v = show?View.VISIBLE:View.INVISIBLE;
        	imgIcon.setVisibility(v);
        }
    }	
   
    
    protected void setIconShowResources(boolean show , int id){
    	this.setIconShow(show);
    	this.setIconResources(id);
    }
	
    protected void setImgMoreShow(boolean show){
    	if(imgMore != null){
   			int v = show?View.VISIBLE:View.INVISIBLE;
   			imgMore.setVisibility(v);   			
    	}
    }
    
    
    /**
     * Loads a drawable on each call and sizes it as initView does, so setCompoundDrawables shows
     * it above the fan label. Any drawables on the label's other sides are cleared.
     */
    protected void setImgPowerFanBackgroundResource(int id){
    	if(textPowerFan != null){
    		if(id!=this.NULLNUMBER){
    			Drawable d = getResources().getDrawable(id);
    			d.setBounds(0, 0,d.getMinimumWidth(),d.getMinimumHeight());
    			textPowerFan.setCompoundDrawables(null, d, null, null);
    		}
    	}
    }

    protected void setImgPowerFanOnClickListener(OnClickListener listener){
    	if(textPowerFan != null){
    		textPowerFan.setOnClickListener(listener);
    	}
    }
       
    /**
     * Same as the fan version, for the light label.
     */
    protected void setImgPowerLightBackgroundResource(int id){
    	if(textPowerLight != null){
    		if(id!=this.NULLNUMBER){
    			Drawable d = getResources().getDrawable(id);
    			d.setBounds(0, 0,d.getMinimumWidth(),d.getMinimumHeight());
    			textPowerLight.setCompoundDrawables(null, d, null, null);
    		}
    	}
    }

    protected void setImgPowerLightOnClickListener(OnClickListener listener){
    	if(textPowerLight != null){
    		textPowerLight.setOnClickListener(listener);
    	}
    }
    
    protected void setImgRefreshBackgroundResource(int id){
    	if(imgRefresh != null){
    		if(id!=this.NULLNUMBER){
    			imgRefresh.setBackgroundResource(id);
    		}
    	}
    }
    
    /**
     * A null listener is ignored here, so an existing click listener cannot be cleared through
     * this setter, unlike the other listener setters.
     */
    protected void setImgRefreshOnClickListener(OnClickListener listener){
        if(imgRefresh != null&& listener!=null){
        	imgRefresh.setOnClickListener(listener);
        }
    }
    
    protected void setImgRefreshShow(boolean show){
    	if(imgRefresh != null){
    		int v = show?View.VISIBLE:View.INVISIBLE;
    		imgRefresh.setVisibility(v);
    	}
    }
    
    /**
     * A null string is passed to setText, which shows empty text, whereas initView skips unset
     * text.
     */
    protected void setInfoString(String str){
        if(infoView != null){
        	infoView.setText(str);
        }
    }
    
    protected void setItemInfoBodyOnClickListener(OnClickListener listener){
    	if(itemInfoBody != null){
    		itemInfoBody.setOnClickListener(listener);
    	}
    }
    
    protected void setItemInfoBodyOnTouchListener(OnTouchListener listener){
    	if(itemInfoBody != null){
    		itemInfoBody.setOnTouchListener(listener);
    	}
    }
    
    protected void setLightShow(boolean show){
    	if(textPowerLight != null){
    		int v = show?View.VISIBLE:View.INVISIBLE;
    		textPowerLight.setVisibility(v);
    	}
    }
    
    protected void setStatusString(String str){
        if(statusView != null){
        	statusView.setText(str);
        }
    }
    
    protected void setTitleStatusInfoString(String title, String status,String info){
    	this.setTitleString(title);
    	this.setStatusString(status);
    }

    protected void setTitleString(String str){
    	if(titleView != null){
    		titleView.setText(str);
    	}
    }
}
