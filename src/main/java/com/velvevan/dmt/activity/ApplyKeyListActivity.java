/*
 * Lists the KeyInfo items passed under the "applykeylist" extra in a RecyclerView and lets the
 * user apply for one. Tapping an item opens an ApplyKeyDialog for it, and applyForKey attaches the
 * dialog's confirm listener. Confirming posts the application and reports the server's msg code in
 * a toast. Success closes the screen; every other outcome leaves the list open for another try.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.velvevan.dmt.R;
import com.velvevan.dmt.adapter.ApplyKeyAdapter;
import com.velvevan.dmt.entities.KeyInfo;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.view.ApplyKeyDialog;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.DividerItemDecoration;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ApplyKeyListActivity extends BaseActivity {

    private AppTitle titleBar;
    private RecyclerView recyclerView;

    /**
     * Read from the intent in onCreate and handed directly to the adapter, so it must be set
     * before setupViews runs.
     */
    private List<KeyInfo> keyList;
    String tag = "ApplyKeyListActivity。。。";
    /**
     * Replaced on every item tap. The field holds the latest dialog so that applyForKey and
     * onDestroy act on it.
     */
    private ApplyKeyDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_apply_key_list);
        //接受参数
        Intent intent = getIntent();
        // Unchecked cast. A missing extra yields null, which is passed to the adapter unchanged.
        keyList = (List<KeyInfo>) intent.getSerializableExtra("applykeylist");


        // initViews must come first, because setupViews uses titleBar and recyclerView.
        initViews();
        setupViews();

    }

    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.apply_keylist_at);
        recyclerView = (RecyclerView) findViewById(R.id.apply_keylist_rv);

    }

    public void setupViews() {

        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.owner_key_lst);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                finish();
            }
        });


        ApplyKeyAdapter keyAdapter = new ApplyKeyAdapter(this,keyList);

        //创建布局管理器
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        //设置RecyclerView 管理器
        recyclerView.setLayoutManager(mLayoutManager);

        //设置RecyclerView 分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        //设置Adapter
        recyclerView.setAdapter(keyAdapter);

        //监听动作
        setAdapterListener(keyAdapter);
    }

    /**
     * 设置适配器的监听器
     */
    private void setAdapterListener(ApplyKeyAdapter adapter) {
        // Each tap builds a new dialog for the tapped KeyInfo and shows it before the confirm
        // listener is attached.
        adapter.setListener(new ApplyKeyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, KeyInfo keyInfo) {
                //进入确认界面
                confirmDialog = new ApplyKeyDialog(ApplyKeyListActivity.this,keyInfo);
                confirmDialog.show();

                // Only installs the confirm listener; nothing is sent to the server until the user
                // confirms.
                applyForKey(keyInfo);

            }

        });
    }

    private void applyForKey(final KeyInfo keyInfo) {
        // keyInfo is captured as final, so the request always carries the item that opened this
        // dialog.
        confirmDialog.setOnConfirmListener(new ApplyKeyDialog.ApplyConfirmListener() {
            @Override
            public void onConfirm() {
                //向服务器发出申请请求

                Map<String, String> params = new HashMap<>();
                // The sub-user id comes from UserSession while the sub-user phone comes from
                // DMTService.phone; the remaining fields are copied from the tapped KeyInfo.
                params.put("subuserid", UserSession.getUserId(ApplyKeyListActivity.this));  //子用户id，为自己
                params.put("mainuserid", keyInfo.getMainuserid());  //主用户id
                params.put("subuserphone", DMTService.phone);    //子用户手机号码
                params.put("keyid", keyInfo.getKeyid());    //钥匙id
                params.put("mainuserphone", keyInfo.getPhone());    //主用户手机号码
                params.put("roomnumber", keyInfo.getRoomnumber());    //房间号
                params.put("floornumber", keyInfo.getFloornumber());    //楼层号
                // Always sent as an empty string.
                params.put("remark", "");    //备注
                params.put("wuyeid", keyInfo.getWuyeid());    //小区id

                // The request is asynchronous; its callbacks post their toasts to the UI thread.
                ApiHelper.apiClient.applyKey(
                        ApiHelper.encodeParams(params),
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ApplyKeyListActivity.this, "申请钥匙失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                final String  data = ApiHelper.readResponse(response);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject json = new JSONObject(data);
                                            // A body without "msg", or one that is not JSON,
                                            // throws and falls into the catch, which shows the
                                            // same failure toast as an unknown code.
                                            String msg = json.getString("msg");    //返回msg:1成功，9已经申请过了，其他失败
                                            if ("1".equals(msg)) {
                                                Toast.makeText(ApplyKeyListActivity.this, "申请钥匙成功", Toast.LENGTH_SHORT).show();
                                                // Closes the list after a successful application.
                                                // ApplyKeyActivity already finished itself, so this
                                                // screen does not return there.
                                                finish();
                                            }else if ("9".equals(msg)){
                                                Toast.makeText(ApplyKeyListActivity.this, "您已申请过该钥匙", Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(ApplyKeyListActivity.this, "申请钥匙失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            Toast.makeText(ApplyKeyListActivity.this, "申请钥匙失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        });
                // Dismissed right after the request is queued, without waiting for a response.
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed in case the dialog is still showing when the activity is destroyed.
        if (confirmDialog != null)confirmDialog.dismiss();

        AppManager.getInstance().removeActivity(this);
    }

}
