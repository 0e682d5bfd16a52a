/*
 * Shows the user's attendance for a month and lets the user punch in over Bluetooth. onCreate runs
 * loadAttendance once; its response fills records and deviceAddresses, seeds currentTime with the
 * server clock and starts ClockTicker, which advances that clock and signals handler to redraw it.
 * Picking a date in another month calls loadMonthData, which rebuilds dayColors and dayInfoMap on
 * the network thread and then refreshes the selected day on the UI thread. Tapping the time card
 * starts a scan whose results reach handler; a device whose id is in deviceAddresses triggers
 * punchCard, and a successful punch reloads the month.
 */
package com.velvevan.dmt.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.bluelock.object.LEDevice;
import com.velvevan.dmt.R;
import com.velvevan.dmt.ble.BleDevice;
import com.velvevan.dmt.ble.BleConnector;
import com.velvevan.dmt.util.BlueLockCallback;
import com.velvevan.dmt.util.TimeUtils;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.JsonUtils;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.entities.StringHolderEntity;
import com.velvevan.dmt.entities.ContactEntity;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.LoadingDialog;
import com.velvevan.dmt.view.calender.callback.DateClickListener;
import com.velvevan.dmt.view.calender.calendar.MonthCalendar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity {

  private AppTitle appTitle;
  private MonthCalendar monthCalendar;
  private TextView officeTimeText;
  private TextView officeTimeTypeText;
  private LinearLayout officeTimeLayout;
  private TextView closingTimeText;
  private TextView closingTimeTypeText;
  private LinearLayout closingTimeLayout;
  private TextView timeCardLayoutText;
  private TextView timeCardHour;
  private TextView timeCardColon;
  private TextView timeCardMinute;
  private LoadingDialog loadingDialog;
  private LinearLayout timeCardLayout;
  /**
   * Set only by onDateClick and null until the first date tap; loadMonthData's UI step looks it
   * up, and a null key simply finds no entry and hides the day rows.
   */
  private String selectedDate;


  /**
   * Server time in milliseconds, taken from the attendance response's "data" and raised by 500 on
   * each ClockTicker tick; it is written on the ticker thread and read on the UI thread.
   */
  private long currentTime;
  /**
   * What-code for clock ticks; it must differ from 67, 68 and 70, which handler uses for scan
   * results.
   */
  private final int timerMessage = 110;
  /**
   * One entry per element of doordakalist, then promainuserdakalist; only index 0 chooses the
   * scanner and supplies the punch parameters.
   */
  private List<StringHolderEntity> records = new ArrayList<>();
  /**
   * Every deviceid from both lists; a scanned device is acted on only when its id appears here.
   */
  private List<String> deviceAddresses = new ArrayList<>();
  /**
   * Cleared on each time-card tap, set when a matching device is seen, and read by message 68 to
   * decide whether to show the not-found toast.
   */
  private boolean deviceFound;

  /**
   * Holds the "yyyy-MM" prefix of the last picked date; it starts empty, so the first date tap
   * always triggers a month load.
   */
  private String currentMonth = "";

  /**
   * Day string to colour int, handed to setPointMap; null until a month load succeeds.
   */
  Map<String, Integer> dayColors;
  /**
   * Keyed by the day from TimeUtils.formatDateFromString but looked up with LocalDate.toString(),
   * so a lookup hits only when both give the same text.
   */
  Map<String, ContactEntity> dayInfoMap;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_calendar);

    initViews();
    initListeners();

    // Runs after initViews because its callbacks write to the views found there.
    loadAttendance();
  }

  public void initViews() {

    appTitle = (AppTitle) findViewById(R.id.calender_at);
    monthCalendar = (MonthCalendar) findViewById(R.id.calender_month);
    officeTimeText = (TextView) findViewById(R.id.calender_officetime);
    officeTimeTypeText = (TextView) findViewById(R.id.calender_officetime_type);
    officeTimeLayout = (LinearLayout) findViewById(R.id.calender_officetime_llt);
    closingTimeText = (TextView) findViewById(R.id.calender_closingtime);
    closingTimeTypeText = (TextView) findViewById(R.id.calender_closingtime_type);
    closingTimeLayout = (LinearLayout) findViewById(R.id.calender_closingtime_llt);

    timeCardHour = (TextView) findViewById(R.id.calender_time_card_time);
    timeCardColon = (TextView) findViewById(R.id.calender_time_card_time2);
    timeCardMinute = (TextView) findViewById(R.id.calender_time_card_time3);
    timeCardLayoutText = (TextView) findViewById(R.id.calender_time_card_type);
    timeCardLayout = (LinearLayout) findViewById(R.id.calender_time_card_llt);

    // Taps reach this activity's onClick; the card stays hidden until the attendance response
    // arrives.
    timeCardLayout.setOnClickListener(this);
    timeCardLayout.setVisibility(View.INVISIBLE);
  }

  public void initListeners() {
    appTitle.setVisibilities(true, true, false, false);
    appTitle.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
      @Override
      public void onLeftButtonClick(View v) {
        finish();
      }
    });

    monthCalendar.setOnMonthCalendarChangedListener(new DateClickListener() {
      @Override
      public void onDateClick(DateTime date) {
        String day = date.toLocalDate().toString();
        selectedDate = day;
        appTitle.setCentreTextS(day);

        // LocalDate.toString() gives "yyyy-MM-dd", so the first seven characters are the year and
        // month.
        String yearMonth = day.substring(0, 7);
        if (!currentMonth.equals(yearMonth)) {
          currentMonth = yearMonth;
          // The month load is asynchronous, so on the first tap in a new month the lines below
          // still see the previous month's map; the load's UI step reapplies selectedDate when it
          // finishes.
          loadMonthData(currentMonth);
        }

        // Null before any month load succeeds, so the day rows keep their current state.
        if (dayInfoMap != null) {
          ContactEntity contactEntity = dayInfoMap.get(day);
          updateDayInfo(contactEntity);
        }

        // Called after updateDayInfo, which hides the card for a day without data; this call can
        // show it again when the day is today.
        updateTimeCardButton(day);
      }
    });
  }

  /**
   * Shows the card only for the day equal to today's date on the server clock. While dayInfoMap is
   * null the label is left unchanged; otherwise an entry for today means the clock-out label and
   * no entry the clock-in label. Before the attendance response, currentTime is 0, so the
   * comparison uses the date of millisecond 0.
   */
  private void updateTimeCardButton(String day) {

    if (TimeUtils.formatDate(currentTime).equals(day)) {
      if (dayInfoMap != null) {
        ContactEntity contactEntity = dayInfoMap.get(day);
        if (contactEntity != null) {
          timeCardLayoutText.setText("下班打卡");
        } else {
          timeCardLayoutText.setText("上班打卡");
        }

      }
      timeCardLayout.setVisibility(View.VISIBLE);
    } else {
      timeCardLayout.setVisibility(View.INVISIBLE);
    }

  }

  /**
   * A null entry hides both time rows and the card; otherwise fills the scheduled times and
   * colours each punch status.
   */
  private void updateDayInfo(ContactEntity contactEntity) {
    if (contactEntity == null) {
      officeTimeLayout.setVisibility(View.INVISIBLE);
      closingTimeLayout.setVisibility(View.INVISIBLE);
      timeCardLayout.setVisibility(View.INVISIBLE);
    } else {
      officeTimeLayout.setVisibility(View.VISIBLE);
      closingTimeLayout.setVisibility(View.VISIBLE);
      officeTimeText.setText(contactEntity.getOfficeTime());
      closingTimeText.setText(contactEntity.getClosingTime());

      String mc_status = contactEntity.getOfficeStatus();
      String sbsj = contactEntity.getOfficePunch();
      String xc_status = contactEntity.getClosingStatus();
      String xbsj = contactEntity.getClosingPunch();

      // Any value other than "0" shows the orange late text, including the "1" that loadMonthData
      // stores when there is no first punch.
      if ("0".equals(mc_status)) {
        officeTimeTypeText.setText("正常打卡" + "(" + sbsj + ")");
        officeTimeTypeText.setTextColor(getResources().getColor(R.color.textcolor_gray24));
      } else {
        officeTimeTypeText.setText("迟到打卡" + "(" + sbsj + ")");
        officeTimeTypeText.setTextColor(getResources().getColor(R.color.textOrbtbg_orange));
      }

      // Here "1" is the normal case; loadMonthData stores "0" with the literal xbsj placeholder
      // when no last punch exists, and that placeholder is shown on its own.
      if ("1".equals(xc_status)) {
        closingTimeTypeText.setText("正常打卡" + "(" + xbsj + ")");
        closingTimeTypeText.setTextColor(getResources().getColor(R.color.textcolor_gray24));
      } else {
        if ("未打卡".equals(xbsj)) {
          closingTimeTypeText.setText("未打卡");
        } else {
          closingTimeTypeText.setText("早退打卡" + "(" + xbsj + ")");
        }
        closingTimeTypeText.setTextColor(getResources().getColor(R.color.textOrbtbg_orange));
      }
    }

  }

  /**
   * Checks run in order: Bluetooth must be on, the attendance load must have produced a record,
   * and only then does the scan start.
   */
  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.calender_time_card_llt:
        // getDefaultAdapter returns null on a device without Bluetooth, which the same check
        // covers.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
          Toast.makeText(this, "该功能需要打开蓝牙", Toast.LENGTH_SHORT).show();
          return;
        }
        // With no entries from the attendance load there is no clock-in door to scan for.
        if (records.isEmpty()) {
          Toast.makeText(this, "未扫描到打卡设备", Toast.LENGTH_SHORT).show();
          return;
        }
        // Reuses the dialog made by loadAttendance when there is one.
        if (loadingDialog == null) {
          loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        deviceFound = false;
        // Only the first record's deviceid picks the scanner, and only its ids are sent by
        // punchCard.
        final String deviceId = records.get(0).getDeviceId();
        // The scan starts on the service's pool thread; results come back as messages to handler,
        // which was created on the main thread.
        DMTService.getThreadPool().execute(new Runnable() {
          @Override
          public void run() {
            // The handler's case 70 expects a BleDevice and stops the RongClient scan, while case
            // 67 expects an LEDevice and stops the BleManager scan, so each branch pairs with its
            // own message code.
            if (deviceId.contains("MT1")) {
              BleConnector.setHandler(handler);
              DMTService.getInstance().getRongClient().startScan(3000);
            } else {
              BlueLockCallback.setHandler(handler);
              DMTService.getInstance().getBleManager().startScan(3000);
            }
          }
        });

        break;
    }
  }

  /**
   * Sends only the user id. Both callbacks switch to the UI thread; on failure the card is hidden
   * and both times show placeholders.
   */
  private void loadAttendance() {

    loadingDialog = new LoadingDialog(this);
    loadingDialog.show();

    final Map<String, String> params = new HashMap<>();
    params.put("userid", UserSession.getUserId(this));

    ApiHelper.apiClient.getAttendance(ApiHelper.encodeParams(params), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
            timeCardLayout.setVisibility(View.INVISIBLE);
            officeTimeText.setText("-- : --");
            closingTimeText.setText("-- : --");
          }
        });
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // The body is read on the OkHttp thread, before switching to the UI thread.
        final String rs = ApiHelper.readResponse(response);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
            try {
              // The card becomes visible before parsing, so it shows even when code is not "ok".
              timeCardLayout.setVisibility(View.VISIBLE);
              JSONObject jo = new JSONObject(rs);
              String code = JsonUtils.getString(jo, "code");
              if ("ok".equals(code)) {
                String data = JsonUtils.getString(jo, "data");
                JSONObject attr = JsonUtils.getJsonObject(jo, "attr");
                JSONArray doorArray = JsonUtils.getJsonArray(attr, "doordakalist");
                JSONArray proArray = JsonUtils.getJsonArray(attr, "promainuserdakalist");
                String officetime = "-- : --";
                String closingtime = "-- : --";
                // Each door entry overwrites officetime and closingtime, so the last entry's times
                // are shown; with no entries the placeholders are passed to formatTime.
                if (doorArray != null) {
                  for (int i=0; i<doorArray.length(); i++) {
                    StringHolderEntity record = new StringHolderEntity();
                    JSONObject dataObject = doorArray.getJSONObject(i);
                    String dakaid = JsonUtils.getString(dataObject, "id");
                    String wuyeid_daka = JsonUtils.getString(dataObject, "wuyeid_daka");
                    String keyid_id = JsonUtils.getString(dataObject, "keyid_daka");
                    String deviceid = JsonUtils.getString(dataObject, "deviceid");
                    officetime = JsonUtils.getString(dataObject, "shangban_time");
                    closingtime = JsonUtils.getString(dataObject, "xiaban_time");

                    record.setDakaId(dakaid);
                    record.setWuyeId(wuyeid_daka);
                    record.setKeyId(keyid_id);
                    record.setDeviceId(deviceid);

                    deviceAddresses.add(deviceid);
                    records.add(record);
                  }
                }

                // These entries add records and device ids but carry no scheduled times.
                if (proArray != null) {
                  for (int i=0; i<proArray.length(); i++) {
                    StringHolderEntity record = new StringHolderEntity();
                    JSONObject dataObject = proArray.getJSONObject(i);
                    String dakaid = JsonUtils.getString(dataObject, "id");
                    String wuyeid_daka = JsonUtils.getString(dataObject, "wuyeid_daka");
                    String keyid_id = JsonUtils.getString(dataObject, "keyid_daka");
                    String deviceid = JsonUtils.getString(dataObject, "deviceid");
                    record.setDakaId(dakaid);
                    record.setWuyeId(wuyeid_daka);
                    record.setKeyId(keyid_id);
                    record.setDeviceId(deviceid);

                    deviceAddresses.add(deviceid);

                    records.add(record);
                  }
                }

                // A non-numeric "data" throws here and is caught below; the records already added
                // stay, but the clock is not started.
                currentTime = Long.parseLong(data);
                officeTimeText.setText(TimeUtils.formatTime(officetime));
                closingTimeText.setText(TimeUtils.formatTime(closingtime));

                // Needs a colon in the formatted time; without one, array[1] throws and the catch
                // below skips starting the ticker.
                String[] array = TimeUtils.formatTime(data).split(":");
                timeCardHour.setText(array[0]);
                timeCardColon.setText(":");
                timeCardMinute.setText(array[1]);

                // loadAttendance is called only from onCreate, so one ticker thread runs per
                // activity.
                Thread clockTask = new Thread(new ClockTicker());
                clockTask.start();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        });
      }
    });

  }

  /**
   * Runs on the main thread, so it may touch views and show toasts directly.
   */
  @SuppressLint("HandlerLeak")
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case timerMessage:
          // Blink the colon once per tick
          if (timeCardColon.getVisibility() == View.INVISIBLE) {
            timeCardColon.setVisibility(View.VISIBLE);
          } else {
            timeCardColon.setVisibility(View.INVISIBLE);
          }

          // Redraws from the advanced currentTime, so the minutes change without a server call.
          String[] array = TimeUtils.formatTime(String.valueOf(currentTime)).split(":");
          timeCardHour.setText(array[0]);
          timeCardColon.setText(":");
          timeCardMinute.setText(array[1]);

          break;
        case 70: {
          BleDevice device = (BleDevice) msg.obj;
          // Devices not in deviceAddresses are ignored, and the scan keeps going.
          if (deviceAddresses.contains(device.getDeviceId())) {
            DMTService.getInstance().getRongClient().stopScan();
            deviceFound = true;
            // The loading dialog stays up; punchCard's callbacks dismiss it.
            punchCard();
          }
        }
        break;
        case 67: {
          LEDevice device = (LEDevice) msg.obj;
          if (deviceAddresses.contains(device.getDeviceId())) {
            DMTService.getInstance().getBleManager().stopScan();
            deviceFound = true;
            punchCard();
          }
        }
        break;
        // Always dismisses the dialog, and shows the not-found toast only if no matching device
        // was seen.
        case 68:

          if (loadingDialog != null) {
            loadingDialog.dismiss();
          }

          if (!deviceFound) {
            Toast.makeText(CalendarActivity.this, "未扫描到打卡设备", Toast.LENGTH_SHORT).show();
          }
          break;
      }
    }
  };

  /**
   * Volatile, so the ticker thread sees the write made in onDestroy.
   */
  private volatile boolean timerRunning = true;

  /** Advances the server clock locally every half second until the activity is destroyed. */
  class ClockTicker implements Runnable {

    @Override
    public void run() {
      try {
        // Each pass sleeps first and then adds 500 ms, so the shown clock moves in half-second
        // steps.
        while (timerRunning) {
          Thread.sleep(500);
          currentTime += 500;
          handler.sendEmptyMessage(timerMessage);
        }
      } catch (Exception e) {
        // An interrupt during sleep ends the loop through this catch.
        e.printStackTrace();
      }
    }
  }

  /**
   * Sends the first record's dakaid, keyid and wuyeid with the user id. Failure, or a reply whose
   * code is not "ok", only dismisses the dialog; success reloads currentMonth so the new punch
   * shows in the calendar.
   */
  private void punchCard() {

    final Map<String, String> params = new HashMap<>();
    params.put("userid", UserSession.getUserId(this));
    params.put("dakaid", records.get(0).getDakaId());
    params.put("keyid", records.get(0).getKeyId());
    params.put("wuyeid", records.get(0).getWuyeId());

    ApiHelper.apiClient.punchCard(ApiHelper.encodeParams(params), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
          }
        });
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        final String rs = ApiHelper.readResponse(response);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
            try {
              JSONObject jo = new JSONObject(rs);
              String code = JsonUtils.getString(jo, "code");
              if ("ok".equals(code)) {
                loadMonthData(currentMonth);
                Toast.makeText(CalendarActivity.this, "打卡成功", Toast.LENGTH_SHORT).show();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
    });
  }

  /**
   * Expects month as "yyyy-MM". Parsing and map writes happen on the OkHttp thread; only view
   * updates move to the UI thread. On failure both maps keep their previous contents.
   */
  private void loadMonthData(String date) {
    final Map<String, String> params = new HashMap<>();
    params.put("userid", UserSession.getUserId(this));
    params.put("month", date);

    ApiHelper.apiClient.getMonthAttendance(ApiHelper.encodeParams(params), new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {

      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String rs = ApiHelper.readResponse(response);

        try {
          JSONObject jo = new JSONObject(rs);
          String code = JsonUtils.getString(jo, "code");
          if ("ok".equals(code)) {
            // The maps are reused and cleared rather than replaced, so the field references handed
            // out earlier remain the same objects.
            if (dayColors == null) {
              dayColors = new HashMap<>();
            } else {
              dayColors.clear();
            }

            if (dayInfoMap == null) {
              dayInfoMap = new HashMap<>();
            } else {
              dayInfoMap.clear();
            }

            JSONArray data = JsonUtils.getJsonArray(jo, "data");
            for (int i = 0; i < data.length(); i++) {
              JSONObject object = data.getJSONObject(i);
              String _officetime = JsonUtils.getString(object, "shangban_time");
              String _startCC = JsonUtils.getString(object, "first_daka_time");
              String _closingtime = JsonUtils.getString(object, "xiaban_time");
              String _endCC = JsonUtils.getString(object, "last_daka_time");
              String _day = JsonUtils.getString(object, "daka_time");
              String officetime = TimeUtils.formatTime(_officetime);
              String startCC = TimeUtils.formatTime(_startCC);
              String closingtime = TimeUtils.formatTime(_closingtime);
              String day = TimeUtils.formatDateFromString(_day);
              // Defaults describe a day without punches; the empty-string branches below assign
              // the same values again.
              String mc_status = "1";
              String sbsj = startCC;
              String xc_status = "0";
              String xbsj = "未打卡";
              // isSameDay calls Long.parseLong, which throws on an empty string, so empty punch
              // times never reach it.
              if (_startCC.isEmpty()) {
                mc_status = "1";
              } else {
                mc_status  = isSameDay(_startCC, _officetime);
              }

              if (_endCC.isEmpty()) {
                xc_status = "0";
              } else {
                xbsj = TimeUtils.formatTime(_endCC);
                xc_status = isSameDay(_endCC, _closingtime);
              }
              // Orange only when mc_status is "0" and xc_status is "1". A day with no punches
              // keeps mc_status "1", so it is grey.
              if (!"1".equals(mc_status) && !"0".equals(xc_status)) {
                dayColors.put(day, getResources().getColor(R.color.textOrbtbg_orange));
              } else {
                dayColors.put(day, getResources().getColor(R.color.bt_normal_gray));
              }

              // ContactEntity is only a holder here. updateDayInfo reads these same fields back.
              ContactEntity contactEntity = new ContactEntity();
              contactEntity.setOfficeTime(officetime);
              contactEntity.setOfficePunch(sbsj);
              contactEntity.setOfficeStatus(mc_status);
              contactEntity.setClosingTime(closingtime);
              contactEntity.setClosingPunch(xbsj);
              contactEntity.setClosingStatus(xc_status);
              contactEntity.setDay(day);
              dayInfoMap.put(day, contactEntity);
            }

            // Applies the new maps and redraws the selected day, including the card state.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                monthCalendar.setPointMap(dayColors);
                ContactEntity contactEntity = dayInfoMap.get(selectedDate);
                updateDayInfo(contactEntity);
                updateTimeCardButton(selectedDate);
              }
            });
          }
        } catch (JSONException | NumberFormatException e) {
          e.printStackTrace();
        }
      }
    });

  }

  /**
   * Returns "1" when moving punchTime back by scheduledTime plus the fixed 28,800,000 ms offset
   * leaves its day of month unchanged, else "0". If punchTime is 10:00 local and the two subtracted
   * amounts total 11 hours, the result falls on the previous day and gives "0". Only getDate() is
   * compared, in the device's default time zone, so month and year are ignored. Both arguments must
   * be decimal millisecond strings, because Long.parseLong throws on anything else.
   */
  private String isSameDay(String punchTime, String scheduledTime) {

    String result = "";
    long mcsj = Long.parseLong(punchTime);
    // 8-hour time zone offset in milliseconds
    int tzsj = 28800000;
    // The int offset widens to long in the subtraction. Example: punch 50,000,000 and scheduled
    // 10,000,000 give 50,000,000 − 10,000,000 − 28,800,000 = 11,200,000.
    long mcsj2 = mcsj - Long.parseLong(scheduledTime) -tzsj;

    Date mcsj2date = new Date(mcsj2);
    Date mcsjdata = new Date(mcsj);

    if (mcsj2date.getDate() == mcsjdata.getDate()) {
      result = "1";
    } else {
      result = "0";
    }

    return result;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    timerRunning = false;
  }
}
