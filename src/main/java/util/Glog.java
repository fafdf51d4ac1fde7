package util;

/** The logger of package util: com.tutk.Logger.Glog. */
public class Glog extends com.tutk.Logger.Glog {
}
