/*
 * Lists recording modes from a string array, marks the current one, and on a tap sends the chosen
 * mode index to a camera before returning it. onCreate first finds the camera: the "deviceType"
 * extra (default 4) picks which BaseApplication list to search, and an entry must match both the
 * "dev_uuid" and "dev_uid" extras, ignoring case. The tapped index goes back to the caller as the
 * "mode" extra with RESULT_OK whether or not a command was sent.
 */
package calvotra.view.camera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.R;
import com.tutk.IOTC.AVIOCTRLDEFs;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.device.HomeAutomationCamera;

public class SetRecModeActivity extends BaseActivity {

	private ListView listView;
	private String[] modes;
	private int selectedMode;
	/**
	 * Camera matched in onCreate; it stays null when no entry matches, and then a tap only returns
	 * a result.
	 */
	private MyCamera camera;
	/**
	 * Picks the camera list to search: 41, 44 and 45 each have their own list, and any other
	 * value, including the default 4, uses getmCameraList.
	 */
	private int deviceType=4;
	private void setupToolbar(){
		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(gartevan.com.insraHome.R.drawable.btn_back_selector);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		((TextView)findViewById(gartevan.com.insraHome.R.id.text_title)).setText(getString(gartevan.com.insraHome.R.string.txtRecordSetting));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(gartevan.com.insraHome.R.layout.time_zone_settings);
		setupToolbar();
		this.deviceType=this.getIntent().getIntExtra("deviceType", 4);
		final String uuid=getIntent().getStringExtra("dev_uuid");
		final String uid=getIntent().getStringExtra("dev_uid");
		selectedMode=getIntent().getIntExtra("mode", 0);
		modes=getResources().getStringArray(gartevan.com.insraHome.R.array.recording_mode);
		// Each case keeps the first entry whose UUID and UID both match; the break inside the loop
		// leaves only the for, and the case's own break leaves the switch. uuid and uid must be
		// non-null, since equalsIgnoreCase is called on them.
		switch(this.deviceType){
		case 41:
			for(HomeAutomationCamera mCamera:BaseApplication.getInstance().getmCameraList_Trunity()){
				if(uuid.equalsIgnoreCase(mCamera.getCamera().getUUID())&&uid.equalsIgnoreCase(mCamera.getCamera().getUID())){
					camera=mCamera.getCamera();
					break;
				}
			}
			break;
		case 44:
			for(HomeAutomationCamera mCamera:BaseApplication.getInstance().getmCameraPirList()){
				if(uuid.equalsIgnoreCase(mCamera.getCamera().getUUID())&&uid.equalsIgnoreCase(mCamera.getCamera().getUID())){
					camera=mCamera.getCamera();
					break;
				}
			}
			break;
		case 45:
			for(HomeAutomationCamera mCamera:BaseApplication.getInstance().getmCameraListCeilingLamp()){
				if(uuid.equalsIgnoreCase(mCamera.getCamera().getUUID())&&uid.equalsIgnoreCase(mCamera.getCamera().getUID())){
					camera=mCamera.getCamera();
					break;
				}
			}
			break;
		default:
			for(HomeAutomationCamera mCamera:BaseApplication.getInstance().getmCameraList()){
				if(uuid.equalsIgnoreCase(mCamera.getCamera().getUUID())&&uid.equalsIgnoreCase(mCamera.getCamera().getUID())){
					camera=mCamera.getCamera();
					break;
				}
			}
			break;
		}
		

		listView=(ListView) findViewById(gartevan.com.insraHome.R.id.lvTimeZone);
		NicnameAdapter adapter=new NicnameAdapter(SetRecModeActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View itemView,
					int position, long id) {
				// No command goes out when the current mode is tapped again or no camera was
				// found; with current mode 1 and a tap on row 2, sendIOCtrl(0, 784, ...) carries
				// parseContent(0, 2).
				if(position!=selectedMode&&camera!=null){
					camera.sendIOCtrl(0, 784,AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, position));
				}
				// The result is set even when no command was sent, so it does not tell the caller
				// whether the camera was changed.
				Intent intent=new Intent();
				intent.putExtra("mode", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			// Back finishes without calling setResult, so the caller gets RESULT_CANCELED and no
			// "mode" extra.
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Reads the outer modes array for its rows and the outer selectedMode for the check mark.
	 */
	public class NicnameAdapter extends BaseAdapter{
		 
		 private LayoutInflater inflater;
		 
		 public NicnameAdapter(Context context)
		 {
		  inflater = LayoutInflater.from(context);
		            
		 }
		 
		 @Override
		 public int getCount() {
		  return modes.length;
		 }

		 @Override
		 public Object getItem(int position) {
		  return modes[position];
		 }

		 @Override
		 public long getItemId(int position) {
		  // Every row reports id -1, so the click listener works from position, not id.
		  return -1;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder holder = null;
		  
		  // A row view is inflated and its children cached in a ViewHolder tag only once; a
		  // recycled view reuses the holder from its tag.
		  if(convertView==null)
		  {
		  	convertView = inflater.inflate(gartevan.com.insraHome.R.layout.item_settings_wifi, null);
			   holder = new ViewHolder();
  
			   holder.Nickname = (TextView)convertView.findViewById(gartevan.com.insraHome.R.id.txtName);
			   holder.imgCheck = (ImageView) convertView.findViewById(gartevan.com.insraHome.R.id.imgRight);
			   holder.split=(ImageView) convertView.findViewById(gartevan.com.insraHome.R.id.split);
			   convertView.setTag(holder);
		  }
		  else
		  {
		   holder = (ViewHolder)convertView.getTag();
		  }
		  
		  if(holder!=null)
		  {
			   holder.Nickname.setText(modes[position]);
			   // Visibility is set in both branches because a recycled row keeps its last state; a
			   // mode index outside the array checks no row.
			   if(position==selectedMode)
				   holder.imgCheck.setVisibility(View.VISIBLE);
			   else
				   holder.imgCheck.setVisibility(View.GONE);
			   // The last row's divider has no margin, while other rows are indented by
			   // split_margin; both branches set it because a recycled view keeps the margin of
			   // its previous position.
			   if(position==getCount()-1){
				   RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.split.getLayoutParams();
				   params.setMargins(0, 0, 0, 0);
				   holder.split.setLayoutParams(params);
			   }
			   else{
				   RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.split.getLayoutParams();
				   params.setMargins((int)getResources().getDimension(gartevan.com.insraHome.R.dimen.split_margin), 0, 0, 0);
				   holder.split.setLayoutParams(params);
			   }
			     
		 		  }
		  return convertView;
		 }
		 
		 public class ViewHolder{
		  public TextView Nickname;
		  public ImageView imgCheck;
		  public ImageView split;
		 }

		}
}
