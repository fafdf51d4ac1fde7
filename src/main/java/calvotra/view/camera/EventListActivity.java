/*
 * Lists a camera's recorded events for one device and channel, read either from the camera's SD
 * card or, in cloud mode, through the shared cloud camera held by MultiViewActivity. onCreate
 * finds the camera by UUID and UID and registers this activity as its listener; if channel 0 is
 * connected, it asks for the last 12 hours of events. Searches go out as list-event IO controls.
 * Camera callbacks become Messages for messageHandler, which parses each response packet, keeps
 * eventList sorted newest first and refreshes the adapter until the end flag arrives. The
 * searching flag, eventList and three footer views form the list state that the search methods,
 * both timeouts, the handler and the panel and refresh listeners all read and change, and
 * releaseCamera in onDestroy undoes each camera listener registration made in onCreate.
 */
package calvotra.view.camera;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.DeviceCameraInfo;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.view.camera.ui.RefreshableView;
import calvotra.widget.camera.CacheManager;
import calvotra.widget.wheel.OnWheelChangedListener;
import calvotra.widget.wheel.WheelView;
import calvotra.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Implements the camera listener so the matched camera and the shared cloud camera can deliver
 * session, channel and IO-control callbacks. It implements the cache listener so that newly cached
 * thumbnails redraw the list.
 */
public class EventListActivity extends BaseActivity implements IRegisterIOTCListener, CacheManager.ChacheDownloadListener {

    private final String tag = "EventListActivity";

    /**
     * Intent extras read in onCreate. devUuid and devUid together select the device and the
     * camera, and the other values are passed on unchanged to PlaybackActivity.
     */
    private String devUuid;
    private String devNickname;
    private String viewAccount;
    private String viewPassword;
    private int cameraChannel;

    /**
     * Range of the current search in epoch milliseconds. The channel panel searches this range
     * again, and the offline paths preset it to the last 12 hours so that a later channel search
     * still has a range.
     */
    private long startTime;
    private long endTime;
    /**
     * Event filter sent in every request. Recent and repeated searches reset it to 0, and the
     * custom dialog's spinner sets it to the chosen position.
     */
    private int eventType;
    /**
     * Range of the last searchChannel call, which pull-to-refresh repeats in SD card mode instead
     * of moving the window forward to now.
     */
    private long lastStartTime;
    private long lastEndTime;
    /**
     * Chooses which application lists are searched for the device in onCreate. Types 4, 41, 44 and
     * 45 also tie this activity to the shared cloud camera.
     */
    private int deviceType;

    /**
     * Working bounds of the custom search dialog, reset to the present minute each time the dialog
     * opens.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * maskingLayout covers the screen behind the sliding search panel. It is hidden only when the
     * slide-out animation ends, so it keeps catching taps until then.
     */
    private LinearLayout maskingLayout;
    private LinearLayout searchLayout;
    private LinearLayout timeTitleLayout;
    private TextView titleTimeText;

    private LinearLayout channelLayout;

    private ImageButton searchButton;
    private Button cloudButton;
    private Button sdCardButton;

    private Button screenButton;
    private Button searchCancelButton;
    private Button searchOkButton;

    private Button channelCancelButton;
    private Button channelOkButton;

    RefreshableView refreshView;

    /**
     * Results of the current search. The adapter reads this list directly, so every add, clear or
     * sort must be followed by notifyDataSetChanged before the rows match.
     */
    private List<EventInfo> eventList = Collections.synchronizedList(new ArrayList<EventInfo>());
    private EventListAdapter adapter;

    /**
     * Camera matched in onCreate. It stays null when no listed camera matches, and then every SD
     * card path treats the device as offline.
     */
    private MyCamera camera = null;
    private DeviceCameraInfo deviceInfo = null;

    /**
     * The footers show the list's state: loading while a search runs, offline when channel 0 is
     * not connected, and no result after an empty search or a stopped one. Each path removes the
     * old footers before it adds a new one.
     */
    private View loadingFooter = null;
    private View offlineFooter = null;
    private View noResultFooter = null;

    private ListView eventListView = null;
    private ImageButton channelButton;
    private TextView channelText;

    private ChannelWheelAdapter channelAdapter;
    private WheelView channelWheel;
    private String devUid;

    /**
     * Day text of the last event that was marked first of its day. The EventInfo constructor and
     * the handler both advance it, and it is reset to empty before each marking pass so that the
     * newest event is always marked.
     */
    private String lastDateText = "";
    /**
     * Range wheel position to restore when the search panel reopens. Preset searches store 0 to 4,
     * and recent or repeated searches reset it to 0.
     */
    private int searchRangeIndex = 0;
    /**
     * Static, so every instance shares it. Both wheel listeners write it, and the search button
     * seeds it from searchRangeIndex before it opens the panel.
     */
    public static int currentItem = 0;
    private WheelView searchWheel;
    private SearchRangeWheelAdapter searchAdapter;
    /**
     * Labels for the channel wheel. The last entry stands for all channels, so cameraChannel + 1
     * equal to the list size means an all-channel search.
     */
    private ArrayList<String> channelNames = new ArrayList<String>();

    /**
     * Lets the back key close the open panel instead of finishing the activity.
     */
    private boolean searchPanelShown = false;
    /**
     * True from a request until the end flag, the 10-second timeout or the 120-second stop. While
     * it is true, the search button and pull-to-refresh do nothing, and only while it is true are
     * response packets parsed.
     */
    private Boolean searching = false;

    private enum StorageType {
        CLOUD, SDCARD
    }

    /**
     * Decides which camera a callback must come from to be forwarded, and whether list-event
     * responses are parsed. It starts as SD card.
     */
    private StorageType storageType = StorageType.SDCARD;
    private CacheManager cacheManager;

    private final int delayMillis = 1000;

    /**
     * Formats epoch milliseconds as a date with 12-hour time and AM/PM. getTime drops the GMT zone
     * of the calendar, so the formatter's default zone decides the wall-clock time that is
     * printed.
     */
    private static String formatTime(long timeMillis, boolean isUTC) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        calendar.setTimeInMillis(timeMillis);
        SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd hh:mma", Locale.getDefault());
        s.setTimeZone(TimeZone.getDefault());
        if (isUTC)
            calendar.add(Calendar.MONTH, -1);
        return s.format(calendar.getTime());
    }

    /**
     * Day key used to group rows: yyyy/MM/dd in the default zone. Two events count as the same day
     * only when their local dates match, which is all the marking passes compare.
     */
    private String formatDay(AVIOCTRLDEFs.STimeDay timeDay) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        calendar.setTimeInMillis(timeDay.getTimeInMillis());
        SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd");
        s.setTimeZone(TimeZone.getDefault());
        return s.format(calendar.getTime());
    }

    /**
     * Clears the list and sends one list-event request for each supported stream, using the
     * stream's position as the channel. With three streams it asks for channels 0, 1 and 2, and
     * every answer appends to the same list. It does nothing without a camera. Unlike
     * searchChannel, it leaves lastStartTime, lastEndTime and the range title as they were.
     */
    private void searchAllChannels(long startTime, long endTime, int eventType) {
        if (camera != null) {
            eventList.clear();
            adapter.notifyDataSetChanged();
            //request the event list for every supported stream
            int i = 0;
            for (AVIOCTRLDEFs.SStreamDef sStreamDef : camera.getSupportedStream()) {
                byte[] result = AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(i, startTime, endTime, (byte) eventType, (byte) 0);
                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, result);
                i++;
            }

            // A cancelled Timer cannot schedule new tasks, so a fresh one replaces it. Cancelling
            // also drops the previous search's pending 10-second timeout.
            if (timeoutTimer == null) {
                timeoutTimer = new Timer();
            } else {
                timeoutTimer.cancel();
                timeoutTimer = new Timer();
            }
            // The task runs on the Timer's own thread, so it only posts GET_EVENT_LIST_TIMEOUT and
            // leaves all view work to messageHandler. The first list-event response cancels this
            // Timer.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(GET_EVENT_LIST_TIMEOUT);
                }
            }, 10000);

            // The loading footer replaces the no-result footer, and setAdapter runs after
            // addFooterView, the order older list views need before a footer can show.
            eventListView.removeFooterView(noResultFooter);
            eventListView.addFooterView(loadingFooter);
            String _sT = formatTime(startTime, false);
            String _eT = formatTime(endTime, false);
            eventListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Must be set before any response arrives, because the handler drops packets while
            // searching is false.
            searching = true;

            //if no SMsgAVIoctrlListEventResp arrives within [searchTimeoutMillis] milliseconds, stop searching
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Acts only if neither the end flag nor the 10-second timeout has cleared
                    // searching by then. It also hides the range title and shows the no-result
                    // footer.
                    if (searching) {
                        timeTitleLayout.setVisibility(View.GONE);
                        searching = false;
                        eventListView.removeFooterView(loadingFooter);
                        eventListView.addFooterView(noResultFooter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, searchTimeoutMillis);
        }
    }

    /**
     * Starts a search on one channel. It records the range for pull-to-refresh, clears the list
     * and the day marker, and shows the loading footer in both modes. In SD card mode with a
     * camera, it shows the range title, sends one list-event request and arms both timeouts. In
     * cloud mode no request is sent from here, and the list stays loading until the 120-second
     * stop clears it. In SD card mode without a camera, only the footer changes and searching
     * stays as it was.
     */
    private void searchChannel(long startTime, long endTime, int eventType, int channel) {
        lastStartTime = startTime;
        lastEndTime = endTime;

        eventList.clear();
        // Reset so that the newest row of the new results is marked first of its day.
        lastDateText = "";
        adapter.notifyDataSetChanged();
        eventListView.removeFooterView(noResultFooter);
        eventListView.addFooterView(loadingFooter);
        if (storageType == StorageType.SDCARD) {
            if (camera != null) {
                timeTitleLayout.setVisibility(View.VISIBLE);
                titleTimeText.setText(formatTime(startTime, false) + " - " + formatTime(endTime, false));
                //get SDCard event
                byte[] result = AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(channel, startTime, endTime, (byte) eventType, (byte) 0);
                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, result);

                // Same Timer replacement as in searchAllChannels, so only one 10-second timeout is
                // pending at a time.
                if (timeoutTimer == null) {
                    timeoutTimer = new Timer();
                } else {
                    timeoutTimer.cancel();
                    timeoutTimer = new Timer();
                }
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        messageHandler.sendEmptyMessage(GET_EVENT_LIST_TIMEOUT);
                    }
                }, 10000);

                eventListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                searching = true;

                //if no SMsgAVIoctrlListEventResp arrives within [searchTimeoutMillis] milliseconds, stop searching
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (searching) {
                            timeTitleLayout.setVisibility(View.GONE);
                            searching = false;
                            eventListView.removeFooterView(loadingFooter);
                            eventListView.addFooterView(noResultFooter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, searchTimeoutMillis);
            }
        } else {
            eventListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            searching = true;

            //if the search is still running after [searchTimeoutMillis] milliseconds, stop searching
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searching) {
                        timeTitleLayout.setVisibility(View.GONE);
                        searching = false;
                        eventListView.removeFooterView(loadingFooter);
                        eventListView.addFooterView(noResultFooter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, searchTimeoutMillis);
        }


    }

    /**
     * Row time text for an event: date, hour and minute with an AM/PM marker, in the default zone.
     * It needs EventTime to be set.
     */
    private String formatDayTime(AVIOCTRLDEFs.STimeDay timeDay) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        calendar.setTimeInMillis(timeDay.getTimeInMillis());
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm a");
        s.setTimeZone(TimeZone.getDefault());
        return s.format(calendar.getTime());
    }

    /**
     * The toolbar's own title is blanked, and the layout's text_title view shows the screen name
     * instead. The navigation icon finishes the activity.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(getString(R.string.txt_Events_List));
    }

    /**
     * Undoes onCreate's registrations. It removes the matched camera and, for types 4, 41, 44 and
     * 45, the shared cloud camera, then clears the thumbnail cache. Once camera is null, later SD
     * card callbacks fail the sender check and are not forwarded.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera = null;
        }
        switch (deviceType) {
            case 4:
                if (MultiViewActivity.CloudServer != null)
                    MultiViewActivity.CloudServer.unregisterIOTCListener(this);
                break;
            case 41:
                if (MultiViewActivity.CloudServer != null)
                    MultiViewActivity.CloudServer.unregisterIOTCListener(this);
                break;
            case 44:
                if (MultiViewActivity.CloudServer != null)
                    MultiViewActivity.CloudServer.unregisterIOTCListener(this);
                break;
            case 45:
                if (MultiViewActivity.CloudServer != null)
                    MultiViewActivity.CloudServer.unregisterIOTCListener(this);
                break;
        }
        if (cacheManager != null)
            cacheManager.cleanCache();
    }

    /**
     * Searches the current channel over the last 12 hours with no event filter and stores that
     * range as both the current and the last range. Connecting, switching storage and cloud
     * pull-to-refresh all start here.
     */
    private void searchRecentEvents() {
        //recent 12 hours
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // 720 minutes back is 12 hours; at 14:30 the range starts at 02:30 the same day.
        calendar.add(Calendar.MINUTE, -720);
        this.startTime = calendar.getTimeInMillis();
        this.endTime = System.currentTimeMillis();
        searchRangeIndex = 0;
        eventType = 0;
        searchChannel(this.startTime, this.endTime, this.eventType, cameraChannel);
        lastStartTime = startTime;
        lastEndTime = endTime;

        timeTitleLayout.setVisibility(View.VISIBLE);
        titleTimeText.setText(formatTime(startTime, false) + " - " + formatTime(endTime, false));
    }

    /**
     * Repeats the last searchChannel range on the current channel with the filter reset to 0. SD
     * card pull-to-refresh uses it, so a refresh shows the same window again.
     */
    private void searchLastRange() {
        searchRangeIndex = 0;
        eventType = 0;

        searchChannel(lastStartTime, lastEndTime, eventType, cameraChannel);

        timeTitleLayout.setVisibility(View.VISIBLE);
        titleTimeText.setText(formatTime(lastStartTime, false) + " - " + formatTime(lastEndTime, false));
    }

    /**
     * Opens a dialog for choosing an event type, a start date and time and an end date and time.
     * Both bounds start at the present minute, and the listeners keep start no later than end:
     * moving start past end drags end along, and an end before start is ignored. OK runs the same
     * channel-or-all search as the preset ranges and hides the search panel. Cancel only closes
     * the dialog and leaves the panel open.
     */
    private void showCustomSearchDialog() {
        // Wrapping the activity in the dialog style themes only this dialog and leaves the
        // activity's theme unchanged.
        ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.HoloAlertDialog);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(getText(R.string.dialog_EventSearch));
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);

        LayoutInflater inflater = alertDialog.getLayoutInflater();
        View layout = inflater.inflate(R.layout.search_event_custom, null);
        alertDialog.setView(layout);

        final Spinner spinner = (Spinner) layout.findViewById(R.id.spinEventType);
        final Button startDateButton = (Button) layout.findViewById(R.id.btnStartDate);
        final Button startTimeButton = (Button) layout.findViewById(R.id.btnStartTime);
        final Button stopDateButton = (Button) layout.findViewById(R.id.btnStopDate);
        final Button stopTimeButton = (Button) layout.findViewById(R.id.btnStopTime);
        final Button okButton = (Button) layout.findViewById(R.id.btnOK);
        final Button cancelButton = (Button) layout.findViewById(R.id.btnCancel);

        // These formatters only build button labels. The searched range comes from the calendars'
        // milliseconds.
        final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
        final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

        // Seconds are zeroed so that each bound falls at the start of its minute.
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.SECOND, 0);
        endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.SECOND, 0);

        startDateButton.setText(sdfDate.format(startCalendar.getTime()));
        startTimeButton.setText(sdfTime.format(startCalendar.getTime()));
        stopDateButton.setText(sdfDate.format(endCalendar.getTime()));
        stopTimeButton.setText(sdfTime.format(endCalendar.getTime()));

        final ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.event_type, R.layout.search_event_myspinner);
        spinnerAdapter.setDropDownViewResource(R.layout.search_event_myspinner);
        spinner.setAdapter(spinnerAdapter);
        // The spinner position is sent unchanged as the filter byte, so position 0 is the same
        // filter that recent and repeated searches use.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                eventType = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Keeps the start time of day and takes the new date. Example: start and end are both
        // 10:00 today and the user picks tomorrow as the start date; start is now later than end,
        // so end is copied from start and both end labels are redrawn.
        final DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                startCalendar.set(year, month, day, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), 0);
                startDateButton.setText(sdfDate.format(startCalendar.getTime()));
                if (startCalendar.after(endCalendar)) {
                    endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                    stopDateButton.setText(sdfDate.format(endCalendar.getTime()));
                    stopTimeButton.setText(sdfTime.format(endCalendar.getTime()));
                }
            }
        };
        // Builds the candidate end in a scratch calendar and commits it only if it is not before
        // start. A rejected pick leaves endCalendar and its label unchanged and shows no message.
        final DatePickerDialog.OnDateSetListener stopDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), 0);
                if (calendar.after(startCalendar) || calendar.equals(startCalendar)) {
                    endCalendar.set(year, month, day, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), 0);
                    stopDateButton.setText(sdfDate.format(endCalendar.getTime()));
                }
            }
        };
        // A start time past end drags end to start. Only the end time label is redrawn, because
        // start can pass end only when both share a date.
        final TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH), hour, minute);
                startTimeButton.setText(sdfTime.format(startCalendar.getTime()));
                if (startCalendar.after(endCalendar)) {
                    endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                    stopTimeButton.setText(sdfTime.format(endCalendar.getTime()));
                }
            }
        };
        // Checks the candidate end time against start before committing it, using the same rule as
        // the end date listener.
        final TimePickerDialog.OnTimeSetListener stopTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
                if (calendar.after(startCalendar) || calendar.equals(startCalendar)) {
                    endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH), hour, minute);
                    stopTimeButton.setText(sdfTime.format(endCalendar.getTime()));
                }
            }
        };

        // Each picker opens at the current date or time, not at the calendar's value. Its listener
        // then merges the pick into the matching calendar.
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(EventListActivity.this, startDateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(EventListActivity.this, startTimeListener,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });
        stopDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(EventListActivity.this, stopDateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        stopTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(EventListActivity.this, stopTimeListener,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTime = startCalendar.getTimeInMillis();
                endTime = endCalendar.getTimeInMillis();

                // Same all-channels test as the preset search: cameraChannel + 1 equal to the
                // channel list size means the channel panel's last entry, all channels, was
                // chosen.
                int index = cameraChannel + 1;
                if (index == channelNames.size()) {
                    searchAllChannels(startTime, endTime, eventType);
                } else {
                    searchChannel(startTime, endTime, eventType, cameraChannel);
                }

                alertDialog.dismiss();


                // Closes the search panel behind the dialog. The panel is set GONE at once, and
                // the mask goes only when the slide-out animation ends.
                screenButton.setEnabled(false);
                searchPanelShown = false;
                Animation animation = AnimationUtils.loadAnimation(EventListActivity.this, R.anim.bottombar_slide_hide);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        maskingLayout.setVisibility(View.GONE);
                    }
                });
                searchLayout.startAnimation(animation);
                searchLayout.setVisibility(View.GONE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds a cache key by joining the UUID and the six time fields as plain decimal numbers,
     * with no separators or padding. Month 1 with day 12 and month 11 with day 2 both give the
     * digits 112.
     */
    public static String getEventFileName(String uuid, AVIOCTRLDEFs.STimeDay stTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(uuid);
        sb.append((int) stTime.year);
        sb.append((int) stTime.month);
        sb.append((int) stTime.day);
        sb.append((int) stTime.hour);
        sb.append((int) stTime.minute);
        sb.append((int) stTime.second);
        return String.valueOf(sb);
    }

    /**
     * Cache callback, attached only between onResume and onPause. It redraws the rows so that
     * newly cached thumbnails show.
     */
    @Override
    public void gotAThumbnail() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Request code 0 is the playback screen started by tapping an event. Returning from it redraws
     * the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Configuration config = getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /**
     * The order of steps matters. The camera lookup and listener registration come first, the
     * adapter is built before the views and footers are found, and the first search runs last,
     * once every view and wheel adapter it touches exists. The starting intent must carry extras,
     * because the bundle is read without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_view);

        initToolbar();

        Glog.E(tag, "*********setContentView:");

        // Before Ice Cream Sandwich, a tiled striped background is set on the action bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            getSupportActionBar().setBackgroundDrawable(background);
            Glog.E(tag, "*********Build.VERSION.SDK_INT < Build_VERSION_CODES_ICE_CREAM_SANDWICH:");


        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        devUuid = bundle.getString("dev_uuid");
        devUid = bundle.getString("dev_uid");
        devNickname = bundle.getString("dev_nickname");
        cameraChannel = bundle.getInt("camera_channel");
        deviceType = bundle.getInt("deviceType");
        viewAccount = bundle.getString("view_acc");
        viewPassword = bundle.getString("view_pwd");
        // Each supported device type reads its own pair of application lists. A device and a
        // camera match only when both UUID and UID agree, ignoring case. Any other type leaves
        // camera and deviceInfo null, so the screen opens offline.
        switch (deviceType) {
            case 4:
                List<DeviceCameraInfo> deviceListTrinity = BaseApplication.getInstance().getDeviceList();
                for (DeviceCameraInfo deviceCameraInfo : deviceListTrinity) {
                    if (devUuid.equalsIgnoreCase(deviceCameraInfo.UUID) && devUid.equalsIgnoreCase(deviceCameraInfo.UID)) {
                        deviceInfo = deviceCameraInfo;
                        break;
                    }
                }

                List<HomeAutomationCamera> cameraList_Trunity = BaseApplication.getInstance().getmCameraList();
                for (HomeAutomationCamera homeAutomationCamera : cameraList_Trunity) {
                    if (devUuid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUUID()) && devUid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUID())) {
                        camera = homeAutomationCamera.getCamera();
                        // Registered here and removed in releaseCamera. Callbacks from this camera
                        // are forwarded only while storageType is SD card.
                        camera.registerIOTCListener(this);
                        break;
                    }
                }

                // The shared cloud camera is registered as well, so cloud-mode callbacks reach
                // this activity. Its connection is not opened here.
                if (MultiViewActivity.CloudServer != null)
                    MultiViewActivity.CloudServer.registerIOTCListener(this);
                break;
            case 44:
                List<DeviceCameraInfo> deviceListPir = BaseApplication.getInstance().getDevicePirList();
                for (DeviceCameraInfo deviceCameraInfo : deviceListPir) {
                    if (devUuid.equalsIgnoreCase(deviceCameraInfo.UUID) && devUid.equalsIgnoreCase(deviceCameraInfo.UID)) {
                        deviceInfo = deviceCameraInfo;
                        break;
                    }
                }

                List<HomeAutomationCamera> cameraList_Pir = BaseApplication.getInstance().getmCameraPirList();
                for (HomeAutomationCamera homeAutomationCamera : cameraList_Pir) {
                    if (devUuid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUUID()) && devUid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUID())) {
                        camera = homeAutomationCamera.getCamera();
                        camera.registerIOTCListener(this);
                        break;
                    }
                }

                if (MultiViewActivity.CloudServer != null)
                    MultiViewActivity.CloudServer.registerIOTCListener(this);
                break;

            case 41:
                List<DeviceCameraInfo> deviceListMotion = BaseApplication.getInstance().getDeviceListTrinity();
                for (DeviceCameraInfo deviceCameraInfo : deviceListMotion) {
                    if (devUuid.equalsIgnoreCase(deviceCameraInfo.UUID) && devUid.equalsIgnoreCase(deviceCameraInfo.UID)) {
                        deviceInfo = deviceCameraInfo;
                        break;
                    }
                }

                List<HomeAutomationCamera> cameraList_Motion = BaseApplication.getInstance().getmCameraList_Trunity();
                for (HomeAutomationCamera homeAutomationCamera : cameraList_Motion) {
                    if (devUuid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUUID()) && devUid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUID())) {
                        camera = homeAutomationCamera.getCamera();
                        camera.registerIOTCListener(this);
                        break;
                    }
                }

                if (MultiViewActivity.CloudServer != null)
                    MultiViewActivity.CloudServer.registerIOTCListener(this);

                break;

            case 45:
                List<DeviceCameraInfo> deviceListCeilingLamp = BaseApplication.getInstance().getDeviceListCeilingLamp();
                for (DeviceCameraInfo deviceCameraInfo : deviceListCeilingLamp) {
                    if (devUuid.equalsIgnoreCase(deviceCameraInfo.UUID) && devUid.equalsIgnoreCase(deviceCameraInfo.UID)) {
                        deviceInfo = deviceCameraInfo;
                        break;
                    }
                }

                List<HomeAutomationCamera> camerListCeilingLamp = BaseApplication.getInstance().getmCameraListCeilingLamp();
                for (HomeAutomationCamera homeAutomationCamera : camerListCeilingLamp) {
                    if (devUuid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUUID()) && devUid.equalsIgnoreCase(homeAutomationCamera.getCamera().getUID())) {
                        camera = homeAutomationCamera.getCamera();
                        camera.registerIOTCListener(this);
                        break;
                    }
                }

                if (MultiViewActivity.CloudServer != null)
                    MultiViewActivity.CloudServer.registerIOTCListener(this);

                break;

        }

        // The adapter must exist before the refresh listener, the search paths and the callbacks
        // use it.
        cacheManager = new CacheManager(this);
        adapter = new EventListAdapter(this);
        refreshView = (RefreshableView) findViewById(R.id.refreshable_view);
        // Pull-to-refresh ends the gesture at once and searches again only when no search is
        // running. In SD card mode it repeats the last range if channel 0 is connected. In cloud
        // mode it searches the last 12 hours if the shared cloud camera is connected. Otherwise
        // the offline footer shows, and in cloud mode the cloud camera is disconnected,
        // reconnected and restarted on channel 0, so that a later connected callback can start the
        // search.
        refreshView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView.finishRefreshing();
                if (!searching) {
                    // Old footers are removed first so that repeated refreshes do not stack
                    // footers.
                    eventListView.removeFooterView(loadingFooter);
                    eventListView.removeFooterView(noResultFooter);
                    if (storageType == StorageType.SDCARD) {
                        if (camera != null && camera.isChannelConnected(0)) {
                            searchLastRange();
                        } else {
                            eventListView.addFooterView(offlineFooter);
                            eventListView.setAdapter(adapter);
                        }
                    } else {
                        // Types 4, 41, 44 and 45 share one cloud camera and take the same steps.
                        // For any other type, a cloud-mode refresh does nothing.
                        switch (deviceType) {
                            case 4:
                                if (MultiViewActivity.CloudServer != null &&
                                        MultiViewActivity.CloudServer.isChannelConnected(0)) {
                                    searchRecentEvents();
                                } else {
                                    eventListView.addFooterView(offlineFooter);
                                    eventListView.setAdapter(adapter);
                                    if (MultiViewActivity.CloudServer != null) {
                                        MultiViewActivity.CloudServer.disconnect();
                                        MultiViewActivity.CloudServer.connect(MultiViewActivity.CloudServer.getUID());
                                        MultiViewActivity.CloudServer.start(0, "admin", MultiViewActivity.CloudServer.getPassword());
                                    }
                                }
                                break;
                            case 41:
                                if (MultiViewActivity.CloudServer != null &&
                                        MultiViewActivity.CloudServer.isChannelConnected(0)) {
                                    searchRecentEvents();
                                } else {
                                    eventListView.addFooterView(offlineFooter);
                                    eventListView.setAdapter(adapter);
                                    if (MultiViewActivity.CloudServer != null) {
                                        MultiViewActivity.CloudServer.disconnect();
                                        MultiViewActivity.CloudServer.connect(MultiViewActivity.CloudServer.getUID());
                                        MultiViewActivity.CloudServer.start(0, "admin", MultiViewActivity.CloudServer.getPassword());
                                    }
                                }
                                break;
                            case 44:
                                if (MultiViewActivity.CloudServer != null &&
                                        MultiViewActivity.CloudServer.isChannelConnected(0)) {
                                    searchRecentEvents();
                                } else {
                                    eventListView.addFooterView(offlineFooter);
                                    eventListView.setAdapter(adapter);
                                    if (MultiViewActivity.CloudServer != null) {
                                        MultiViewActivity.CloudServer.disconnect();
                                        MultiViewActivity.CloudServer.connect(MultiViewActivity.CloudServer.getUID());
                                        MultiViewActivity.CloudServer.start(0, "admin", MultiViewActivity.CloudServer.getPassword());
                                    }
                                }
                                break;

                            case 45:
                                if (MultiViewActivity.CloudServer != null &&
                                        MultiViewActivity.CloudServer.isChannelConnected(0)) {
                                    searchRecentEvents();
                                } else {
                                    eventListView.addFooterView(offlineFooter);
                                    eventListView.setAdapter(adapter);
                                    if (MultiViewActivity.CloudServer != null) {
                                        MultiViewActivity.CloudServer.disconnect();
                                        MultiViewActivity.CloudServer.connect(MultiViewActivity.CloudServer.getUID());
                                        MultiViewActivity.CloudServer.start(0, "admin", MultiViewActivity.CloudServer.getPassword());
                                    }
                                }
                                break;
                        }
                    }

                }
            }
        }, 1);

        eventListView = (ListView) findViewById(R.id.lstEventList);
        eventListView.setOnItemClickListener(itemClickListener);
        // Footers are inflated once and reused. removeFooterView matches by instance, so these
        // same views must be added and removed.
        loadingFooter = getLayoutInflater().inflate(R.layout.loading_events, null);
        offlineFooter = getLayoutInflater().inflate(R.layout.camera_is_offline, null);
        noResultFooter = getLayoutInflater().inflate(R.layout.no_result, null);
        maskingLayout = (LinearLayout) findViewById(R.id.layoutMasking);
        searchLayout = (LinearLayout) findViewById(R.id.layoutSearch);
        channelLayout = (LinearLayout) findViewById(R.id.layoutCH);
        cloudButton = (Button) findViewById(R.id.btnCloud);
        sdCardButton = (Button) findViewById(R.id.btnSDCard);
        screenButton = (Button) findViewById(R.id.btnScreen);
        searchCancelButton = (Button) findViewById(R.id.btnSearchCancel);
        searchOkButton = (Button) findViewById(R.id.btnSearchOK);
        channelCancelButton = (Button) findViewById(R.id.btnCHCancel);
        channelOkButton = (Button) findViewById(R.id.btnCHOK);

        // The screen area and both cancel buttons only hide a panel. The OK buttons search first
        // and then hide theirs.
        screenButton.setOnClickListener(hideSearchClickListener);
        searchCancelButton.setOnClickListener(hideSearchClickListener);
        channelCancelButton.setOnClickListener(hideSearchClickListener);
        channelOkButton.setOnClickListener(channelClickListener);
        searchOkButton.setOnClickListener(searchClickListener);
        searchButton = (ImageButton) findViewById(R.id.btnSearch);
        // Opens the range panel only when no search is running. It restores the wheel to the last
        // chosen range and enables the screen button so that a tap outside the panel closes it.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searching) {
                    maskingLayout.setVisibility(View.VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(EventListActivity.this, R.anim.bottombar_slide_show);
                    searchLayout.startAnimation(animation);
                    searchLayout.setVisibility(View.VISIBLE);

                    currentItem = searchRangeIndex;
                    searchWheel.setCurrentItem(currentItem);
                    searchAdapter.notifyDataChangedEvent();

                    screenButton.setEnabled(true);
                    searchPanelShown = true;
                }
            }
        });
        channelButton = (ImageButton) findViewById(R.id.btnCH);
        channelText = (TextView) findViewById(R.id.tvCH);
        timeTitleLayout = (LinearLayout) findViewById(R.id.time_title);
        titleTimeText = (TextView) findViewById(R.id.title_time_content);
        searchWheel = (WheelView) findViewById(R.id.wheelSearch);
        channelWheel = (WheelView) findViewById(R.id.wheelCH);
        searchAdapter = new SearchRangeWheelAdapter(this);
        channelAdapter = new ChannelWheelAdapter(this);
        searchWheel.setViewAdapter(searchAdapter);
        channelWheel.setViewAdapter(channelAdapter);
        // Both wheels write the shared currentItem and redraw their labels. The search itself
        // reads getCurrentItem when OK is pressed.
        searchWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                currentItem = newValue;
                searchAdapter.notifyDataChangedEvent();
            }
        });
        channelWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                currentItem = channelWheel.getCurrentItem();
                channelAdapter.notifyDataChangedEvent();
            }
        });
        // SD card is the starting source. The try block below gives the SD card button white text
        // on the selected background, the style storageClickListener also gives the active source.
        storageType = StorageType.SDCARD;
        cloudButton.setBackgroundResource(R.drawable.btn_selecttype_n);
        cloudButton.setTextColor(0xFFFFFFFF);
        cloudButton.setOnClickListener(storageClickListener);
        sdCardButton.setOnClickListener(storageClickListener);

        // Leaves an empty list with no footer before the first search or the offline footer is
        // added.
        eventListView.removeFooterView(loadingFooter);
        eventListView.removeFooterView(noResultFooter);
        eventListView.removeFooterView(offlineFooter);
        eventList.clear();
        adapter.notifyDataSetChanged();
        // ColorStateList.createFromXml can throw on a malformed resource. The catch only logs it,
        // and the colors set just above stay.
        try {
            cloudButton.setTextColor((ColorStateList) ColorStateList.createFromXml(
                    getResources(),
                    getResources().getXml(R.drawable.txt_color_evt_mode)
            ));
            cloudButton.setBackgroundResource(R.drawable.btn_selecttype);
            sdCardButton.setTextColor(0xFFFFFFFF);
            sdCardButton.setBackgroundResource(R.drawable.btn_selecttype_n);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the connection of channel 0 decides whether the screen is online. When offline, the
        // search and channel buttons stay disabled until the handler receives a connected message
        // for channel 0, and the range is preset to the last 12 hours.
        if (camera != null && camera.isChannelConnected(0)) {
            searchRecentEvents();
        } else {
            eventListView.addFooterView(offlineFooter);
            eventListView.setAdapter(adapter);
            searchButton.setEnabled(false);
            channelButton.setEnabled(false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, -720);
            this.startTime = calendar.getTimeInMillis();
            this.endTime = System.currentTimeMillis();
        }
    }

    /**
     * Releasing here stops the cameras from calling into an activity that has been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    /**
     * Back closes the open search panel with the slide-out animation, or else finishes the
     * activity. All other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (searchPanelShown) {
                    screenButton.setEnabled(false);
                    searchPanelShown = false;
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            maskingLayout.setVisibility(View.GONE);
                        }
                    });
                    searchLayout.startAnimation(animation);
                    searchLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
            break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * The cache listener is held only while the activity is in the foreground. onResume attaches
     * it and onPause removes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cacheManager != null) {
            cacheManager.removeChacheDownloadListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cacheManager != null) {
            cacheManager.setChacheDownloadListener(this);
        }
    }

    /**
     * Forwards channel status as a Message whose what is the status code, with the channel in the
     * bundle. In SD card mode only this activity's camera counts. In cloud mode only the shared
     * cloud camera counts, for types 4, 41, 44 and 45. The handler treats code 2 on channel 0 as
     * connected.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int channelId, int infoNumber) {
        if (storageType == StorageType.SDCARD) {
            if (this.camera == camera) {
                Bundle bundle = new Bundle();
                bundle.putInt("sessionChannel", channelId);

                Message message = messageHandler.obtainMessage();
                message.what = infoNumber;
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
        } else {
            switch (deviceType) {
                case 4:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("sessionChannel", channelId);

                        Message message = messageHandler.obtainMessage();
                        message.what = infoNumber;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;
                case 41:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("sessionChannel", channelId);

                        Message message = messageHandler.obtainMessage();
                        message.what = infoNumber;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;

                case 44:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("sessionChannel", channelId);

                        Message message = messageHandler.obtainMessage();
                        message.what = infoNumber;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;

                case 45:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("sessionChannel", channelId);

                        Message message = messageHandler.obtainMessage();
                        message.what = infoNumber;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;
            }
        }
    }

    /**
     * The event list does not use any of the frame callbacks.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
    }

    /**
     * Forwards IO-control replies with their channel and payload. what carries the IO type, so a
     * list-event reply reaches the handler's LISTEVENT_RESP case. In cloud mode, replies are
     * forwarded only for the device types in the switch below.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int infoNumber, byte[] infoContent) {
        if (storageType == StorageType.SDCARD) {
            if (this.camera == camera) {
                Bundle bundle = new Bundle();
                bundle.putInt("sessionChannel", avChannel);
                bundle.putByteArray("data", infoContent);

                Message message = new Message();
                message.what = infoNumber;
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
        } else {
            switch (deviceType) {
                case 4:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("sessionChannel", avChannel);
                        bundle.putByteArray("data", infoContent);

                        Message message = new Message();
                        message.what = infoNumber;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;
                case 44:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("sessionChannel", avChannel);
                        bundle.putByteArray("data", infoContent);

                        Message message = new Message();
                        message.what = infoNumber;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;

                case 45:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("sessionChannel", avChannel);
                        bundle.putByteArray("data", infoContent);

                        Message message = new Message();
                        message.what = infoNumber;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;
            }
        }
    }

    /**
     * Forwards session status with an empty bundle, so the handler reads sessionChannel as its
     * default, 0. A session result of 2 therefore counts as channel 0 connecting and starts the
     * recent search.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        if (storageType == StorageType.SDCARD) {
            if (this.camera == camera) {
                Bundle bundle = new Bundle();

                Message message = messageHandler.obtainMessage();
                message.what = resultCode;
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
        } else {
            switch (deviceType) {
                case 4:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();

                        Message message = messageHandler.obtainMessage();
                        message.what = resultCode;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;
                case 41:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();

                        Message message = messageHandler.obtainMessage();
                        message.what = resultCode;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;
                case 44:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();

                        Message message = messageHandler.obtainMessage();
                        message.what = resultCode;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;

                case 45:
                    if (MultiViewActivity.CloudServer == camera) {
                        Bundle bundle = new Bundle();

                        Message message = messageHandler.obtainMessage();
                        message.what = resultCode;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    }
                    break;
            }
        }
    }

    /**
     * Opens playback for the tapped event. Taps do nothing when the list is empty, when the
     * position is at or past the list size, or when the camera reports no playback support on
     * channel 0. Events whose status is no-record are skipped too.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @ Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (eventList.size() == 0 || eventList.size() <= position) {
                return;
            }
            if (camera.getPlaybackSupported(0) == false) {
                return;
            }
            // Header rows are subtracted so that the position indexes eventList. The size check
            // above runs on the unadjusted position.
            position = position - eventListView.getHeaderViewsCount();
            if (position >= 0) {
                EventInfo eventInfo = (EventInfo) eventList.get(position);
                if (eventInfo.EventStatus == EventInfo.EVENT_NORECORD) {
                    return;
                }

                // PlaybackActivity receives the device extras this screen was given, plus the
                // event's type, its raw STimeDay bytes, its Time field and the row's random UUID.
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", devUuid);
                bundle.putString("dev_nickname", devNickname);
                bundle.putInt("camera_channel", cameraChannel);
                bundle.putInt("event_type", eventInfo.EventType);
                bundle.putLong("event_time", eventInfo.Time);
                bundle.putString("event_uuid", eventInfo.getUUID());
                bundle.putString("view_acc", viewAccount);
                bundle.putString("view_pwd", viewPassword);
                bundle.putByteArray("event_time2", eventInfo.EventTime.toByteArray());
                bundle.putInt("deviceType", deviceType);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(EventListActivity.this, PlaybackActivity.class);
                startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * Posts GET_EVENT_LIST_TIMEOUT 10 seconds after a request. The first list-event response
     * cancels and clears it.
     */
    private Timer timeoutTimer = null;
    /**
     * The longer stop is posted on messageHandler and acts only if searching is still true when it
     * fires.
     */
    private final int searchTimeoutMillis = 120 * 1000; // 120 second.

    /**
     * Message code for the 10-second timeout. It shares the handler's switch with the status codes
     * and IO types, so it must differ from all of them.
     */
    private static final int GET_EVENT_LIST_TIMEOUT = 2020202;

    /**
     * Slides the search panel out and hides the mask when the animation ends. The screen button is
     * disabled so it stops closing a panel that is already hidden.
     */
    private View.OnClickListener hideSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            screenButton.setEnabled(false);
            searchPanelShown = false;
            Animation animation = AnimationUtils.loadAnimation(EventListActivity.this, R.anim.bottombar_slide_hide);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    maskingLayout.setVisibility(View.GONE);
                }
            });
            searchLayout.startAnimation(animation);
            searchLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Turns the range wheel position into a range that ends now. Position 0 goes back one hour, 1
     * goes back 12 hours, 2 one day and 3 seven days. Position 4 opens the custom dialog and
     * returns, leaving the panel open. The order of rangeLabels must match these cases.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // GMT calendars only supply epoch milliseconds, which do not depend on the zone.
            // Because GMT has no daylight shifts, one day back is exactly 24 hours and seven days
            // back is exactly 168 hours.
            Calendar currentStartCalender = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            Calendar currentEndCalender = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

            switch (searchWheel.getCurrentItem()) {
                case 0:
                    currentStartCalender.add(Calendar.HOUR, -1);
                    searchRangeIndex = 0;
                    break;
                case 1:
                    currentStartCalender.add(Calendar.HOUR_OF_DAY, -12);
                    searchRangeIndex = 1;
                    break;
                case 2:
                    currentStartCalender.add(Calendar.DAY_OF_YEAR, -1);
                    searchRangeIndex = 2;
                    break;
                case 3:
                    currentStartCalender.add(Calendar.DAY_OF_YEAR, -7);
                    searchRangeIndex = 3;
                    break;
                case 4:
                    searchRangeIndex = 4;
                    showCustomSearchDialog();
                    return;
            }
            startTime = currentStartCalender.getTimeInMillis();
            endTime = currentEndCalender.getTimeInMillis();

            // cameraChannel + 1 == channelNames.size() marks the all-channels choice, which the
            // channel panel records by storing the last wheel index.
            int index = cameraChannel + 1;
            if (index == channelNames.size()) {
                searchAllChannels(startTime, endTime, eventType);
            } else {
                searchChannel(startTime, endTime, eventType, cameraChannel);
            }

            screenButton.setEnabled(false);
            searchPanelShown = false;
            Animation animation = AnimationUtils.loadAnimation(EventListActivity.this, R.anim.bottombar_slide_hide);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    maskingLayout.setVisibility(View.GONE);
                }
            });
            searchLayout.startAnimation(animation);
            searchLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Applies the channel wheel. The test currentItem + 1 > size - 1 holds only for the last
     * entry: with five names, item 4 gives 5 > 4 and searches all channels, while item 3 gives 4 >
     * 4, false, and is labelled CH4. In both cases cameraChannel takes the wheel index and the
     * current range is searched again.
     */
    private View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (channelWheel.getCurrentItem() + 1 > channelNames.size() - 1) {
                channelText.setText("ALL");
                cameraChannel = channelWheel.getCurrentItem();
                searchAllChannels(startTime, endTime, eventType);
            } else {
                channelText.setText("CH" + (channelWheel.getCurrentItem() + 1));
                cameraChannel = channelWheel.getCurrentItem();
                searchChannel(startTime, endTime, eventType, cameraChannel);
            }

            screenButton.setEnabled(false);
            searchPanelShown = false;
            Animation animation = AnimationUtils.loadAnimation(EventListActivity.this, R.anim.bottombar_slide_hide);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    maskingLayout.setVisibility(View.GONE);
                }
            });
            channelLayout.startAnimation(animation);
            channelLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Created with the activity on the main thread, so all list and footer changes run here.
     * Status messages carry no data, so only the list-event case reads it, and sessionChannel
     * reads 0 when the bundle lacks it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            int sessionChannel = bundle.getInt("sessionChannel");

            switch (msg.what) {
                // connected
                case 2:
                    // Only a connection on channel 0 re-enables searching. It clears every footer
                    // before the recent search adds the loading footer.
                    if (sessionChannel == 0) {
                        searchButton.setEnabled(true);
                        channelButton.setEnabled(true);
                        eventListView.removeFooterView(offlineFooter);
                        eventListView.removeFooterView(loadingFooter);
                        eventListView.removeFooterView(noResultFooter);
                        searchRecentEvents();
                    }
                    break;
                // connection lost or failed
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    // Acts only when no footer is shown; otherwise the list is left as it is. This
                    // keeps the offline footer from being added twice.
                    if (eventListView.getFooterViewsCount() == 0) {
                        eventList.clear();
                        timeTitleLayout.setVisibility(View.GONE);
                        eventListView.addFooterView(offlineFooter);
                        eventListView.setAdapter(adapter);
                        searchButton.setEnabled(false);
                        channelButton.setEnabled(false);
                    }
                    break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP: {

                    // Any response cancels the 10-second timeout before the storage and searching
                    // checks, so even a packet that is then ignored stops it.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }

                    if (storageType == StorageType.CLOUD) {
                        return;
                    }
                    Glog.E("toco", "IOTYPE_USER_IPCAM_LISTEVENT_RESP--*****");
                    // Drops packets shorter than the 12-byte header and packets that arrive after
                    // the search has ended.
                    if (data.length < 12 || searching == false)
                        break;
                    // Header byte 9 is the end flag and byte 10 is the number of entries in this
                    // packet; entries start at byte 12. The count is a signed byte, so a value
                    // above 127 reads as negative and adds nothing.
                    byte endflag = data[9];
                    byte event_num = data[10];
                    if (event_num > 0) {

                        // Entries are size bytes apart. The bounds check allows at least 10 bytes
                        // per entry so that the type and status reads at offsets 8 and 9 stay
                        // inside the array. With size 12 and a 36-byte packet, entries 0 and 1
                        // fit, ending at 24 and 36, and entry 2 stops the loop at 48.
                        int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
                        int entryLength = Math.max(size, 10);
                        for (int i = 0; i < event_num; i++) {
                            if (i * size + 12 + entryLength > data.length) {
                                break;
                            }
                            // Each entry holds an 8-byte STimeDay, then the event type byte, then
                            // the status byte.
                            byte[] temp = new byte[8];
                            System.arraycopy(data, i * size + 12, temp, 0, 8);
                            AVIOCTRLDEFs.STimeDay m_time = new AVIOCTRLDEFs.STimeDay(temp);
                            byte m_event_type = data[i * size + 12 + 8];
                            byte m_event_status = data[i * size + 12 + 9];
                            eventList.add(new EventInfo(m_event_type, m_time, m_event_status));

                        }
                        // Packets append to the list, so after each packet the whole list is
                        // sorted newest first and every first-of-day flag is recomputed from an
                        // empty marker, replacing the constructor's flags. Example: a row at 00:10
                        // with a row at 23:50 of the previous local day below it falls on two
                        // days, so both rows are marked.
                        EventTimeComparator ec = new EventTimeComparator();
                        lastDateText = "";
                        Collections.sort(eventList, ec);
                        for (EventInfo eventInfo : eventList) {
                            if (lastDateText.equals(formatDay(eventInfo.EventTime)) == false) {
                                eventInfo.theFirstDate = true;
                                lastDateText = formatDay(eventInfo.EventTime);
                            } else {
                                eventInfo.theFirstDate = false;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                    Glog.E("toco", "IOTYPE_USER_IPCAM_LISTEVENT_RESP---end:" + endflag);
                    // Only the end flag finishes the search. When there are several packets, each
                    // adds rows, and the loading footer stays until the last. An empty final list
                    // gets the no-result toast and footer.
                    if (endflag == 1) {
                        Glog.E("toco", "IOTYPE_USER_IPCAM_LISTEVENT_RESP---list.size():" + eventList.size());
                        searching = false;
                        eventListView.removeFooterView(loadingFooter);
                        eventListView.removeFooterView(noResultFooter);
                        if (eventList.size() == 0) {
                            Toast.makeText(EventListActivity.this, getText(R.string.tips_search_event_no_result), Toast.LENGTH_SHORT).show();
                            eventListView.addFooterView(noResultFooter);
                            timeTitleLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;

                // This path shows the no-result toast, removes the footers and clears searching,
                // so the search button and pull-to-refresh work again.
                case GET_EVENT_LIST_TIMEOUT: {
                    // Clears searching, so the 120-second runnable later finds nothing to do. The
                    // range title stays visible here, and no footer is added back.
                    Toast.makeText(EventListActivity.this, getText(R.string.tips_search_event_no_result), Toast.LENGTH_SHORT).show();
                    eventListView.removeFooterView(loadingFooter);
                    eventListView.removeFooterView(noResultFooter);
                    searching = false;
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Switching source clears the list and footers and gives the chosen button white text on the
     * selected background. Then it either searches the last 12 hours or shows the offline footer
     * with the range preset. Pressing the source that is already active does nothing. When the
     * cloud camera exists but is not connected, switching to cloud also disconnects, reconnects
     * and restarts it on channel 0.
     */
    private View.OnClickListener storageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnCloud:
                    if (storageType != StorageType.CLOUD) {
                        storageType = StorageType.CLOUD;

                        eventListView.removeFooterView(loadingFooter);
                        eventListView.removeFooterView(noResultFooter);
                        eventListView.removeFooterView(offlineFooter);
                        eventList.clear();
                        adapter.notifyDataSetChanged();

                        try {
                            sdCardButton.setTextColor((ColorStateList) ColorStateList.createFromXml(
                                    getResources(),
                                    getResources().getXml(R.drawable.txt_color_evt_mode)
                            ));
                            sdCardButton.setBackgroundResource(R.drawable.btn_selecttype);
                            cloudButton.setTextColor(0xFFFFFFFF);
                            cloudButton.setBackgroundResource(R.drawable.btn_selecttype_n);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (MultiViewActivity.CloudServer != null &&
                                MultiViewActivity.CloudServer.isChannelConnected(0)) {
                            searchRecentEvents();
                        } else {
                            eventListView.addFooterView(offlineFooter);
                            eventListView.setAdapter(adapter);
                            searchButton.setEnabled(false);
                            channelButton.setEnabled(false);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            calendar.add(Calendar.MINUTE, -720);
                            startTime = calendar.getTimeInMillis();
                            endTime = System.currentTimeMillis();
                            if (MultiViewActivity.CloudServer != null) {
                                MultiViewActivity.CloudServer.disconnect();
                                MultiViewActivity.CloudServer.connect(MultiViewActivity.CloudServer.getUID());
                                MultiViewActivity.CloudServer.start(0, "admin", MultiViewActivity.CloudServer.getPassword());
                            }
                        }
                    }
                    break;
                case R.id.btnSDCard:
                    if (storageType != StorageType.SDCARD) {
                        storageType = StorageType.SDCARD;

                        eventListView.removeFooterView(loadingFooter);
                        eventListView.removeFooterView(noResultFooter);
                        eventListView.removeFooterView(offlineFooter);
                        eventList.clear();
                        adapter.notifyDataSetChanged();

                        try {
                            cloudButton.setTextColor((ColorStateList) ColorStateList.createFromXml(
                                    getResources(),
                                    getResources().getXml(R.drawable.txt_color_evt_mode)
                            ));
                            cloudButton.setBackgroundResource(R.drawable.btn_selecttype);
                            sdCardButton.setTextColor(0xFFFFFFFF);
                            sdCardButton.setBackgroundResource(R.drawable.btn_selecttype_n);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (camera != null && camera.isChannelConnected(0)) {
                            searchRecentEvents();
                        } else {
                            eventListView.addFooterView(offlineFooter);
                            eventListView.setAdapter(adapter);
                            searchButton.setEnabled(false);
                            channelButton.setEnabled(false);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            calendar.add(Calendar.MINUTE, -720);
                            startTime = calendar.getTimeInMillis();
                            endTime = System.currentTimeMillis();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * One row of the list. Status values 0 to 2 are unread, read and no recording, and rows with
     * no recording cannot be opened. uuid is random for each row, so it tells row objects apart
     * but does not identify the recording.
     */
    public class EventInfo {
        private UUID uuid = UUID.randomUUID();
        public static final int EVENT_UNREADED = 0;
        public static final int EVENT_READED = 1;
        public static final int EVENT_NORECORD = 2;
        public int EventType;
        public long Time;
        public int EventStatus;
        public boolean theFirstDate;
        public AVIOCTRLDEFs.STimeDay EventTime;

        public EventInfo(int EventType, long Time, int EventStatus) {
            this.EventType = EventType;
            this.Time = Time;
            this.EventStatus = EventStatus;
        }

        /**
         * Sets a first-of-day flag against the activity's lastDateText and advances it. The
         * handler recomputes every flag after sorting each packet, so this flag only holds until
         * that pass.
         */
        public EventInfo(int EventType, AVIOCTRLDEFs.STimeDay EventTime, int EventStatus) {
            this.EventType = EventType;
            this.EventTime = EventTime;
            this.EventStatus = EventStatus;

            if (lastDateText.equals(formatDay(this.EventTime)) == false) {
                this.theFirstDate = true;
                lastDateText = formatDay(this.EventTime);
            } else {
                this.theFirstDate = false;
            }
        }

        public String getUUID() {
            return uuid.toString();
        }
    }

    /**
     * Reads eventList directly with no copy, so getCount follows the list at once and getView
     * needs notifyDataSetChanged after each change.
     */
    public class EventListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public EventListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return eventList.size();
        }

        @Override
        public Object getItem(int position) {
            return eventList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through a ViewHolder kept in the view's tag. The type label comes from
         * MultiViewActivity, and the time comes from formatDayTime, which needs EventTime; rows
         * built from responses always have it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EventInfo eventInfo = (EventInfo) getItem(position);

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.camera_event_list2, null);
                holder = new ViewHolder();
     
                holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
                holder.typeView = (TextView) convertView.findViewById(R.id.tvType);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
              
                holder.typeView.setText(MultiViewActivity.getEventType(EventListActivity.this, eventInfo.EventType, false));
                holder.timeView.setText(formatDayTime(eventInfo.EventTime));
            }

            return convertView;
        }

        /**
         * An empty list disables every position. Otherwise BaseAdapter's default applies.
         */
        @Override
        public boolean isEnabled(int position) {
            if (eventList.size() == 0) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }

        private final class ViewHolder {
            public TextView timeView;
            public TextView typeView;
        }
    }

    /**
     * Orders events newest first by STimeDay milliseconds. Equal times compare as 0, and because
     * Collections.sort is stable, such rows keep their earlier relative order.
     */
    class EventTimeComparator implements Comparator {
        public int compareByTimeDesc(EventInfo x, EventInfo y) {
            return x.EventTime.getTimeInMillis() > y.EventTime.getTimeInMillis() ? -1 : x.EventTime.getTimeInMillis() < y.EventTime.getTimeInMillis() ? 1 : 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTimeDesc((EventInfo) lhs, (EventInfo) rhs);
        }
    }

    /**
     * Five fixed labels in the order that searchClickListener's switch expects. The field
     * initializer reads string resources, so the adapter is created in onCreate, once the activity
     * has them.
     */
    private class SearchRangeWheelAdapter extends AbstractWheelTextAdapter {
        private String[] rangeLabels = new String[]{
                getText(R.string.tips_search_within_an_hour).toString(),
                getText(R.string.tips_search_within_half_a_day).toString(),
                getText(R.string.tips_search_within_a_day).toString(),
                getText(R.string.tips_search_within_a_week).toString(),
                getText(R.string.tips_search_custom).toString()
        };

        protected SearchRangeWheelAdapter(Context context) {
            super(context, R.layout.wheel_view_adapter, 0);
            setItemTextResource(R.id.txt_wheel_item);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return this.rangeLabels[index];
        }

        @Override
        public int getItemsCount() {
            return this.rangeLabels.length;
        }
    }

    /**
     * Reads channelNames on every call, so changes to that list show after notifyDataChangedEvent.
     * Its last entry is treated as all channels.
     */
    private class ChannelWheelAdapter extends AbstractWheelTextAdapter {
        protected ChannelWheelAdapter(Context context) {
            super(context, R.layout.wheel_view_adapter, 0);
            setItemTextResource(R.id.txt_wheel_item);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return channelNames.get(index);
        }

        @Override
        public int getItemsCount() {
            return channelNames.size();
        }
    }

}
