package calvotra.util;

/** The byte helpers of com.tutk.smarthome.dev.BluetoothUtils. */
public class BluetoothUtils extends com.tutk.smarthome.dev.BluetoothUtils {
}
