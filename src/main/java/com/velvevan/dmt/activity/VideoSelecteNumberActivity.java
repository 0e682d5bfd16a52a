/*
 * Fetches the rooms attached to a door device and lets the user pick one to video-call. onCreate
 * shows a loading dialog and requests rooms for the "deviceid" intent extra. The response JSON
 * array is sorted by floor on the UI thread, then showFloors builds labels for bands of three
 * floors and showRooms builds one room list per band in the same order. Selecting a floor label
 * swaps the room list to the band at the same index, and clicking a room opens
 * VideoDialOutActivity with that RoomEntity unless it belongs to the signed-in user.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velvevan.dmt.R;
import com.velvevan.dmt.adapter.NumberAdapter;
import com.velvevan.dmt.adapter.RoomListAdapter;
import com.velvevan.dmt.entities.RoomEntity;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.DividerItemDecoration;
import com.velvevan.dmt.view.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSelecteNumberActivity extends BaseActivity {
    String TAG = "\u9009\u62e9\u623f\u53f7\u9875\u9762\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605";
    private AppTitle titleBar;
    private RecyclerView floorRecyclerView;
    private RecyclerView roomRecyclerView;

    /**
     * Shared, floor-sorted array read by showFloors and showRooms, which both take its last
     * element as the highest floor.
     */
    private JSONArray roomsJson;
    /**
     * Entry i holds the rooms on floors 3i+1 to 3i+3; its index matches the floor label at the
     * same position.
     */
    private ArrayList<List<RoomEntity>> roomGroups;  //封装房间实体类
    private NumberAdapter floorAdapter;
    private RoomListAdapter roomAdapter;
    private String deviceId;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_selecte_number);
        // If the extra is missing, loadRooms sends nothing and the dialog stays shown until
        // onDestroy.
        deviceId = getIntent().getStringExtra("deviceid");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initViews();
        initTitle();
        loadRooms();
    }
    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.video_selecte_number_at);
        floorRecyclerView = (RecyclerView) findViewById(R.id.video_selecte_number_rv1);
        roomRecyclerView = (RecyclerView) findViewById(R.id.video_selecte_number_rv2);
    }

    public void initTitle() {
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.select_roomnumber);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });
    }

    private void loadRooms() {
        if (deviceId != null) {
            Map<String, String> params = new HashMap<>();
            params.put("deviceid", deviceId);
            ApiHelper.apiClient.getRoomsByDevice(ApiHelper.encodeParams(params), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    // The body must parse as a JSON array; a parse error or an empty array leaves
                    // the screen blank, with any exception only printed.
                    String body = ApiHelper.readResponse(response);
                    try {
                        roomsJson = new JSONArray(body);
                        if (roomsJson.length() > 0) {
                            // 排序
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Bubble sort ascending by floornumber parsed as an int, so
                                    // "10" sorts after "9"; e.g. floors 5, 2, 9 end as 2, 5, 9.
                                    // Equal floors are never swapped, keeping their order.
                                    for (int i = 0; i < roomsJson.length(); i++) {
                                        for (int j = roomsJson.length() - 1; j > i; j--) {
                                            try {
                                                JSONObject json1 = roomsJson.getJSONObject(j);
                                                JSONObject json2 = roomsJson.getJSONObject(j - 1);
                                                int floornumber1 = Integer.parseInt(json1.getString("floornumber"));
                                                int floornumber2 = Integer.parseInt(json2.getString("floornumber"));
                                                if (floornumber1 < floornumber2) {
                                                    roomsJson.put(j, json2);
                                                    roomsJson.put(j - 1, json1);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    Log.i("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605", "\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u6392\u5e8frun: "+roomsJson);
                                    // showFloors runs before showRooms in the same runnable, so
                                    // roomAdapter exists before any floor selection can reach it.
                                    showFloors();
                                    showRooms();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showRooms() {
        try {
            // Valid as the top floor only because the array was sorted ascending just before.
            int maxFloor = Integer.parseInt(roomsJson.getJSONObject(roomsJson.length() - 1).getString("floornumber"));
            // 计算一共分几组
            int groupCount = maxFloor / 3;
            // Rounds up: maxFloor 7 gives 7 / 3 = 2 with remainder 1, so 3 groups.
            if (maxFloor % 3 != 0) {
                groupCount++;
            }
            roomGroups = new ArrayList<>();
            for (int i = 0; i < groupCount; i++) {
                List<RoomEntity> rooms = new ArrayList<>();
                // Every group scans the whole array, so rooms inside a group keep the sorted
                // order.
                for (int j = 0; j < roomsJson.length(); j++) {
                    RoomEntity roomEntity = new RoomEntity();
                    JSONObject roomJson = roomsJson.getJSONObject(j);
                    int floor = Integer.parseInt(roomJson.getString("floornumber"));
                    // Band i covers (3i, 3i+3]; for i = 1 floors 4, 5 and 6 match, and a floor of
                    // 0 or below matches no band.
                    if (i * 3 < floor && floor <= i * 3 + 3) {    //因为第0层空着，所以避开第0层，从1开始排序；
                        // getString throws when a key is absent, which abandons the whole list
                        // through the outer catch.
                        String title = roomJson.getString("title");
                        String floornumber = roomJson.getString("floornumber");
                        String roomnumber = roomJson.getString("roomnumber");
                        String userid = roomJson.getString("userid");
                        String wuyeid = roomJson.getString("wuyeid");
                        String keyid = roomJson.getString("keyid");
                        String state = roomJson.getString("state");
                        roomEntity.setTitle(title);
                        roomEntity.setFloornumber(floornumber);
                        roomEntity.setRoomnumber(roomnumber);
                        roomEntity.setUserid(userid);
                        roomEntity.setWuyeid(wuyeid);
                        roomEntity.setKeyid(keyid);
                        // The device id comes from the intent, not from the room JSON.
                        roomEntity.setDeviceid(deviceId);
                        roomEntity.setState(state);
                        rooms.add(roomEntity);
                    }
                }
                roomGroups.add(rooms);   //在添加list进之前把roomEntity经过赋值设置
            }
            LinearLayoutManager roomLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            roomRecyclerView.setLayoutManager(roomLayoutManager);

            roomRecyclerView.addItemDecoration(new DividerItemDecoration(this));
            // The first band is shown at start; if no group was built (top floor 0 or below),
            // get(0) throws and the outer catch leaves no room list.
            roomAdapter = new RoomListAdapter(this, roomGroups.get(0));
            roomRecyclerView.setAdapter(roomAdapter);
            setRoomAdapterListener(roomAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRoomAdapterListener(RoomListAdapter roomAdapter) {
        roomAdapter.setListener(new RoomListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, RoomEntity roomEntity) {
                // Compares the room's owner with the signed-in user's id from the session.
                if (roomEntity.getUserid().equals(UserSession.getUserId(VideoSelecteNumberActivity.this))){
                    Toast.makeText(VideoSelecteNumberActivity.this, "您不能呼叫自己", Toast.LENGTH_SHORT).show();
                }else {
                    // The keyid and wuyeid of the chosen room are copied onto the DMTService
                    // instance before the call screen opens.
                    DMTService.getInstance().keyIdCopy = roomEntity.getKeyid();
                    DMTService.getInstance().wuyeId = roomEntity.getWuyeid();
                    // 跳转到视频通话界面，通知被呼叫端。
                    Intent intent = new Intent();
                    intent.setClass(VideoSelecteNumberActivity.this, VideoDialOutActivity.class);
                    // Passed as a Serializable extra under the key that VideoDialOutActivity reads
                    // in onCreate.
                    intent.putExtra("SelecteRoomNumEntity", roomEntity);
                    startActivity(intent);
                }
            }
        });
    }

    private void showFloors() {
        try {
            // Plain integer division here; a partial top band is added after the loop.
            int maxFloor = Integer.parseInt(roomsJson.getJSONObject(roomsJson.length() - 1).getString("floornumber"));
            int groupCount = maxFloor / 3;
            List<String> listFloors = new ArrayList<>();
            StringBuffer appendBuffer = new StringBuffer();
            // One label per full band: maxFloor 7 gives "1-3层" and "4-6层".
            for (int i = 0; i < groupCount; i++) {
                appendBuffer.setLength(0);
                appendBuffer.append(i * 3 + 1)
                        .append("-")
                        .append(i * 3 + 3)
                        .append("层");
                listFloors.add(appendBuffer.toString());
            }
            // Partial top band: maxFloor 7 gives groupCount 2 and the label "7-7层", maxFloor 8
            // gives "7-8层", keeping the label count equal to the number of room groups.
            if (maxFloor > 3 && maxFloor % 3 != 0) {
                appendBuffer.setLength(0);
                appendBuffer.append(groupCount * 3 + 1)
                        .append("-")
                        .append(maxFloor % 3 + groupCount * 3)
                        .append("层");
                listFloors.add(listFloors.size(), appendBuffer.toString());
            } else if (maxFloor > 0 && maxFloor < 3) {
                appendBuffer.setLength(0);
                appendBuffer.append(1)
                        .append("-")
                        .append(maxFloor)
                        .append("层");
                listFloors.add(listFloors.size(), appendBuffer.toString());
            }
            LinearLayoutManager floorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            floorRecyclerView.setLayoutManager(floorLayoutManager);
            floorAdapter = new NumberAdapter(this, listFloors);
            floorRecyclerView.setAdapter(floorAdapter);
            setFloorAdapterListener(floorAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFloorAdapterListener(NumberAdapter floorAdapter) {
        floorAdapter.setListener(new NumberAdapter.OnItemFocusListener() {
            @Override
            public void onItemSelected(View v, int pos) {
                // The label position is used directly as the roomGroups index, which relies on
                // both lists having the same length and order.
                roomAdapter.updateRooms(roomGroups.get(pos));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here as well, since a request that never finished would
        // otherwise leave it shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        AppManager.getInstance().removeActivity(this);
    }
}
