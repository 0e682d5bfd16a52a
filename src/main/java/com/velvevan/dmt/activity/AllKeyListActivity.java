/*
 * Shows a list of key titles fetched for the current user's "wuyeid". onCreate registers the
 * activity with AppManager, binds the views, shows a loading dialog and starts the request. The
 * response callback parses the body as a JSON array and collects each element's "title". Then,
 * through runOnUiThread, it fills a vertical RecyclerView that has a divider and a KeyListAdapter.
 * onDestroy dismisses the dialog and unregisters the activity, matching the registration in
 * onCreate.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.velvevan.dmt.R;
import com.velvevan.dmt.adapter.KeyListAdapter;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.UserSession;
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

/**
 * 钥匙列表
 */

public class AllKeyListActivity extends BaseActivity{

    private String logTag = "AllKeyListActivity。。。。。";
    private AppTitle titleBar;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on each response, and it holds only the elements whose "title" could be read.
     */
    private List<String> titles;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_all_key_list);
        initViews();
        // Shown before the request starts, so its callbacks always find the dialog to dismiss.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadKeyList();
    }

    /**
     * Must run before loadKeyList, which uses titleBar and recyclerView without a null check.
     */
    public void initViews(){
        titleBar= (AppTitle) findViewById(R.id.allkeylist_at);
        recyclerView= (RecyclerView) findViewById(R.id.allkeylist_rv);
    }
    /**
     * Configures the title bar, whose back button closes the activity, and then sends the key-list
     * request with "wuyeid" as its only parameter.
     */
    public void loadKeyList(){
        //初始化标题栏
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.key_list_title);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });

        //请求数据
        Map<String, String> params = new HashMap<>();
        params.put("wuyeid", UserSession.getWuyeId(this));
        ApiHelper.apiClient.postKeyList(ApiHelper.encodeParams(params), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                String body = ApiHelper.readResponse(response);
                try {
                    // If the body is not a JSON array, the outer catch only prints the trace, so
                    // the list stays empty after the dialog has already been dismissed.
                    final JSONArray array = new JSONArray(body);
                    Log.i(logTag, "onResponse: 。。。。。。。。。。。。："+array.length());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titles = new ArrayList<String>();
                            // An element that is not an object or has no "title" is skipped by the
                            // inner catch; for example, three elements where the second lacks
                            // "title" give two rows.
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    String item = array.getJSONObject(i).getString("title");
                                    titles.add(item);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            KeyListAdapter adapter=new KeyListAdapter(AllKeyListActivity.this,titles);
                            LinearLayoutManager manager=new LinearLayoutManager(AllKeyListActivity.this,LinearLayoutManager.VERTICAL,false);
                            recyclerView.setLayoutManager(manager);
                            // loadKeyList runs once, from onCreate, so one divider is added per
                            // activity instance.
                            recyclerView.addItemDecoration(new DividerItemDecoration(AllKeyListActivity.this));
                            recyclerView.setAdapter(adapter);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the activity closes before the request has come back.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppManager.getInstance().removeActivity(this);
    }
}
