/*
 * Maps device class codes to screen resources (title strings, list icons and detail icons) and to
 * the SmartDevBase subclass that drives each device, and sends connect and disconnect calls
 * according to class code. The static lookups are independent switches that share no state. There
 * are three ways to create a device: createSmartDev rebuilds one from stored fields through
 * initWithDb, onSetting_SmartDev only instantiates it and attaches a listener, and
 * onStart_NewSmartDev instantiates, initialises and connects it in one call. Any class code with
 * bit 0x8000 set is treated as a fake test-UI device, which connect and disconnect skip.
 */
package calvotra.control;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import gartevan.com.insraHome.R;

import calvotra.data.device.HomeAutomationCamera;
import calvotra.data.device.Outlet_Abocom;
import calvotra.data.device.Outlet_STT_PL;
import calvotra.data.device.TUTKPowerStrip;

public class SmartDevFactory {
	public static final String TAG = "SmartDevFactory";
    /**
     * Sentinel returned by getTypeStringByClassCode and getIconByClassCode for codes they do not
     * cover, so callers must compare against 5566; getIconResIdByClasscode uses 0 for the same
     * case instead.
     */
    public static final int NULLNUMBER = 5566;
    
    public SmartDevFactory() {
        super();
    }
    
    /**
     * Only the seven gateway sensor codes (PIR, door, water, smoke, siren, gas and vibrate) get a
     * title string, so TUTK_Door yields R.string.title_activity_door while TUTKGateway or any plug
     * reaches default and yields NULLNUMBER; a null classcode throws NullPointerException at the
     * switch.
     */
    public static int getTypeStringByClassCode(ClassCode classcode){
		 int typestring = NULLNUMBER;
	        switch (classcode)
	        {	        
	        	case TUTK_PIR :
	        		typestring =  R.string.title_activity_pir;
		       	break;
		        case TUTK_Door :
		        	typestring =  R.string.title_activity_door;
		        break;
		        case TUTK_Water :
		        	typestring =  R.string.title_activity_water;
		       	break;
		        case TUTK_Smoke :
		        	typestring =  R.string.title_activity_smoke;
		        break;
		        case TUTK_Siren :
		        	typestring =  R.string.title_activity_siren;
		        break;
		        case TUTK_Gas :
		        	typestring =  R.string.title_activity_gas;
		        break;
		        case TUTK_Vibrate :
		        	 typestring =  R.string.title_activity_vibrate;
		        break;
	        	default:
	            break;
	        }
		    return typestring;
		}
    
    /**
     * Covers the same seven sensor codes as getTypeStringByClassCode but returns their "_list"
     * drawables, which suit list rows; every other code returns NULLNUMBER.
     */
    public static int getIconByClassCode(ClassCode classcode){
        	int icon = NULLNUMBER;
            switch (classcode)
            {            	
            	case TUTK_PIR :
            		icon = R.drawable.icon_pir_list;
    	       	break;
    	        case TUTK_Door :
    	        	icon = R.drawable.icon_door_list;
    	        break;
    	        case TUTK_Water :
    	        	icon = R.drawable.icon_water_list;
    	       	break;
    	        case TUTK_Smoke :
    	        	icon = R.drawable.icon_smoke_list;
    	        break;
    	        case TUTK_Siren :
    	        	icon = R.drawable.icon_siren_list;
    	        break;
    	        case TUTK_Gas :
    	        	icon = R.drawable.icon_gas_list;
    	        break;
    	        case TUTK_Vibrate :
    	        	 icon = R.drawable.icon_vibration_list;
    	        break;
            	default:
                break;
            }
    	    return icon;
    }   
    

    /**
     * Returns the larger detail icon for a class code, or 0 when the code is not listed, so a
     * caller can treat 0 as having no icon; several codes share one drawable, for example
     * SmartOutlet_STT_TypeA, AbocomOutlet and all plug codes map to icon_smart_outlet.
     */
    public static int getIconResIdByClasscode(ClassCode mClassCode)
    {
        int musResId = 0;

        switch (mClassCode)
        {
            case IP_Camera:
                musResId = R.drawable.icon_ip_cam;
                break;
            case SmartOutlet_STT_TypeB:
                musResId = R.drawable.icon_smart_plug;
                break;
            case SmartOutlet_STT_TypeA:
                musResId = R.drawable.icon_smart_outlet;
                break;
            case SmartIRRemote:
                musResId = R.drawable.icon_ir_remote;
                break;
            case AbocomOutlet:
                musResId = R.drawable.icon_smart_outlet;
                break;
            case SmartPowerStrip:
                musResId = R.drawable.icon_power_strip;
                break;
            case TUTKGateway:
                musResId = R.drawable.icon_gateway;
                break;
            case TUTK_PIR:
            	musResId = R.drawable.icon_pir;
           	break;
            case TUTK_Door:
            	musResId = R.drawable.icon_door;
            break;
            case TUTK_Water:
            	musResId = R.drawable.icon_water;
           	break;
            case TUTK_Smoke:
            	musResId = R.drawable.icon_smoke;
            break;
            case TUTK_Siren:
            	musResId = R.drawable.icon_siren;
            break;
            case TUTK_Gas:
            	musResId = R.drawable.icon_gas;
            break;
            case TUTK_Vibrate:
            	musResId = R.drawable.icon_vibration;
            break;
            // The air conditioner reuses the IR remote icon instead of having its own.
            case Sampo_AIR_CONDITIONER:
            	musResId = R.drawable.icon_ir_remote;
            break;  
            // These cases fall through on purpose and share one assignment, so adding a new plug
            // code only needs another case label here.
            case SmartOutlet:            
            case TUTK_Plug:
            case Plug_1_Dayang:
            case Plug_2_Dayang:            	
            	musResId = R.drawable.icon_smart_outlet;
            break;
            case TUTK_Light:
            case Light_1_Dayang:
            case Light_2_Dayang:
            	musResId = R.drawable.icon_lighting;
            break;
            case PIR_1_Dayang:
            	musResId = R.drawable.icon_pir;
            	break;
            case Door_1_Dayang:
            	musResId = R.drawable.icon_door;
                break;
            case FAN:
            	musResId = R.drawable.icon_fl_d;
                break;
            case Fragrance_Lamp:
            	musResId = R.drawable.btn_fragrance;
                break;
            default:
                break;
        }

        return musResId;
    }
    
    
    /**
     * The result starts as icon_default, and three outcomes are possible: a specific drawable,
     * icon_default for the types that break without assigning, or 0 for any type the switch does
     * not name.
     */
    public static int getIconResIdByAccessoryType(AccessoryType mType)
    {
    	 int dedefaultIconResId = R.drawable.icon_default;

        switch (mType)
        {
            case LIGHT:                
            case Light_1_Dayang:
            case Light_2_Dayang:
            	dedefaultIconResId = R.drawable.btn_lighting_n;
            break;
            case IPCAM:            	
            	dedefaultIconResId = R.drawable.btn_ipcam_n;
            break;
            case PLUG:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            	dedefaultIconResId = R.drawable.icon_smartplug_list;
            break;            
            case FAN:
            	dedefaultIconResId = R.drawable.icon_fl_list_d;
                break;
            case Fragrance_Lamp:
            	dedefaultIconResId = R.drawable.btn_fragrance;
                break;
            case GATEWAY:
            	dedefaultIconResId = R.drawable.icon_gateway;
            	break;
            case DOOR_SENSOR:
            case Door_1_Dayang:
            	dedefaultIconResId = R.drawable.icon_door_list;
                break;
            case SMOKE_SENSOR:
            	dedefaultIconResId = R.drawable.icon_smoke_list;
            	break;
            case WATERLEAK_SENSOR:
            	dedefaultIconResId = R.drawable.icon_water_list;
            	break;
            case GAS_SENSOR:
            	dedefaultIconResId = R.drawable.icon_gas_list;
            	break;
            case SIREN_SENSOR:
            	dedefaultIconResId = R.drawable.icon_siren;
            	break;
            case VIBRATE_SENSOR:
            	dedefaultIconResId = R.drawable.icon_vibration_list;
            	break;
            case PIR_SENSOR:
            case PIR_1_Dayang:
            	dedefaultIconResId = R.drawable.icon_pir_list;
            	break;
            // These three types keep icon_default because they break before any assignment;
            // dropping them would send them to default and change their result to 0.
            case AIR_CONDITIONER:   
            case LEAK_SENSOR: 
            case IPCAMERA_SENSOR: 
                break;
            default:
                dedefaultIconResId = 0;
                break;
        }

        return dedefaultIconResId;
    }
    
    /**
     * Returns true only for TUTKGateway; every other class code reaches default and returns false.
     */
    public static boolean getisWiFiOrGatewayByClassCode(ClassCode classcode){
    	boolean isWiFi = false;
            switch (classcode)
            {
            	case TUTKGateway : 
            	isWiFi = true; 
            		break;
            	default: break;
            }
    	    return isWiFi ;
    }   
    
    /**
     * Only selected class codes get a connect call, and each of them uses the same 15000 argument
     * to SmartDevBase.connect; the method returns nothing, so any result comes from the device
     * object itself.
     */
    public void connect(SmartDevBase smartdevbase)
    {      	
        ClassCode musClassCode = smartdevbase.musClassCode;

        // Bit 0x8000 marks a fake device; for a value of 0x8005 the test is non-zero, masking with
        // 0x7FFF leaves 0x0005, and that code is mapped only so the log can show it before
        // returning without connecting.
        if ((smartdevbase.musClassCode.getValue() & 0x8000) != 0)
        {
            ClassCode musClassCodeTmp = ClassCode.map((short) (smartdevbase.musClassCode.getValue() & 0x7FFF));

            Glog.D(TAG, "--[connect]--------------");
            Glog.D(TAG, "- Fake device for test UI: " + musClassCodeTmp);
            Glog.D(TAG, "------------------------------------");
            return;
        }        

        switch (musClassCode)
        {            
            case SmartPowerStrip :            
            	smartdevbase.connect(15000);
            	break;
            case SmartOutlet_STT_TypeA :
        	case SmartOutlet_STT_TypeB :
        		smartdevbase.connect(15000);
        		break;
            case Sampo_AIR_CONDITIONER:
           	case TUTK_PIR:
        	case TUTK_Door:
        	case TUTK_Water:
        	case TUTK_Smoke:
        	case TUTK_Siren:
        	case TUTK_Gas:
        	case TUTK_Vibrate:            
            case TUTK_Light:
            case TUTK_Plug:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case PIR_1_Dayang:
            case Door_1_Dayang: 
            case FAN:
            case Fragrance_Lamp:
            	smartdevbase.connect(15000);
                break;
            // These codes are recognised but not connected here, which keeps them out of the
            // unknown-code log in default.
            case IP_Camera:
            case SmartOutlet:
            case SmartIRRemote:
            case AbocomOutlet:
            case TUTKGateway:
                break;
            default:
                Glog.D(TAG, "--[connect]--------------");
                Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + musClassCode);
                Glog.D(TAG, "------------------------------------");
                break;
        }
    }
    
    
    
    /**
     * Returns null for IP_Camera, SmartOutlet, SmartIRRemote and any unknown code, so callers must
     * check the result before using it.
     */
    public SmartDevBase createSmartDev(final String strUid, final ClassCode classcode, final String DeviceName, final String Device_alias, final String strNick, final int index)
    {
    	SmartDevBase musSmartDev = null;

        //A set 0x8000 bit marks a fake device, used to test the UI
        //without any physical device.
        if ((classcode.getValue() & 0x8000) != 0)
        {
            ClassCode musClassCodeTmp = ClassCode.map((short) (classcode.getValue() & 0x7FFF));
            Glog.D(TAG, "--[createSmartDev]--------------");
            Glog.D(TAG, "- Fake device for test UI: %04X" + musClassCodeTmp);
            Glog.D(TAG, "------------------------------------");
            // The fake device keeps its unmasked class code through initWithDb, so later connect
            // and disconnect calls still see bit 0x8000 and skip it.
            musSmartDev = new SmartDevBase();    
            musSmartDev.initWithDb(strUid, classcode, DeviceName, Device_alias, strNick, index);
        }
        else
        {
            switch (classcode)
            {
            case SmartOutlet_STT_TypeA:
                musSmartDev = new Outlet_STT_PL();
                musSmartDev.initWithDb(strUid, classcode, DeviceName, Device_alias, strNick, index);
                break;
            case AbocomOutlet:
                musSmartDev = new Outlet_Abocom();
                musSmartDev.initWithDb(strUid, classcode, DeviceName, Device_alias, strNick, index);
                break;
            // SmartOutlet_STT_TypeB is built as a TUTKPowerStrip, not as an Outlet_STT_PL like
            // TypeA.
            case SmartPowerStrip:
            case SmartOutlet_STT_TypeB:
            	musSmartDev = new TUTKPowerStrip();
            	musSmartDev.initWithDb(strUid, classcode, DeviceName, Device_alias, strNick, index);
            break;
            // Recognised codes with no object built here, so musSmartDev stays null.
            case IP_Camera:
            case SmartOutlet:
            case SmartIRRemote:
                break;
            case TUTKGateway:
            case Sampo_AIR_CONDITIONER:
           	case TUTK_PIR:
        	case TUTK_Door:
        	case TUTK_Water:
        	case TUTK_Smoke:
        	case TUTK_Siren:
        	case TUTK_Gas:
        	case TUTK_Vibrate:            
            case TUTK_Plug:
            case TUTK_Light:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case PIR_1_Dayang:
            case Door_1_Dayang:            	
            case FAN:
            case Fragrance_Lamp:
                // The gateway, its sensors and the plug, light, PIR, door, fan and fragrance lamp
                // types listed above all share the TUTK_Gateway implementation.
                musSmartDev = new TUTK_Gateway();
                musSmartDev.initWithDb(strUid, classcode, DeviceName, Device_alias, strNick, index);
                break;
            // Unknown codes only get a log message, and the method returns null.
            default:
                Glog.D(TAG, "--[createSmartDev]--------------");
                Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + classcode);
                Glog.D(TAG, "------------------------------------");
                break;
            }
        }

        return musSmartDev;
    }

    /**
     * Maps the device's mConnStatus to a fixed display string, and only the error status adds
     * mLastIotcErrCode; any other status reaches default and returns the four-letter text "null",
     * not a null reference.
     */
    public String deviceConnStatusString(SmartDevBase smartdevbase)
    {
        switch (smartdevbase.mConnStatus)
        {
            case DevDisconnected:
                return "DisconnectedDevice connection status string - Disconnected";

            case DevConnecting:
                return "ConnectingDevice connection status string - Connecting";

            case DevConnected:
                return "ConnectedDevice connection status string - Connected";

            case DevConntError:
                return "Connect failed..." + smartdevbase.mLastIotcErrCode + "Device connection status string - Connect failed";

            default:
                break;
        }

        return "null";
    }
    
    /**
     * Only instantiates the device class and attaches the listener; neither initWithDb nor connect
     * is called. The switch has no default, so FAN, Fragrance_Lamp, the camera codes and any
     * unlisted code all return null.
     */
    public static SmartDevBase onSetting_SmartDev(String strUid, ClassCode classcode, IRegisterSmartDevListener listener){
    	SmartDevBase musSmartDev = null;
    	switch (classcode)
        {
    	case SmartOutlet_STT_TypeA:
            musSmartDev = new Outlet_STT_PL();
            musSmartDev.listener = listener;
            break;
        case AbocomOutlet:
            musSmartDev = new Outlet_Abocom();
            musSmartDev.listener = listener;
            break;
        case SmartPowerStrip:
        // Bilink4channelowerstrip shares the TUTKPowerStrip class with SmartPowerStrip.
        case Bilink4channelowerstrip:
            musSmartDev = new TUTKPowerStrip();
            musSmartDev.listener = listener;
            break;
        case TUTKGateway:
        case Sampo_AIR_CONDITIONER:
        case TUTK_PIR:
        case PIR_1_Dayang:
        case TUTK_Door:
        case Door_1_Dayang:
        case TUTK_Water:
        case TUTK_Smoke:
        case TUTK_Siren:
        case TUTK_Gas:
        case TUTK_Vibrate:            
        case TUTK_Plug:
        case Plug_1_Dayang:
        case Plug_2_Dayang:
        case TUTK_Light:
        case Light_1_Dayang:
        case Light_2_Dayang:        	
            musSmartDev = new TUTK_Gateway();
            musSmartDev.listener = listener;
            break;
    	}    	
    	return musSmartDev;
    }
    
    /**
     * Builds a device for a newly added unit, attaches the listener and, for every type it builds
     * except the plain IP_Camera, initialises it and calls connect with 15000; codes it does not
     * build return null.
     */
    public static SmartDevBase onStart_NewSmartDev(final String strUid,
    		final ClassCode classcode,final String DeviceName, final String Device_alias,
    		final String strNick, final int index,IRegisterSmartDevListener listener){
    	
    	Glog.E("Rowan", "onStart_NewSmartDev,strUid:"+strUid);
    	// Set to true only in branches that also assign musSmartDev, so the initialise-and-connect
    	// step below never runs on a null object.
    	boolean isTryToConnectDevice = false;
    	SmartDevBase musSmartDev = null;
        switch (classcode)
        {
            // The three camera variants use HomeAutomationCamera, which takes the nickname, UID,
            // the fixed user name "admin" and the device name; musClassCode is set directly
            // because that constructor does not receive the code.
            case IP_Camera_CEILING_LAMP:
            case IP_Camera_PIR_OUT:
            case IP_Camera_Trinity:
                musSmartDev = new HomeAutomationCamera(strNick, strUid, "admin", DeviceName);
                musSmartDev.musClassCode = classcode;
                musSmartDev.listener = listener;
                isTryToConnectDevice = true;
    			break;
            case IP_Camera:
            	musSmartDev = new HomeAutomationCamera(strNick, strUid, "admin", DeviceName);
                musSmartDev.musClassCode = classcode;
                musSmartDev.listener = listener;
                isTryToConnectDevice = true;
    			break;
            case SmartOutlet_STT_TypeA:
                musSmartDev = new Outlet_STT_PL();
                musSmartDev.listener = listener;
                isTryToConnectDevice = true;
                break;
            case AbocomOutlet:
                musSmartDev = new Outlet_Abocom(); 
                musSmartDev.listener = listener;
                isTryToConnectDevice = true;
                break;
            case SmartPowerStrip:
            case Bilink4channelowerstrip:
            	musSmartDev = new TUTKPowerStrip();
            	musSmartDev.listener = listener;
            	isTryToConnectDevice = true;
            break;
            // These codes fall through to break without building anything, so the method returns
            // null for them.
            case SmartOutlet:
            case SmartOutlet_STT_TypeB:
            case SmartIRRemote:
                break;
            case TUTKGateway:           
            case Sampo_AIR_CONDITIONER:
            case TUTK_PIR:
            case PIR_1_Dayang:
            case TUTK_Door:
            case Door_1_Dayang:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case TUTK_Vibrate:            
            case TUTK_Plug:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case TUTK_Light:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case FAN:
            case Fragrance_Lamp:
            	musSmartDev = new TUTK_Gateway();
            	musSmartDev.listener = listener;
            	isTryToConnectDevice = true;
                break;
            default:
                break;
        }
        // A plain IP camera is neither initialised nor connected here
        if(isTryToConnectDevice && classcode!=ClassCode.IP_Camera){
	        musSmartDev.initWithDb(strUid, classcode, Device_alias, strNick, DeviceName, index);
	        musSmartDev.connect(15000);
        }
        // The guard keeps toString from being called when no device was built.
        if(musSmartDev!=null) Glog.D(TAG, "new_smart_dev"+musSmartDev.toString());
    	return musSmartDev;
    }
    
    /**
     * Mirrors connect: fake devices return early, recognised codes that own a connection call
     * SmartDevBase.disconnect, and unknown codes are only logged. AbocomOutlet is disconnected
     * here, although connect makes no connect call for it.
     */
    public void disconnect(SmartDevBase smartdevbase)
    {
        ClassCode musClassCode = smartdevbase.musClassCode;

       // Same 0x8000 test as in connect, so a fake device is never disconnected; the masked code
       // is used only in the log.
       if ((smartdevbase.musClassCode.getValue() & 0x8000) != 0)
        {
            ClassCode musClassCodeTmp = ClassCode.map((short) (smartdevbase.musClassCode.getValue() & 0x7FFF));

            Glog.D(TAG, "--[disconnect]--------------");
            Glog.D(TAG, "- Fake device for test UI: " + musClassCodeTmp);
            Glog.D(TAG, "------------------------------------");
            return;
        }

        switch (musClassCode)
        {
            // Recognised codes that get no disconnect call here, listed so that they stay out of
            // the unknown-code branch.
            case IP_Camera:
            case SmartOutlet:
            case SmartIRRemote:
                break;
            case SmartPowerStrip:
            	smartdevbase.disconnect();
            	break;
            case SmartOutlet_STT_TypeA:
            case SmartOutlet_STT_TypeB:
            	smartdevbase.disconnect();
            	break;
            case AbocomOutlet:
            case TUTKGateway:            
            case Sampo_AIR_CONDITIONER:
            case TUTK_PIR:
            case PIR_1_Dayang:
            case TUTK_Door:
            case Door_1_Dayang:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case TUTK_Vibrate:            
            case TUTK_Plug:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case TUTK_Light:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case FAN:
            case Fragrance_Lamp:
                smartdevbase.disconnect();
                break;
            default:
                Glog.D(TAG, "--[disconnect]--------------");
                Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + musClassCode);
                Glog.D(TAG, "------------------------------------");
            break;
        }
    }

}
