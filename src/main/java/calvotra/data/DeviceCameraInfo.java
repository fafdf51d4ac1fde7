/*
 * Holds a camera's stored fields as public fields next to the MyCamera session that serves it.
 * Screens read and write the fields directly. The session is attached separately through
 * setmMyCamera, so getmMyCamera returns null until that call.
 */
package calvotra.data;

import android.graphics.Bitmap;

import calvotra.base.MyCamera;

/**
 * One row of a camera list kept in BaseApplication: the stored camera data, its runtime state and
 * the camera session that serves it.
 */
public class DeviceCameraInfo {

    public long DBID;
    public String UUID;
    public String NickName;
    public String UID;
    public String View_Account;
    public String View_Password;
    /** Localized connstus_* text; "" while connecting. */
    public String Status;
    public Bitmap Snapshot;
    /** 0 lights, 1 sound, 2 vibrate, any other value all. */
    public int EventNotification;
    public int ChannelIndex;
    /**
     * Both start at 0; nothing in this class changes them.
     */
    public int connect_count = 0;
    public int n_gcm_count = 0;
    /** Session mode as reported by the camera (P2P, relay, LAN). */
    public int Mode;
    public boolean Online;
    /**
     * true on creation, so the SD card format tip stays due until something clears it.
     */
    public boolean ShowTipsForFormatSDCard = true;
    public boolean ChangePassword;
    /** Marked for removal in the list's remove mode. */
    public boolean removeItem;

    private MyCamera mMyCamera;

    /**
     * Mode, Online, ChangePassword and removeItem are left at 0 or false, and no session is
     * attached here.
     */
    public DeviceCameraInfo(long DBID, String UUID, String NickName, String UID, String View_Account,
                            String View_Password, String Status, int EventNotification, int ChannelIndex,
                            Bitmap Snapshot) {
        this.DBID = DBID;
        this.UUID = UUID;
        this.NickName = NickName;
        this.UID = UID;
        this.View_Account = View_Account;
        this.View_Password = View_Password;
        this.Status = Status;
        this.EventNotification = EventNotification;
        this.ChannelIndex = ChannelIndex;
        this.Snapshot = Snapshot;
    }

    public MyCamera getmMyCamera() {
        return mMyCamera;
    }

    public void setmMyCamera(MyCamera mMyCamera) {
        this.mMyCamera = mMyCamera;
    }
}
