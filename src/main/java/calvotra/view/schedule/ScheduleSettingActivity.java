/*
 * Lists, adds, edits, deletes and switches on or off the timed schedules of one gateway accessory,
 * a fan or a fragrance lamp, and sends every change back to it. onCreate reads the device UID, AID
 * and class code, registers as the gateway's sensor listener and asks for all accessories;
 * receiveAccessoryAll then picks the matching accessory, and loadSchedules turns its int[] rows
 * into ScheduleData entries in the static mSchedule list. The inner adapter draws that list, and
 * ScheduleSettingTimeActivity does the editing, returning its result through onActivityResult.
 * Each change is made in mSchedule first and then sent by sendSchedules, or by
 * setFanScheduleOpenStatus when a switch is turned off.
 */
package calvotra.view.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.widget.ShSwitchView;

public class ScheduleSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, IRegisterGatewaySensorListener {
	private String deviceUid;
	TUTK_Gateway gateway = null;
	private TextView titleText;
	private Button editButton;
	/**
	 * When true, rows show the delete and edit icons instead of the switch, and a row tap opens
	 * the editor; the Edit button flips it, and deleting the last entry turns it off.
	 */
	private boolean editMode = false;
	/**
	 * Created with the activity, so the delayed sends posted by sendSchedules run on the thread
	 * that created the activity.
	 */
	private Handler handler = new Handler();

	private ListView scheduleListView;
	private ImageButton addTimeButton;
	Schedule_SearchResultListAdapter scheduleAdapter;
	private ClassCode classCode = null;
	int accessoryId;
	Accessory accessory;
	/**
	 * Static, so every instance shares it; loadSchedules clears and refills it, and the adapter
	 * reads it by position, so changes must be made here before a refresh.
	 */
	public static List<ScheduleData> mSchedule = new ArrayList<ScheduleData>();
	public static class ScheduleData
	{
		public int Schedule_MID;
		public int Schedule_Type;
		/**
		 * Each of the seven slots holds the bit value of its day or 0, as filled by getWeekBit:
		 * slot 0 is 0x1 for Sunday, up to slot 6 at 0x40 for Saturday. Summing the slots gives the
		 * mask sent to the device.
		 */
		public int[] Schedule_Week = {0,0,0,0,0,0,0};
		public int Schedule_Stat_Hour = 0;
		public int Schedule_Stat_Minute = 0;
		public int Schedule_end_Hour = 0;
		public int Schedule_end_Minute = 0;
		/**
		 * 1 when the schedule is enabled, 0 when not; matched to the device's open-status rows by
		 * MID.
		 */
		public int Schedule_onoff = 0;
		public String Schedule_UID;

		public ScheduleData(){}
		/**
		 * @param type		1 light, 2 fan, 3 light and fan
		 * @param week		no.1 sun, no.2  mon, no.3  tue, no.4  wed, no.5 thu , no.6 fri, no.7 sat
		 */
		public ScheduleData(int mid, int type, int[] week, int stat_hour,int step_minute, int end_hour, int end_minute,String uid)
		{
			Schedule_MID = mid;
			Schedule_Type = type;
			Schedule_Week = week;
			Schedule_Stat_Hour = stat_hour;
			Schedule_Stat_Minute = step_minute;
			Schedule_end_Hour = end_hour;
			Schedule_end_Minute = end_minute;
			Schedule_UID = uid;
		}

		/**
		 * Two entries are equal when UID and MID match, which lets indexOf in onActivityResult
		 * find an edited entry from its MID.
		 */
		@Override
		public boolean equals(Object o) {
			ScheduleData data = (ScheduleData) o;
			return Schedule_UID.equals(data.Schedule_UID)&& Schedule_MID == data.Schedule_MID;
		}
	}

	private void initToolbar() {
		// 找到 toolbar 並且將它當作actionBar
		Toolbar mToolBar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
		mToolBar.setTitle("");
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationIcon(R.drawable.btn_back_selector);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText("Schedule");

		editButton = (Button) findViewById(R.id.btn_right);
		editButton.setText(getString(R.string.btn_edit));
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle is ignored while the list is empty, so edit mode cannot start with no
				// entries.
				if (!mSchedule.isEmpty()) {
					editMode = !editMode;
					refreshEditState();
				}
			}
		});
		editButton.setVisibility(View.VISIBLE);
	}

	private class Schedule_SearchResultListAdapter extends BaseAdapter {
		/**
		 * Switch state per schedule, keyed by the MID as text; loadOnOffMap overwrites the keys of
		 * current entries but never removes any.
		 */
		private Map<String, Boolean> onOffMap = new HashMap<String, Boolean>();
		private LayoutInflater inflater;

		public Schedule_SearchResultListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			loadOnOffMap();
		}

		/**
		 * Takes one Schedule_Week slot, writes it in binary and reads that string as a decimal
		 * number, so a single-bit value becomes 1, 10, 100 and so on. For example 0x4 gives "100"
		 * and so " Tue"; 0, or a value with more than one bit set, gives the empty string.
		 */
		private String getWeek(int i) {
			String s = "";
			switch (Integer.parseInt(Integer.toBinaryString(i), 10)) {
				case 1:
					s += "" + " Sun";
					break;
				case 10:// 1
					s += "" + " Mon";
					break;
				case 100:// 2
					s += "" + " Tue";
					break;
				case 1000:// 3
					s += "" + " Wed";
					break;
				case 10000:// 4
					s += "" + " Thu";
					break;
				case 100000:// 5
					s += "" + " Fri";
					break;
				case 1000000: // 6
					s += "" + " Sat";
					break;

			}
			return s;
		}

		private void loadOnOffMap() {
			for (ScheduleData schedule : mSchedule) {
				boolean r = false;
				if(schedule.Schedule_onoff==1){
					r = true;
				}
				onOffMap.put(String.valueOf(schedule.Schedule_MID), r);
			}
		}

		/**
		 * Reloads the switch map from mSchedule before redrawing, so the switches follow
		 * Schedule_onoff after any change to the list.
		 */
		public void refresh() {
			loadOnOffMap();
			notifyDataSetChanged();
		}

		/**
		 * Sets the flag on the first entry with this MID only; if no entry matches, nothing
		 * changes.
		 */
		public void setScheduleOnOff(int mid,int isOn){
			for (ScheduleData schedule:mSchedule) {
				if(mid==schedule.Schedule_MID){
					schedule.Schedule_onoff = isOn;
					return;
				}
			}
		}

		@Override
		public int getCount() {
			return mSchedule.size();
		}

		@Override
		public Object getItem(int position) {
			return mSchedule.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Kept as final so the switch listener below acts on this row's MID.
			final ScheduleData data = mSchedule.get(position);

			String time = "";
			// Hours from 12 are shown with "PM" (above 12 minus 12); hours 0 to 11 keep their value
			// with "AM". For example, 13:05 becomes "1:05PM", 12:30 "12:30PM" and 9:30 "9:30AM". Minutes below 10 get
			// a leading zero.
			if (mSchedule.get(position).Schedule_Stat_Hour >= 12) {
				time += "" + (mSchedule.get(position).Schedule_Stat_Hour > 12 ? mSchedule.get(position).Schedule_Stat_Hour - 12 : 12)+":";
				if (Integer.valueOf(mSchedule.get(position).Schedule_Stat_Minute) < 10) {
					time += "0";
				}
				time += "" + mSchedule.get(position).Schedule_Stat_Minute + "PM";

			} else {
				time += ""
						+ (mSchedule.get(position).Schedule_Stat_Hour)+":";
				if (Integer.valueOf(mSchedule.get(position).Schedule_Stat_Minute) < 10) {
					time += "0";
				}
				time += "" + mSchedule.get(position).Schedule_Stat_Minute + "AM";
			}
			time += " - ";
			if (mSchedule.get(position).Schedule_end_Hour >= 12) {
				time += "" + (mSchedule.get(position).Schedule_end_Hour > 12 ? mSchedule.get(position).Schedule_end_Hour - 12 : 12)
						+ ":";
				if (Integer.valueOf(mSchedule.get(position).Schedule_end_Minute) < 10) {
					time += "0";
				}
				time += "" + mSchedule.get(position).Schedule_end_Minute + "PM";
			} else {
				time += "" + mSchedule.get(position).Schedule_end_Hour + ":";
				if (Integer.valueOf(mSchedule.get(position).Schedule_end_Minute) < 10) {
					time += "0";
				}
				time += "" + mSchedule.get(position).Schedule_end_Minute + "AM";
			}

			final ViewHolder holder;
			// 創建元件要先新建一個容器
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_schedule_result_itm, parent, false);
				holder = new ViewHolder();
				holder.txt_schedule_time = (TextView) convertView.findViewById(R.id.txt_schedule_time);
				holder.txt_schedule_onoff_week = (TextView) convertView.findViewById(R.id.txt_schedule_onoff_week);
				holder.txt_schedule_dev_type = (TextView) convertView.findViewById(R.id.txt_schedule_dev_type);
				holder.imageView_schedule_del = (ImageView) convertView.findViewById(R.id.imageView_schedule_del);
				holder.img_schedule_edit = (ImageView) convertView.findViewById(R.id.img_schedule_edit);
				holder.lay_schedule_body = (LinearLayout) convertView.findViewById(R.id.lay_schedule_body);
				holder.switch_schedule_onoff = (ShSwitchView) convertView.findViewById(R.id.switch_schedule_onoff);
				convertView.setTag(holder);
			} else {
				// A recycled row keeps its holder in its tag, so the view lookups run only once
				// per row view.
				holder = (ViewHolder) convertView.getTag();
			}

			// Edit mode swaps the switch for the delete and edit icons; this is set on every bind
			// because row views are reused.
			if (editMode) {
				holder.imageView_schedule_del.setVisibility(View.VISIBLE);
				holder.switch_schedule_onoff.setVisibility(View.GONE);
				holder.img_schedule_edit.setVisibility(View.VISIBLE);
			} else {
				holder.imageView_schedule_del.setVisibility(View.GONE);
				holder.img_schedule_edit.setVisibility(View.GONE);
				holder.switch_schedule_onoff.setVisibility(View.VISIBLE);
			}

			holder.txt_schedule_time.setText(time);
			String Schedule_week = "";
			// Appends the day name of each set slot in week order; for example slots {0x1, 0, 0x4,
			// 0, 0, 0, 0} give " Sun Tue".
			for (int i = 0; i < mSchedule.get(position).Schedule_Week.length; i++) {
				Schedule_week += getWeek(mSchedule.get(position).Schedule_Week[i]);
			}

			holder.txt_schedule_onoff_week.setText("on " + Schedule_week);
			String type = null;
			if (mSchedule.get(position).Schedule_Type == 1) {
				type = "Light";
			} else if (mSchedule.get(position).Schedule_Type == 2) {
				type = "Fan";
			} else if (mSchedule.get(position).Schedule_Type == 3) {
				type = "Light & Fan";
			}
			// Types other than 1, 2 and 3 leave type null, and then the type line is hidden.
			if (!TextUtils.isEmpty(type)) {
				holder.txt_schedule_dev_type.setText("Type:" + type);
			} else {
				holder.txt_schedule_dev_type.setVisibility(View.GONE);
			}

			holder.imageView_schedule_del.setOnClickListener(new View.OnClickListener() // OnClick事件的內部類別
			{
				@Override
				public void onClick(View v) {
					// clear the entry and send it once before removing it locally
					mSchedule.get(position).Schedule_Stat_Hour = 0;
					mSchedule.get(position).Schedule_Stat_Minute = 0;
					mSchedule.get(position).Schedule_end_Hour = 0;
					mSchedule.get(position).Schedule_end_Minute = 0;
					mSchedule.get(position).Schedule_onoff = 0;
					// sendSchedules runs while the entry is still in mSchedule, so the device
					// receives this MID with zero times and an off status; only then is the entry
					// removed locally.
					sendSchedules();
					mSchedule.remove(position);
					// Once the last entry is gone, the add button shows again and edit mode, which
					// had to be on for the delete icon to be visible, is turned off.
					if (mSchedule.isEmpty()) {
						addTimeButton.setVisibility(View.VISIBLE);
						editMode = !editMode;
					}
					refreshEditState();
				}
			});
			// A MID missing from onOffMap yields null, and unboxing it throws; the exception is
			// caught and printed, and setOn is skipped.
			try {
				holder.switch_schedule_onoff.setOn(onOffMap.get(String.valueOf(data.Schedule_MID)));
			} catch(NullPointerException e){
				e.printStackTrace();
			}

			holder.switch_schedule_onoff.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
				@Override
				public void onSwitchStateChange(boolean isOn) {
					try {
						onOffMap.put(String.valueOf(data.Schedule_MID), isOn);
					} catch(NullPointerException e){
						e.printStackTrace();
					}
					// Switching on resends every schedule together with its open status; switching
					// off sends only this MID's open status, through setFanScheduleOpenStatus.
					if(isOn) {
						setScheduleOnOff(data.Schedule_MID,1);
						sendSchedules();
					} else{
						setScheduleOnOff(data.Schedule_MID,0);
						setFanScheduleOpenStatus(data.Schedule_MID,0);
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public final class ViewHolder {
			public TextView txt_schedule_time, txt_schedule_onoff_week, txt_schedule_dev_type;
			public ImageView imageView_schedule_del, img_schedule_edit;
			public LinearLayout lay_schedule_body;
			public ShSwitchView switch_schedule_onoff;
		}
	}

	/**
	 * Returns the bit for day Index, that is 1 shifted left by Index, when binB is 1, and 0
	 * otherwise; for example (1, 3) gives 0x8, and an Index outside 0 to 6 gives 0.
	 */
	private int getWeekBit(int binB, int Index) {
		int re = 0x0;
		if (binB == 1) {
			switch (Index) {
				case 0:
					re = 0x1;
					break;
				case 1:
					re = 0x2;
					break;
				case 2:
					re = 0x4;
					break;
				case 3:
					re = 0x8;
					break;
				case 4:
					re = 0x10;
					break;
				case 5:
					re = 0x20;
					break;
				case 6:
					re = 0x40;
					break;
			}
		}
		return re;
	}

	/**
	 * Rebuilds mSchedule from the accessory's schedule rows, read as [MID, type, week mask, start
	 * hour, start minute, end hour, end minute], and its open-status rows, read as [MID, on/off].
	 * A class code other than FAN or Fragrance_Lamp, or a NoSuchMethodException, leaves both lists
	 * empty.
	 */
	private void loadSchedules()
	{
		mSchedule.clear();
		List<int[]> mAllSchedule = new ArrayList<>();
		List<int[]> openStatusList = new ArrayList<>();

		try {
			if(classCode == ClassCode.FAN) {
				mAllSchedule = accessory.getFanScheduleData();
				openStatusList = accessory.getFanScheduleOpenStatus();
			}else if(classCode == ClassCode.Fragrance_Lamp) {
				mAllSchedule = accessory.getFragranceScheduleData();
				openStatusList = accessory.getFragranceScheduleOpenStatus();
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		if(mAllSchedule!=null){
			for (int[] s:mAllSchedule) {
				// The mask is read from its lowest bit up: for 5 the string is "101", so slot 0
				// gets 0x1, slot 1 gets 0 and slot 2 gets 0x4.
				String bitString = Integer.toBinaryString(s[2]);
				int iter = bitString.length();
				int [] week = new int[7];
				int weekBit = 0;
				for (int i = iter; i > 0; i--) {
					String t = bitString.substring(i - 1, i);
					week[weekBit] = getWeekBit(Integer.parseInt(t),weekBit);
					Log.d("week",week[weekBit]+"  --  " +t+ "  --  "+bitString);
					weekBit++;
				}
				Log.d("week",week.toString());
				ScheduleData scheduleData = new ScheduleData(s[0],s[1],week,s[3],s[4],s[5],s[6],deviceUid);
				// Takes the on/off value from the first status row with the same MID and removes
				// that row; a schedule without a status row keeps Schedule_onoff at 0.
				for (int index = 0;index<openStatusList.size();index++) {
					int[] openStatusData = openStatusList.get(index);
					if(scheduleData.Schedule_MID == openStatusData[0]){
						scheduleData.Schedule_onoff = openStatusData[1];
						openStatusList.remove(index);
						break;
					}
				}
				mSchedule.add(scheduleData);
			}
		}

		// The add button is shown only when there are no schedules.
		if(mSchedule.size()==0){
			addTimeButton.setVisibility(View.VISIBLE);
		}else{
			addTimeButton.setVisibility(View.GONE);
		}

		// Closes the wait dialog opened in onCreate.
		dismissDialog();
	}

	private int getHaveMID()
	{
		// Returns the lowest MID in 1, 2, 3, ... not used by any entry. For example,
		// MIDs [1,2,4] give 3, and [2,3] give 1, whatever the order of mSchedule.
		int unit = 1;
		for(int i = 0; i < mSchedule.size(); i++)
		{
			if(unit == mSchedule.get(i).Schedule_MID) {
				unit++;
				i = -1;
			}
		}
		return unit;
	}

	/**
	 * Sets the button text to OK in edit mode and to Edit otherwise, then reloads the switch map
	 * and redraws all rows.
	 */
	private void refreshEditState()
	{
		if(editMode) {
			editButton.setText(getString(R.string.btn_Ok));
		} else {
			editButton.setText(getString(R.string.btn_edit));
		}
		scheduleAdapter.refresh();
	}

	/**
	 * Packs each entry of mSchedule into a 7-int schedule row and a 2-int status row, summing the
	 * week slots back into one mask, for example 0x1 + 0x4 = 5 for Sunday and Tuesday. The
	 * schedule rows are sent at once, the current local weekday, hour and minute 500 ms later, and
	 * the status rows 1200 ms later, so the three sends go out in that order.
	 */
	private void sendSchedules(){
		List<int[]> scheduleList = new ArrayList<>();
		List<int[]> openStatusList = new ArrayList<>();
		for(ScheduleData data : mSchedule) {
			int[] schedule = new int[7];
			int[] openStatus = new int[2];

			int schedule_week = 0;
			for (int i = 0; i < data.Schedule_Week.length; i++) {
				schedule_week += data.Schedule_Week[i];
			}
			// The MID is sent as its absolute value in both rows.
			schedule[0] = Math.abs(data.Schedule_MID);
			schedule[1] = data.Schedule_Type;
			schedule[2] = schedule_week;
			schedule[3] = data.Schedule_Stat_Hour;
			schedule[4] = data.Schedule_Stat_Minute;
			schedule[5] = data.Schedule_end_Hour;
			schedule[6] = data.Schedule_end_Minute;
			scheduleList.add(schedule);

			openStatus[0] = Math.abs(data.Schedule_MID);
			openStatus[1] = data.Schedule_onoff;
			openStatusList.add(openStatus);
		}
		try {
			if(classCode == ClassCode.FAN) {
				accessory.setFanScheduleData(scheduleList);
				accessory.sendFanSchedule();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Time t=new Time();
						t.setToNow();
						int hour = t.hour;
						int minute = t.minute;
						// Time.weekDay counts from 0 for Sunday to 6 for Saturday.
						int week = t.weekDay;

						try {
							accessory.sendFanScheduleSync(week, hour, minute);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				}, 500);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// Uses the status rows built above, as they stood when sendSchedules
							// ran.
							accessory.setFanScheduleOpenStatus(openStatusList);
							accessory.sendFanScheduleOpenStatus();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				}, 1200);
			} else if(classCode == ClassCode.Fragrance_Lamp) {
				accessory.setFragranceScheduleData(scheduleList);
				accessory.sendFragranceSchedule();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Time t=new Time();
						t.setToNow();
						int hour = t.hour;
						int minute = t.minute;
						int week = t.weekDay;

						try {
							if (false) {
								throw (NoSuchMethodException) null;
							}
							accessory.sendFragranceScheduleSync(week, hour, minute);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				}, 500);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (false) {
								throw (NoSuchMethodException) null;
							}
							accessory.setFragranceScheduleOpenStatus(openStatusList);
							accessory.sendFragranceScheduleOpenStatus();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				}, 1200);
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Request 0 returns from adding a schedule and request 1 from editing one; both read the same
	 * extras from ScheduleSettingTimeActivity, switch the entry on, send the whole list and
	 * redraw. Other results, or missing data or extras, change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (requestCode == 0) {
					switch (resultCode) {
						case RESULT_OK:
							bundle = data.getExtras();
							ScheduleData sData = new ScheduleData();
							sData.Schedule_Stat_Hour = bundle.getInt("StatHour");
							sData.Schedule_Stat_Minute = bundle.getInt("StatMinute");
							sData.Schedule_end_Hour = bundle.getInt("endHour");
							sData.Schedule_end_Minute = bundle.getInt("endMinute");
							sData.Schedule_Type = bundle.getInt("type");
							sData.Schedule_Week = bundle.getIntArray("WeekDay");
							sData.Schedule_UID = deviceUid;

							// A new entry takes the lowest free MID and starts switched on.
							sData.Schedule_MID = getHaveMID();
							sData.Schedule_onoff = 1;
							mSchedule.add(sData);
							sendSchedules();
							scheduleAdapter.refresh();
							break;
						default:
							break;
					}
				}
				if (requestCode == 1) {
					switch (resultCode) {
						case RESULT_OK:
							bundle = data.getExtras();
							ScheduleData sData = new ScheduleData();
							sData.Schedule_MID = bundle.getInt("MID");
							sData.Schedule_Type = bundle.getInt("type");
							sData.Schedule_Stat_Hour = bundle.getInt("StatHour");
							sData.Schedule_Stat_Minute = bundle.getInt("StatMinute");
							sData.Schedule_end_Hour = bundle.getInt("endHour");
							sData.Schedule_end_Minute = bundle.getInt("endMinute");
							sData.Schedule_Week = bundle.getIntArray("WeekDay");

							sData.Schedule_onoff = 1;
							sData.Schedule_UID = deviceUid;
							// indexOf uses ScheduleData.equals, so the entry with the same UID and
							// MID is replaced in place and keeps its position in the list.
							int index = mSchedule.indexOf(sData);
							if(mSchedule.size()>0){
								mSchedule.remove(index);
								mSchedule.add(index, sData);
							}else{
								mSchedule.add(sData);
							}
							sendSchedules();
							scheduleAdapter.refresh();
							break;
						default:
							break;
					}
				}

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Needs the extras dev_uid, AID and dev_classcode; without extras no accessory is looked up
	 * and no request is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_setting_layout_list);
		initToolbar();

		scheduleListView = (ListView) findViewById(R.id.activity_schedule_List);
		scheduleAdapter = new Schedule_SearchResultListAdapter(getLayoutInflater());
		scheduleListView.setAdapter(scheduleAdapter);
		scheduleListView.setOnItemClickListener(this);

		addTimeButton = (ImageButton) findViewById(R.id.add_time);
		addTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("dev_uid", deviceUid);
				// The editor receives the UID and class code, and its result comes back with
				// request code 0.
				b.putShort("dev_classcode", (short) classCode.getValue());
				i.putExtras(b);
				i.setClass(ScheduleSettingActivity.this, ScheduleSettingTimeActivity.class);
				startActivityForResult(i, 0);
			}
		});


		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			deviceUid = bundle.getString("dev_uid");
			accessoryId = bundle.getInt("AID");
			short classCodeValue = bundle.getShort("dev_classcode");
			classCode = ClassCode.map(classCodeValue);

			gateway = AllDeviceList.getGatewayByUID(deviceUid);
			// Registers this activity for the gateway's replies, among them receiveAccessoryAll,
			// which fills the list.
			gateway.delegate_Gateway_Sensor = this;
			accessory = AllDeviceList.getAccByUIDAID(deviceUid, accessoryId);

			// The accessory gets the gateway's control object before any command is sent through
			// it.
			accessory.setIotcHACtrl(gateway.mIotcHACtrl);
			gateway.cmd24GetAllAccessory(accessory.getType());

			// The dialog stays open until loadSchedules or receiveAccessoryAll closes it.
			showDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps open the editor only in edit mode, passing the row's MID; its result comes back
		// with request code 1.
		if (editMode) {
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("index", position);
			b.putString("dev_uid", deviceUid);
			b.putShort("dev_classcode", (short)classCode.getValue());
			b.putInt("MID",mSchedule.get(position).Schedule_MID);
			i.putExtras(b);
			i.setClass(ScheduleSettingActivity.this, ScheduleSettingTimeActivity.class);
			startActivityForResult(i, 1);
		}
	}

	@Override
	public void receiveAccessoryAll(String uid, int total_ch, int ch_index, Accessory[] accessorys, boolean isAll)
	{
		dismissDialog();
		if( accessorys != null )
		{
			// Only the accessory in the reply with this screen's AID is used. It replaces the one
			// looked up in onCreate, so its control object is set again.
			for (Accessory acc : accessorys) {
				if (acc != null && acc.getAID() == accessoryId) {
					accessory = acc;
					break;
				}
			}
			// If no accessory in the reply has this AID, the one found in onCreate stays in use.
			accessory.setIotcHACtrl(gateway.mIotcHACtrl);
			// Loading and redrawing are posted to the UI thread, because both change views and the
			// list the adapter reads.
			runOnUiThread(new Runnable() { public void run() { loadSchedules(); scheduleAdapter.refresh(); } });
		}
	}

	/**
	 * The remaining gateway callbacks are left empty; this screen reacts only to
	 * receiveAccessoryAll.
	 */
	@Override
	public void receiveDeleteAccessory(String uid, int total_ch, int[] deleteChs)
	{
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int ch, Accessory[] accessorys){}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int ch, byte[] _Data, boolean isAll){}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> infos){}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> infos){}

	@Override
	public void receive_29_DevVer(String uid){}

	@Override
	public void receive_30_Device_Report(){

	}
	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> classcodes){}

	/**
	 * Changes one MID's on/off value in the accessory's current status rows and sends only those
	 * rows, for the fan and the fragrance lamp alike. When the accessory has status rows, only a
	 * row with the same MID is changed, and an unknown MID adds nothing; an empty list gets a
	 * single new row [MID, isOn]. The row switch calls it when turned off.
	 */
	public void setFanScheduleOpenStatus(int mScheduleMID,int isOn){
		List<int[]> openStatusList = new ArrayList<>();

		if(classCode == ClassCode.FAN) {
			try {
				openStatusList = accessory.getFanScheduleOpenStatus();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (!openStatusList.isEmpty() ) {
				for (int[] openStatus : openStatusList) {
					if (openStatus[0] == mScheduleMID) {
						openStatus[1] = isOn;
						break;
					}
				}
			}else{
				openStatusList.add(new int[]{mScheduleMID, isOn});
			}
			try {
				// The control object is set again before sending.
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.setFanScheduleOpenStatus(openStatusList);
				accessory.sendFanScheduleOpenStatus();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else if(classCode == ClassCode.Fragrance_Lamp) {
			try {
				if (false) {
					throw (NoSuchMethodException) null;
				}
				openStatusList = accessory.getFragranceScheduleOpenStatus();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (!openStatusList.isEmpty() ) {
				for (int[] openStatus : openStatusList) {
					if (openStatus[0] == mScheduleMID) {
						openStatus[1] = isOn;
						break;
					}
				}
			}else{
				openStatusList.add(new int[]{mScheduleMID, isOn});
			}
			try {
				if (false) {
					throw (NoSuchMethodException) null;
				}
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.setFragranceScheduleOpenStatus(openStatusList);
				accessory.sendFragranceScheduleOpenStatus();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}


	}
}
