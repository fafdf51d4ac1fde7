/*
 * An Android screen for editing one schedule entry: a start and end time, a set of weekdays and,
 * on fan devices, a fan and light type. onCreate reads the device uid, class code and an optional
 * index from the intent extras, then picks the entry, either an element of
 * ScheduleSettingActivity.mSchedule or a new ScheduleData, before initViews, which reads both the
 * entry and the device type. Picker, text and row listeners write straight into that entry as the
 * user edits it. Save checks the entry and returns its values with RESULT_OK. Back or the toolbar
 * arrow puts back the stored values and returns result 1.
 */
package calvotra.view.schedule;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tutk.smarthome.dev.ClassCode;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;

/**
 * Implements OnClickListener so that the seven weekday rows and the fan and light rows share the
 * single onClick handler at the bottom.
 */
public class ScheduleSettingTimeActivity extends BaseActivity implements
		OnClickListener {
	private TimePicker statTimePicker;
	private TimePicker endTimePicker;
	private TextView statTimeText;
	/**
	 * Position of the edited entry in ScheduleSettingActivity.mSchedule; only assigned when the
	 * intent carries an "index" extra.
	 */
	private int index;
	private LinearLayout sundayLayout;
	private LinearLayout mondayLayout;
	private LinearLayout tuesdayLayout;
	private LinearLayout wednesdayLayout;
	private LinearLayout thursdayLayout;
	private LinearLayout fridayLayout;
	private LinearLayout saturdayLayout;
	private LinearLayout lightLayout;
	private LinearLayout fanLayout;
	private LinearLayout fanOptionLayout;
	private TextView endTimeText;
	private Button saveButton;
	private ImageView sundayImg;
	private ImageView mondayImg;
	private ImageView tuesdayImg;
	private ImageView wednesdayImg;
	private ImageView thursdayImg;
	private ImageView fridayImg;
	private ImageView saturdayImg;
	private ImageView fanImg;
	private ImageView lightImg;
	private String statTime = "0:0";
	private String endTime = "0:0";
	private TextView titleText;
	/**
	 * The entry every listener writes into. For an existing entry this is the list element itself,
	 * so edits show in the shared list before any save.
	 */
	private ScheduleSettingActivity.ScheduleData schedule;
	/**
	 * Stays UNKNOWN until onCreate maps the class code; only FAN makes the fan and light option
	 * row visible.
	 */
	private ClassCode deviceType = ClassCode.UNKNOWN;
	private String devUid;
	private boolean[] weekFlags = new boolean[7];
	private int[] weekValues = new int[7];
	/**
	 * Stored values of an existing entry (start hour, start minute, end hour, end minute, type)
	 * and its week array, put back when the screen is left without saving.
	 */
	private int[] savedValues;
	/**
	 * Null for a new entry, which is how restoreSchedule tells that there is nothing to put back.
	 * It is set in the same branch as savedValues, so the two are null together.
	 */
	private int[] savedWeek;

	// ------------------------SUPERCLASS-METHOD-START--------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_sting);
		setupToolbar();
		// The launching intent must carry extras with "dev_uid" and "dev_classcode", and
		// optionally "index".
		Bundle date = getIntent().getExtras();
		devUid = date.getString("dev_uid");
		deviceType = ClassCode.map(date.getShort("dev_classcode"));
		// With an index, the activity edits the shared entry in ScheduleSettingActivity.mSchedule
		// in place. Its stored values are kept and put back if the user leaves without saving.
		// Without an index, a fresh schedule is built.
		if (date.containsKey("index")) {
			index = date.getInt("index");
			schedule = calvotra.view.schedule.ScheduleSettingActivity.mSchedule
					.get(index);
			savedValues = new int[] { schedule.Schedule_Stat_Hour, schedule.Schedule_Stat_Minute,
					schedule.Schedule_end_Hour, schedule.Schedule_end_Minute, schedule.Schedule_Type };
			// Cloned so that the later day toggles, which write into schedule.Schedule_Week, leave
			// this copy untouched.
			savedWeek = schedule.Schedule_Week.clone();
		} else
			schedule = new ScheduleSettingActivity.ScheduleData();
		initViews();
	}

	@Override
	@TargetApi(5)
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Undoes unsaved edits to the shared entry before finishing; result 1 differs from
			// RESULT_OK (-1), so the caller can tell a cancel from a save.
			restoreSchedule();
			setResult(1);
			this.finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ------------------------SUPERCLASS-METHOD-END-------------------------
	private void restoreSchedule() {
		if (savedWeek == null)
			return;
		schedule.Schedule_Stat_Hour = savedValues[0];
		schedule.Schedule_Stat_Minute = savedValues[1];
		schedule.Schedule_end_Hour = savedValues[2];
		schedule.Schedule_end_Minute = savedValues[3];
		schedule.Schedule_Type = savedValues[4];
		// Copies element by element into the array the entry already holds instead of replacing
		// it, so savedWeek stays a separate copy.
		System.arraycopy(savedWeek, 0, schedule.Schedule_Week, 0, savedWeek.length);
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Clears the built-in toolbar title; the separate text_title view carries the screen title
		// instead.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.btn_back_selector);
		// The navigation arrow does the same as the back key: restore, result 1, finish.
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreSchedule();
				setResult(1);
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText("Schedule");
		saveButton = (Button) findViewById(R.id.btn_right);
		saveButton.setText(getString(R.string.save));
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveSchedule finishes the activity only when all its checks pass; otherwise it
				// shows a toast and the screen stays open.
				saveSchedule();
			}
		});

		saveButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs schedule and deviceType set first, since it reads the entry's fields and the device
	 * type.
	 */
	private void initViews() {

		statTimePicker = (TimePicker) findViewById(R.id.stat_time);
		endTimePicker = (TimePicker) findViewById(R.id.end_time);
		statTimeText = (TextView) findViewById(R.id.stat_time_text);
		endTimeText = (TextView) findViewById(R.id.end_time_text);

		sundayLayout = (LinearLayout) findViewById(R.id.sunday);
		mondayLayout = (LinearLayout) findViewById(R.id.monday);
		tuesdayLayout = (LinearLayout) findViewById(R.id.tuseday);
		wednesdayLayout = (LinearLayout) findViewById(R.id.wednesday);
		thursdayLayout = (LinearLayout) findViewById(R.id.thursday);
		fridayLayout = (LinearLayout) findViewById(R.id.friday);
		saturdayLayout = (LinearLayout) findViewById(R.id.saturday);
		fanLayout = (LinearLayout) findViewById(R.id.linearlayout_fan);
		lightLayout = (LinearLayout) findViewById(R.id.linearlayout_light);
		fanOptionLayout = (LinearLayout) findViewById(R.id.layout_fan);
		// A new entry on a fan device starts as type 3 (fan and light). On any other device it
		// starts as 4, which matches no case in the type switch below, so both check images keep
		// their layout default. An existing entry keeps its stored type.
		if (deviceType == ClassCode.FAN) {
			fanOptionLayout.setVisibility(View.VISIBLE);
			if (!getIntent().hasExtra("index"))
				schedule.Schedule_Type = 3;
		} else {
			fanOptionLayout.setVisibility(View.GONE);
			if (!getIntent().hasExtra("index"))
				schedule.Schedule_Type = 4;

		}

		sundayImg = (ImageView) findViewById(R.id.sundey_img);
		mondayImg = (ImageView) findViewById(R.id.mondey_img);
		tuesdayImg = (ImageView) findViewById(R.id.tusedey_img);
		wednesdayImg = (ImageView) findViewById(R.id.wednesdey_img);
		thursdayImg = (ImageView) findViewById(R.id.thursdey_img);
		fridayImg = (ImageView) findViewById(R.id.fridey_img);
		saturdayImg = (ImageView) findViewById(R.id.saturdey_img);
		fanImg = (ImageView) findViewById(R.id.fan_img);
		lightImg = (ImageView) findViewById(R.id.light_img);

		// Each change reformats the start text and writes the hour and minute into the entry, so
		// the entry always holds the last picked start time.
		statTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker timePicker,
							int hourOfDay, int minute) {
						String time;
						// Hours from 12 are shown with PM (above 12 minus 12), and hours 0 to 11
						// as they are with AM. For example, 14:05 becomes "2:05PM", 12:30 becomes
						// "12:30PM" and 9:07 becomes "9:07AM". Minutes under 10 get a leading zero.
						if (hourOfDay >= 12) {
							time = (hourOfDay > 12 ? hourOfDay - 12 : 12) + ":";
							if (minute < 10)
								time += "0";
							time += minute + "PM";
						} else {
							time = hourOfDay + ":";
							if (minute < 10)
								time += "0";
							time += minute + "AM";
						}
						statTimeText.setText(time);
						schedule.Schedule_Stat_Hour = hourOfDay;
						schedule.Schedule_Stat_Minute = minute;
					}
				});
		// Same formatting as the start listener, but it updates the end text and the entry's end
		// fields.
		endTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker timePicker,
							int hourOfDay, int minute) {
						String time;
						if (hourOfDay >= 12) {
							time = (hourOfDay > 12 ? hourOfDay - 12 : 12) + ":";
							if (minute < 10)
								time += "0";
							time += minute + "PM";
						} else {
							time = hourOfDay + ":";
							if (minute < 10)
								time += "0";
							time += minute + "AM";
						}
						endTimeText.setText(time);
						schedule.Schedule_end_Hour = hourOfDay;
						schedule.Schedule_end_Minute = minute;
					}
				});
		// Tapping the start text toggles the start picker and hides the end picker, so at most one
		// picker shows. When the stored start is 0:00, for example on a new entry, the picker's
		// current time is copied into the entry and the text, because the change listener fires
		// only when the picker moves.
		statTimeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (statTimePicker.getVisibility() != View.VISIBLE) {
					statTimePicker.setVisibility(View.VISIBLE);
					endTimePicker.setVisibility(View.GONE);
					if (schedule.Schedule_Stat_Hour == 0
							&& schedule.Schedule_Stat_Minute == 0) {
						int hour = statTimePicker.getCurrentHour();
						int minute = statTimePicker.getCurrentMinute();
						String time;
						if (hour >= 12) {
							time = (hour > 12 ? hour - 12 : 12) + ":";
							if (minute < 10)
								time += "0";
							time += minute + "PM";
						} else {
							time = hour + ":";
							if (minute < 10)
								time += "0";
							time += minute + "AM";
						}
						statTimeText.setText(time);
						schedule.Schedule_Stat_Hour = hour;
						schedule.Schedule_Stat_Minute = minute;
					}
				} else {
					statTimePicker.setVisibility(View.GONE);
				}
			}
		});

		// Mirror of the start text handler for the end picker and the entry's end fields.
		endTimeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (endTimePicker.getVisibility() != View.VISIBLE) {
					endTimePicker.setVisibility(View.VISIBLE);
					statTimePicker.setVisibility(View.GONE);
					if (schedule.Schedule_end_Hour == 0
							&& schedule.Schedule_end_Minute == 0) {
						int hour = endTimePicker.getCurrentHour();
						int minute = endTimePicker.getCurrentMinute();
						String time;
						if (hour >= 12) {
							time = (hour > 12 ? hour - 12 : 12) + ":";
							if (minute < 10)
								time += "0";
							time += minute + "PM";
						} else {
							time = hour + ":";
							if (minute < 10)
								time += "0";
							time += minute + "AM";
						}
						endTimeText.setText(time);
						schedule.Schedule_end_Hour = hour;
						schedule.Schedule_end_Minute = minute;
					}
				} else {
					endTimePicker.setVisibility(View.GONE);
				}
			}
		});

		sundayLayout.setOnClickListener(this);
		mondayLayout.setOnClickListener(this);
		tuesdayLayout.setOnClickListener(this);
		wednesdayLayout.setOnClickListener(this);
		thursdayLayout.setOnClickListener(this);
		fridayLayout.setOnClickListener(this);
		saturdayLayout.setOnClickListener(this);
		fanLayout.setOnClickListener(this);
		lightLayout.setOnClickListener(this);

		if (schedule != null) {
			String time;
			if (schedule.Schedule_Stat_Hour >= 12) {
				time = (schedule.Schedule_Stat_Hour > 12 ? schedule.Schedule_Stat_Hour - 12 : 12) + ":";
				if (schedule.Schedule_Stat_Minute < 10)
					time += "0";
				time += schedule.Schedule_Stat_Minute + "PM";
			} else {
				time = schedule.Schedule_Stat_Hour + ":";
				if (schedule.Schedule_Stat_Minute < 10)
					time += "0";
				time += schedule.Schedule_Stat_Minute + "AM";
			}
			statTimeText.setText(time);
			if (schedule.Schedule_end_Hour >= 12) {
				time = (schedule.Schedule_end_Hour > 12 ? schedule.Schedule_end_Hour - 12 : 12) + ":";
				if (schedule.Schedule_end_Minute < 10)
					time += "0";
				time += schedule.Schedule_end_Minute + "PM";
			} else {
				time = schedule.Schedule_end_Hour + ":";
				if (schedule.Schedule_end_Minute < 10)
					time += "0";
				time += schedule.Schedule_end_Minute + "AM";
			}

			endTimeText.setText(time);
			// each weekday is stored as a single bit; its binary form read as decimal picks the day
			for (int i = 0; i < schedule.Schedule_Week.length; i++) {
				switch (Integer.parseInt(
						Integer.toBinaryString(schedule.Schedule_Week[i]), 10)) {
				case 1:
					sundayImg.setVisibility(View.VISIBLE);
					break;
				case 10:
					mondayImg.setVisibility(View.VISIBLE);
					break;
				case 100:
					tuesdayImg.setVisibility(View.VISIBLE);
					break;
				case 1000:
					wednesdayImg.setVisibility(View.VISIBLE);
					break;
				case 10000:
					thursdayImg.setVisibility(View.VISIBLE);
					break;
				case 100000:
					fridayImg.setVisibility(View.VISIBLE);
					break;
				case 1000000:
					saturdayImg.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			// The type is two flags: 1 is light, 2 is fan, 3 is both and 0 is neither, matching
			// the values that onClick writes.
			switch (schedule.Schedule_Type) {
			case 0:
				fanImg.setVisibility(View.GONE);
				lightImg.setVisibility(View.GONE);
				break;
			case 1:
				fanImg.setVisibility(View.GONE);
				lightImg.setVisibility(View.VISIBLE);
				break;
			case 2:
				fanImg.setVisibility(View.VISIBLE);
				lightImg.setVisibility(View.GONE);
				break;
			case 3:
				fanImg.setVisibility(View.VISIBLE);
				lightImg.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Three checks in order: the end must be strictly after the start in minutes since midnight,
	 * at least one day must be set, and the type must be at least 1. For example, start 9:30 is
	 * 570 and end 9:15 is 555, so that entry is refused, and equal times are refused too.
	 */
	private void saveSchedule() {
		if (schedule.Schedule_end_Hour * 60 + schedule.Schedule_end_Minute > schedule.Schedule_Stat_Hour * 60
				+ schedule.Schedule_Stat_Minute) {
			int tempInt = 0;
			// Each day holds its own bit or 0, so the sum is the week mask. For example, Monday
			// and Wednesday give 2 + 8 = 10, and any total above 0 means at least one day is
			// chosen.
			for (int i = 0; i < schedule.Schedule_Week.length; i++) {
				tempInt += schedule.Schedule_Week[i];
			}
			if (tempInt > 0) {
				// Type 0, neither fan nor light, is refused here.
				if (schedule.Schedule_Type < 1) {
					Toast.makeText(this, "Choose type", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					// MID is sent back as the entry holds it; this screen never changes it.
					bundle.putInt("MID", schedule.Schedule_MID);
					bundle.putInt("StatHour", schedule.Schedule_Stat_Hour);
					bundle.putInt("StatMinute", schedule.Schedule_Stat_Minute);
					bundle.putInt("endHour", schedule.Schedule_end_Hour);
					bundle.putInt("endMinute", schedule.Schedule_end_Minute);
					bundle.putInt("type", schedule.Schedule_Type);
					bundle.putIntArray("WeekDay", schedule.Schedule_Week);
					data.putExtras(bundle);
					setResult(RESULT_OK, data);
					// On this path restoreSchedule is not called, so an existing list entry keeps
					// the edits.
					finish();
				}
			} else {
				Toast.makeText(this, "Choose a week day", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(
					this,
					"Cannot set schedoule, end time must be greater than start time",
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * The visibility of each check image is the selection state: a tap flips the image and then
	 * sets the matching entry field from the new state.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sunday:
			if (sundayImg.getVisibility() != View.VISIBLE) {
				sundayImg.setVisibility(View.VISIBLE);
				// Day i is stored as 1 shifted left by i, from Sunday 1 through Monday 2 up to
				// Saturday 64, and 0 when cleared.
				schedule.Schedule_Week[0] = 1;
			} else {
				sundayImg.setVisibility(View.GONE);
				schedule.Schedule_Week[0] = 0;
			}
			break;
		case R.id.monday:
			if (mondayImg.getVisibility() != View.VISIBLE) {
				mondayImg.setVisibility(View.VISIBLE);
				schedule.Schedule_Week[1] = 2;
			} else {
				mondayImg.setVisibility(View.GONE);
				schedule.Schedule_Week[1] = 0;
			}
			break;
		case R.id.tuseday:
			if (tuesdayImg.getVisibility() != View.VISIBLE) {
				tuesdayImg.setVisibility(View.VISIBLE);
				schedule.Schedule_Week[2] = 4;
			} else {
				tuesdayImg.setVisibility(View.GONE);
				schedule.Schedule_Week[2] = 0;
			}
			break;
		case R.id.wednesday:
			if (wednesdayImg.getVisibility() != View.VISIBLE) {
				wednesdayImg.setVisibility(View.VISIBLE);
				schedule.Schedule_Week[3] = 8;
			} else {
				wednesdayImg.setVisibility(View.GONE);
				schedule.Schedule_Week[3] = 0;
			}
			break;
		case R.id.thursday:
			if (thursdayImg.getVisibility() != View.VISIBLE) {
				thursdayImg.setVisibility(View.VISIBLE);
				schedule.Schedule_Week[4] = 16;
			} else {
				thursdayImg.setVisibility(View.GONE);
				schedule.Schedule_Week[4] = 0;
			}
			break;
		case R.id.friday:
			if (fridayImg.getVisibility() != View.VISIBLE) {
				fridayImg.setVisibility(View.VISIBLE);
				schedule.Schedule_Week[5] = 32;
			} else {
				fridayImg.setVisibility(View.GONE);
				schedule.Schedule_Week[5] = 0;
			}
			break;
		case R.id.saturday:
			if (saturdayImg.getVisibility() != View.VISIBLE) {
				saturdayImg.setVisibility(View.VISIBLE);
				schedule.Schedule_Week[6] = 64;
			} else {
				saturdayImg.setVisibility(View.GONE);
				schedule.Schedule_Week[6] = 0;
			}
			break;
		case R.id.linearlayout_fan:
			// The new type is worked out from the fan state plus the light image's visibility. For
			// example, with light shown, turning the fan on gives 3 and turning it off gives 1.
			if (fanImg.getVisibility() != View.VISIBLE) {
				fanImg.setVisibility(View.VISIBLE);
				if (lightImg.getVisibility() == View.VISIBLE)
					schedule.Schedule_Type = 3;
				else
					schedule.Schedule_Type = 2;

			} else {
				fanImg.setVisibility(View.GONE);
				if (lightImg.getVisibility() == View.VISIBLE)
					schedule.Schedule_Type = 1;
				else
					schedule.Schedule_Type = 0;
			}
			break;
		case R.id.linearlayout_light:
			// Same rule as the fan row with the roles swapped. For example, with the fan shown,
			// turning the light on gives 3 and turning it off gives 2.
			if (lightImg.getVisibility() != View.VISIBLE) {
				lightImg.setVisibility(View.VISIBLE);
				if (fanImg.getVisibility() == View.VISIBLE)
					schedule.Schedule_Type = 3;
				else
					schedule.Schedule_Type = 1;

			} else {
				lightImg.setVisibility(View.GONE);
				if (fanImg.getVisibility() == View.VISIBLE)
					schedule.Schedule_Type = 2;
				else
					schedule.Schedule_Type = 0;
			}
			break;
		}
	}

}
