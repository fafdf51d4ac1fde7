package calvotra.util;

/** The logger of package calvotra.util: com.tutk.Logger.Glog. */
public class Glog extends com.tutk.Logger.Glog {
}
