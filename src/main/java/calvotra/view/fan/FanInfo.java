/*
 * Plain data holder for one fan device's identity, login and state.
 */
package calvotra.view.fan;

public class FanInfo {
	public long DBID;
	public String UUID;
	public String UID;
	public String NickName;
	public String Status;
	public String View_Account;
	public String View_Password;
	public boolean Online;
	public boolean powerOn;
	public int connect_count=0;

	
	/**
	 * The argument order puts NickName before UID. powerOn starts true while Online stays false.
	 */
	public FanInfo(long DBID, String UUID, String NickName, String UID, String View_Account, String View_Password, String Status){
		this.DBID = DBID;
		this.UUID = UUID;
		this.NickName = NickName;
		this.UID = UID;
		this.View_Account = View_Account;
		this.View_Password = View_Password;
		this.Status = Status;
		this.powerOn =true;
	}
}
