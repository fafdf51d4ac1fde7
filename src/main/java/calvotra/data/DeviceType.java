/*
 * Turns a group type code into its localized name through a switch that maps each code to a string
 * resource; codes outside the switch get "" without touching resources.
 */
package calvotra.data;

import android.content.Context;

import gartevan.com.insraHome.R;

/**
 * Device group types (the deviceType column of DeviceBase and GroupType).
 */
public class DeviceType {

    /**
     * Holds only a static method, so it is used without an instance.
     */
    public static class TypeUtil {

        /**
         * The localized group name of a device type; "" for a type without one.
         */
        public static String getTypeStr(Context context, int deviceType) {
            int resId;
            // Each case only picks a resource id; for example type 41 selects
            // R.string.pir_and_camera and type 40 selects R.string.title_activity_fan.
            switch (deviceType) {
                case 4:
                    resId = R.string.title_activity_ipcamera;
                    break;
                case 41:
                    resId = R.string.pir_and_camera;
                    break;
                case 44:
                    resId = R.string.device_diffuser;
                    break;
                case 45:
                    resId = R.string.ceiling_camera;
                    break;
                case 11:
                    resId = R.string.title_activity_door;
                    break;
                case 12:
                    resId = R.string.title_activity_smoke;
                    break;
                case 13:
                    resId = R.string.title_activity_water;
                    break;
                case 14:
                    resId = R.string.title_activity_pir;
                    break;
                case 15:
                    resId = R.string.title_activity_gas;
                    break;
                case 16:
                    resId = R.string.title_activity_vibrate;
                    break;
                case 20:
                    resId = R.string.title_activity_siren;
                    break;
                case 1:
                    resId = R.string.title_activity_gateway;
                    break;
                case 2:
                    resId = R.string.title_activity_light;
                    break;
                case 3:
                    resId = R.string.title_activity_plug;
                    break;
                case 40:
                    resId = R.string.title_activity_fan;
                    break;
                case 43:
                    resId = R.string.title_activity_fragrance_lamp;
                    break;
                // Returning here skips getString, so an unknown type needs no resource and context
                // is not used.
                default:
                    return "";
            }
            // The text comes from the context's resources, so it follows that context's current
            // locale.
            return context.getString(resId);
        }
    }
}
