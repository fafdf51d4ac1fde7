package calvotra.util;

/**
 * State shared with the Baidu push receiver, and the key MainActivity binds with.
 */
public class Baidu_Push_Utils {
    /** The app's Baidu Cloud Push API key, for PushManager.startWork (placeholder). */
    public static final String API_KEY = "YOUR_BAIDU_API_KEY";

    /** The Baidu receiver's log lines, newest last, one per line. */
    public static String logStringCache = "";
}
