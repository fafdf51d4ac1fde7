package calvotra.util;

/**
 * State shared with the Baidu push receiver.
 */
public class Baidu_Push_Utils {
    /** The Baidu receiver's log lines, newest last, one per line. */
    public static String logStringCache = "";
}
