/*
 * Shows the users who share one key, taken from the serialized KeyInfo extra "keyDetails", and
 * lets the current user add a user, delete a user or switch a user's key state. onCreate reads
 * keyInfo and creates the loading dialog, then calls setupRecyclerView and setupTitle. setupTitle
 * ends by calling loadKeyList, which fetches the list and rebuilds userList and a fresh adapter
 * each time. The swipe-delete handler, the add dialog and the toggle listener all index userList
 * by adapter position and call loadKeyList again after a server change, so userList must stay in
 * the same order as the adapter's rows. Network callbacks arrive off the UI thread and switch back
 * through runOnUiThread before touching views.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velvevan.dmt.R;
import com.velvevan.dmt.adapter.KeyDetailsAdapter;
import com.velvevan.dmt.entities.KeyEntity;
import com.velvevan.dmt.entities.KeyInfo;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.view.AddKeyDialog;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.LoadingDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//钥匙详情-钥匙用户列表
public class KeyDetailsActivity extends BaseActivity {
    /**
     * Assigned in setupRecyclerView rather than setupTitle, so setupTitle must run after
     * setupRecyclerView or it would dereference null.
     */
    private AppTitle appTitle;
    private SwipeMenuRecyclerView recyclerView;
    private AddKeyDialog addKeyDialog;
    private LoadingDialog loadingDialog;
    /**
     * Supplies keyid and roomnumber for the list query, and also wuyeid and floornumber when a
     * user is added; loadKeyList dereferences it, so the extra must be present.
     */
    private KeyInfo keyInfo;
    /**
     * Null until the first list response is parsed, then replaced as a whole on every load, with
     * the session user's own row at index 0.
     */
    private List<KeyEntity> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy so AppManager only tracks this screen while it
        // exists.
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_key_details);

        Intent intent = getIntent();
        keyInfo = (KeyInfo) intent.getSerializableExtra("keyDetails");

        // Created before the setup calls because loadKeyList, reached from setupTitle, shows it.
        loadingDialog = new LoadingDialog(this);

        // Order matters: setupRecyclerView assigns appTitle, which setupTitle uses straight away.
        setupRecyclerView();
        setupTitle();
    }

    public void setupRecyclerView() {
        appTitle = findViewById(R.id.key_details_at);

        recyclerView = findViewById(R.id.key_details_rv);
        // menuCreator is a field initializer, so it is already assigned by the time onCreate runs.
        recyclerView.setSwipeMenuCreator(menuCreator);
        // Plain row taps do nothing; only the swipe menu triggers an action.
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

            }
        });
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu closes first, so the row slides back whether or not the delete goes
                // ahead.
                menuBridge.closeMenu();

                int direction = menuBridge.getDirection();
                // This position indexes userList directly, which relies on the adapter being built
                // from that same list in loadKeyList.
                int position = menuBridge.getAdapterPosition();

                String userId = userList.get(position).getUserid();

                // Self-deletion is blocked before the direction is checked, by comparing the row's
                // userid with the session user id.
                if (userId.equals(UserSession.getUserId(KeyDetailsActivity.this))) {
                    Toast.makeText(KeyDetailsActivity.this, "您不能删除自己", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the right menu holds an item (see menuCreator), so a right-direction click
                // means delete.
                if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }

                    Map<String, String> params = new HashMap<>();
                    // utokid is the row's "id" field from the list response, stored by loadKeyList
                    // via setUtokid.
                    String utokId = userList.get(position).getUtokid();
                    params.put("utokid", utokId);
                    ApiHelper.apiClient.deleteKey(ApiHelper.encodeParams(params), new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String responseBody = ApiHelper.readResponse(response);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    try {
                                        JSONObject data = new JSONObject(responseBody);
                                        String msg = data.getString("msg");
                                        // The delete endpoint reports success as msg "ok"; the
                                        // list is then reloaded from the server instead of
                                        // removing the row locally.
                                        if ("ok".equals(msg)) {
                                            loadKeyList();
                                            Toast.makeText(KeyDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(KeyDetailsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }

            }
        });

        DefaultItemDecoration decoration = new DefaultItemDecoration(getResources().getColor(R.color.line_gray_color));
        recyclerView.addItemDecoration(decoration);
    }

    public void setupTitle() {
        appTitle.setVisibilities(true, true, true, false);
        appTitle.setCentreText(R.string.key_details);
        appTitle.setRightIcon(R.mipmap.plus);

        appTitle.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });

        appTitle.setOnRightButtonClickListener(new AppTitle.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick(View view) {
                // A new dialog is built on every tap, and setupAddKeyDialog attaches its listener
                // by reading this field.
                addKeyDialog = new AddKeyDialog(KeyDetailsActivity.this);
                addKeyDialog.show();
                setupAddKeyDialog();
            }
        });

        // The first list load happens here, after appTitle and recyclerView are both set up.
        loadKeyList();
    }

    //添加钥匙
    private void setupAddKeyDialog() {
        if (addKeyDialog != null) {
            addKeyDialog.setOnKeyAddListener(new AddKeyDialog.OnKeyAddListener() {
                @Override
                public void onKeyAdded(String phone, String remark) {
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }

                    // Only phone and remark come from the dialog; keyid, wuyeid, roomnumber and
                    // floornumber are copied from the key this screen shows.
                    String keyId = keyInfo.getKeyid();
                    String wuyeId = keyInfo.getWuyeid();
                    String roomNumber = keyInfo.getRoomnumber();
                    String floorNumber = keyInfo.getFloornumber();
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", phone);
                    // The phone number is sent as the name as well.
                    params.put("name", phone);
                    params.put("keyid", keyId);
                    params.put("wuyeid", wuyeId);
                    params.put("roomnumber", roomNumber);
                    params.put("floornumber", floorNumber);
                    params.put("remark", remark);

                    ApiHelper.apiClient.addKey(ApiHelper.encodeParams(params), new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String responseBody = ApiHelper.readResponse(response);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject data = new JSONObject(responseBody);
                                        String msg = data.getString("msg");
                                        // The add endpoint uses different codes from delete: "1"
                                        // shows add_succeed, "9" shows add_error2, and any other
                                        // value shows add_error.
                                        if ("1".equals(msg)) {
                                            showToast(R.string.add_succeed);
                                        } else if ("9".equals(msg)) {
                                            showToast(R.string.add_error2);
                                        } else {
                                            showToast(R.string.add_error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            // The list is reloaded whatever msg held. This callback never
                            // dismisses the dialog itself; loadKeyList sees it still showing,
                            // skips a second show, and its own response dismisses it.
                            loadKeyList();
                        }
                    });
                    // The dialog closes as soon as the request is queued, before any response
                    // arrives.
                    addKeyDialog.dismiss();
                }
            });
        }
    }

    //加载钥匙用户列表
    private void loadKeyList() {
        // The add flow may already have shown the dialog, so it is only shown when hidden; this
        // method's response or failure dismisses it.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        String keyId = keyInfo.getKeyid();
        String roomNumber = keyInfo.getRoomnumber();

        Map<String, String> params = new HashMap<>();
        params.put("keyid", keyId);
        params.put("roomnumber", roomNumber);

        // The list is queried by keyid and roomnumber only.
        ApiHelper.apiClient.queryKeyList(ApiHelper.encodeParams(params), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is dismissed before the body is read, so it closes even if parsing
                // later fails.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                final String responseBody = ApiHelper.readResponse(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The response is expected to be a bare JSON array; any other body
                            // throws into the catch before userList is replaced, leaving the
                            // earlier list and adapter in place.
                            JSONArray data = new JSONArray(responseBody);
                            userList = new ArrayList<>();

                            for (int i = 0; i < data.length(); i++) {
                                KeyEntity key = new KeyEntity();

                                JSONObject item = data.getJSONObject(i);
                                // The server's "id" is stored as utokid, the value that delete and
                                // toggle send back.
                                String id = item.getString("id");
                                String userId = item.getString("userid");
                                String keyId = item.getString("keyid");
                                String mainUserId = item.getString("mainuserid");
                                String wuyeId = item.getString("wuyeid");
                                String state = item.getString("state");
                                String roomNumber = item.getString("roomnumber");
                                String remark = item.getString("remark");
                                String phone = item.getString("phone");

                                key.setUtokid(id);
                                key.setUserid(userId);
                                key.setKeyid(keyId);
                                key.setMainuserid(mainUserId);
                                key.setWuyeid(wuyeId);
                                key.setState(state);
                                key.setRoomnumber(roomNumber);
                                key.setRemark(remark);
                                key.setPhone(phone);

                                // Moves the session user's row to the front. For rows [A, me, B]:
                                // A gives [A], me is inserted at 0 giving [me, A], and B is
                                // appended giving [me, A, B].
                                if (UserSession.getUserId(KeyDetailsActivity.this).equals(userId)) {
                                    userList.add(0, key);
                                } else {
                                    userList.add(key);
                                }
                            }

                            // A new adapter and layout manager are set on every load, so the
                            // toggle listener, which lives on the adapter, must be attached again
                            // each time.
                            KeyDetailsAdapter adapter = new KeyDetailsAdapter(KeyDetailsActivity.this, userList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(KeyDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            setToggleListener(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * getResources runs only when the library calls onCreateMenu, after the activity has a
     * context, even though this field is created with the instance.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            Resources resources = getResources();
            int menuItemWidth = resources.getDimensionPixelSize(R.dimen.x150);

            // Every row gets one red delete item on its right menu, whatever viewType is; it is
            // the only item, so direction alone identifies the action.
            rightMenu.addMenuItem(new SwipeMenuItem(KeyDetailsActivity.this)
                    .setBackgroundColor(Color.RED)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(menuItemWidth)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };

    //钥匙状态开关监听
    public void setToggleListener(KeyDetailsAdapter adapter) {
        // The adapter reports the toggled row's position, which indexes userList to find its
        // utokid.
        adapter.setListener(new KeyDetailsAdapter.OnToggleListener() {
            @Override
            public void onToggle(View v, boolean isChecked, int position) {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }

                ToggleButton toggleButton = (ToggleButton) v;
                String state;

                // The switch image and toast change immediately, before the server answers; state
                // is sent as "1" for on and "0" for off.
                if (isChecked) {
                    toggleButton.setButtonDrawable(R.mipmap.ios7_switch_on);
                    Toast.makeText(KeyDetailsActivity.this, "开", Toast.LENGTH_SHORT).show();
                    state = "1";
                } else {
                    toggleButton.setButtonDrawable(R.mipmap.ios7_switch_off);
                    Toast.makeText(KeyDetailsActivity.this, "关", Toast.LENGTH_SHORT).show();
                    state = "0";
                }

                //code to change the Key state on server
                Map<String, String> params = new HashMap<>();
                params.put("utokid", userList.get(position).getUtokid());
                params.put("state", state);

                ApiHelper.apiClient.updateKeyState(ApiHelper.encodeParams(params), new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        final String responseBody = ApiHelper.readResponse(response);

                        //通知主线程更新UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    String msg = jsonObject.getString("msg");
                                    // On any msg other than "ok", the list is reloaded so the
                                    // switch goes back to the server's stored state.
                                    if ("ok".equals(msg)) {
                                        Toast.makeText(KeyDetailsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(KeyDetailsActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                        loadKeyList();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
