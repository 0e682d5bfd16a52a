/*
 * Lists the user's call records as visitors. onCreate shows a loading dialog, loadData asks the
 * server for the first page, and the answer is parsed into VisitorFragmentEntity rows on the UI
 * thread. The list shows when at least one record parsed; otherwise an empty-state text appears.
 * The dialog is dismissed on success, on failure and on destroy.
 */
package com.velvevan.dmt.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevan.dmt.R;
import com.velvevan.dmt.adapter.VisitorAdapter;
import com.velvevan.dmt.entities.VisitorFragmentEntity;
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

/**
 * 我的访客（视频通话记录）
 */
public class MyVisitorActivity extends BaseActivity {

    private AppTitle titleBar;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LoadingDialog loadingDialog;
    /**
     * Filled by parseVisitors and handed to VisitorAdapter by reference.
     */
    private List<VisitorFragmentEntity> visitors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_visitor);
        loadingDialog = new LoadingDialog(this);
        // Shown before the request starts; every outcome path dismisses it.
        loadingDialog.show();
        initViews();
        loadData();
    }

    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.my_visitor_at);
        recyclerView = (RecyclerView) findViewById(R.id.my_visitor_rv);
        emptyView = (TextView) findViewById(R.id.my_visitor_tv);

        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.my_visitor);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });
    }

    /**
     * 加载通话记录
     */
    public void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", UserSession.getUserId(this));
        // Only the first page of 20 records is requested; later pages are never asked for here.
        params.put("pagesize", "20");
        params.put("pageno", "1");
        // The callbacks may run off the UI thread, so all view work is posted with runOnUiThread.
        ApiHelper.apiClient.queryCallRecordList(ApiHelper.encodeParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(MyVisitorActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, before switching threads, so the UI thread does no
                // network reading.
                final String body = ApiHelper.readResponse(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        try {
                            // If the body is not a JSON array the constructor throws before clear,
                            // so the list keeps its old content; on the first load that content is
                            // empty and the empty text shows.
                            JSONArray jsonArray = new JSONArray(body);
                            visitors.clear();
                            parseVisitors(jsonArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The layout manager, divider and adapter are set up only when there is
                        // data; loadData runs once per screen, so the divider is added once.
                        if (visitors.size() > 0) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(MyVisitorActivity.this, LinearLayoutManager.VERTICAL, false));
                            recyclerView.addItemDecoration(new DividerItemDecoration(MyVisitorActivity.this));
                            recyclerView.setAdapter(new VisitorAdapter(MyVisitorActivity.this, visitors));
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * 通话记录 -> 访客（字段沿用实体的命名）
     */
    private void parseVisitors(JSONArray jsonArray) {
        // Each record has its own try: a record missing any of the six keys is skipped and the
        // rest still load, so three records with one lacking endtime give two visitors.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                VisitorFragmentEntity visitor = new VisitorFragmentEntity();
                visitor.setLocation(object.getString("ktitlefloorroom_v"));
                visitor.setCallTime(object.getString("intertime"));
                visitor.setState(object.getString("state"));
                visitor.setCallerId(object.getString("visitoruserid"));
                visitor.setStartTime(object.getString("intertime"));
                visitor.setEndTime(object.getString("endtime"));
                visitors.add(visitor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here too.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppManager.getInstance().removeActivity(this);
    }
}
