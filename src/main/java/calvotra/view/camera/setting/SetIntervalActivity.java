/*
 * Shows the notification interval choices from a string array as a single-choice list and returns
 * the index of the tapped row. On a tap the index is saved in the "Interval" preferences under the
 * id passed in "dev_uid", a ThreadTPNS is started for that id, and the index goes back to the
 * caller as the "interval" extra with RESULT_OK. The "interval" extra passed in only decides which
 * row shows the check mark.
 */
package calvotra.view.camera.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import calvotra.base.BaseActivity;
import calvotra.widget.ThreadTPNS;

public class SetIntervalActivity extends BaseActivity {

	private ListView listView;
	private String[] intervals;
	/**
	 * Row that shows the check mark, read from the "interval" extra with default 0; it does not
	 * change while the screen is open because every tap finishes the activity.
	 */
	private int selectedInterval;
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
		((TextView)findViewById(gartevan.com.insraHome.R.id.text_title)).setText(getString(gartevan.com.insraHome.R.string.txtNotiInterval));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(gartevan.com.insraHome.R.layout.time_zone_settings);
		setupToolbar();
		final String uuid=getIntent().getStringExtra("dev_uid");
		selectedInterval=getIntent().getIntExtra("interval", 0);
		intervals=getResources().getStringArray(gartevan.com.insraHome.R.array.event_interval);

		listView=(ListView) findViewById(gartevan.com.insraHome.R.id.lvTimeZone);
		NicnameAdapter adapter=new NicnameAdapter(SetIntervalActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View itemView,
					int position, long id) {
				// commit() writes the index synchronously, so it is stored before the thread is
				// started and the screen closes.
				SharedPreferences preferences=getSharedPreferences("Interval", MODE_PRIVATE);
				preferences.edit().putInt(uuid, position).commit();
				// The thread is started and not waited on; finish() runs right after it.
				new ThreadTPNS(SetIntervalActivity.this,uuid,2,1).start();
				Intent intent=new Intent();
				intent.putExtra("interval", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			// Back finishes without calling setResult, so the caller gets RESULT_CANCELED and no
			// "interval" extra.
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Reads the outer intervals array for its rows and the outer selectedInterval for the check
	 * mark.
	 */
	public class NicnameAdapter extends BaseAdapter{
		 
		 private LayoutInflater inflater;
		 
		 public NicnameAdapter(Context context)
		 {
		  inflater = LayoutInflater.from(context);
		            
		 }
		 
		 @Override
		 public int getCount() {
		  return intervals.length;
		 }

		 @Override
		 public Object getItem(int position) {
		  return intervals[position];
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
			   holder.Nickname.setText(intervals[position]);
			   // Visibility is set in both branches because a recycled row keeps its last state;
			   // an index outside the array, such as 5 with four entries, checks no row.
			   if(position==selectedInterval)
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
