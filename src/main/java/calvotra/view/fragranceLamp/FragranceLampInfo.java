/*
 * Holds one device's database id, UUID, nickname, IOTC DID and login, plus its live state; the
 * constructor copies every argument and starts powerOn as true, while Online stays false and
 * connect_count starts at 0.
 */
package calvotra.view.fragranceLamp;

public class FragranceLampInfo  {
    public String  UUID;
    public long DBID;
    public String    NickName;         //裝置暱稱
    public String    UID;              //IOTC DID
    public String    View_Account;     //IOTC 帳號
    public String    View_Password;    //IOTC 密碼
    public  String   Status;
    public  boolean  Online;
    public  int      connect_count=0;
    public  boolean  powerOn;
    public FragranceLampInfo(long dbid,String uuid, String nickName, String UID, String view_Account, String view_Password, String status) {
        DBID=dbid;
        UUID=uuid;
        NickName=nickName;
        this.UID=UID;
        View_Account=view_Account;
        View_Password=view_Password;
        Status=status;
        powerOn = true;
    }
}
