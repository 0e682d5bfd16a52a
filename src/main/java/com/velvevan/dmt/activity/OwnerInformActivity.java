/*
 * Shows the signed-in user's notices in a pull-to-refresh list, fetched from the server one page
 * at a time. onCreate shows a loading dialog, builds the views, then calls loadData. loadData
 * resets to page 1 and replaces the list and adapter. A pull-up calls loadMoreData with the next
 * page number, which appends to the same informList and hands it to the existing adapter. Both
 * requests answer on an OkHttp worker thread, so every view change is posted with runOnUiThread.
 * Tapping a row opens OwnerInformDtailsActivity with the tapped entity.
 */
package com.velvevan.dmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.velvevan.dmt.R;
import com.velvevan.dmt.adapter.OwnerInformAdapter;
import com.velvevan.dmt.entities.InformEntity;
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
 * 业主通知
 */
public class OwnerInformActivity extends BaseActivity{
    
    private AppTitle titleBar;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private OwnerInformAdapter adapter;
    /**
     * Shared by loadData, which clears and refills it, and loadMoreData, which only appends; the
     * adapter is given this same list object.
     */
    private List<InformEntity> informList;
    
    private MaterialRefreshLayout refreshLayout;
    
    /**
     * Sent as pagesize with every request, first page and later pages alike.
     */
    private int pageSize = 20;
    /**
     * 1-based page index. loadData resets it to 1, a pull-up raises it before the request, and a
     * failed load-more lowers it again. For example, two successful pull-ups after a refresh leave
     * it at 3.
     */
    private int pageNo = 1;
    
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager here and removed in onDestroy, so the two calls stay paired
        // for the activity's lifetime.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_owner_inform);
        loadingDialog = new LoadingDialog(this);
        // Stays up until the first loadData request fails or answers; either callback dismisses
        // it.
        loadingDialog.show();
        // Created before initViews and loadData so that parseInforms always has a list to append
        // to.
        informList = new ArrayList<>();
        initViews();
        loadData();
    }
    /**
     * 初始化控件
     */
    public void initViews() {
        titleBar = (AppTitle) findViewById(R.id.owner_inform_at);
        recyclerView = (RecyclerView) findViewById(R.id.owner_inform_rv);
        emptyView = (TextView)findViewById(R.id.owner_inform_tv);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.owner_inform_refresh);
        
        titleBar.setVisibilities(true,true,false,false);
        titleBar.setCentreText(R.string.my_inform);
        
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });
        
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-up is switched back on here because an empty load-more page switches it
                // off.
                refreshLayout.setLoadMore(true);
                loadData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // The page number is advanced before the request is sent. Pull-up is then disabled
                // while the request is in flight, so a second pull cannot ask for the same page;
                // both loadMoreData callbacks switch it back on.
                pageNo += 1;
                refreshLayout.setLoadMore(false);
                loadMoreData();
            }
        });
    }
    /**
     * 加载用户数据
     */
    public void loadData(){
        // A refresh always starts from the first page, whatever page load-more had reached.
        pageNo = 1;
        final Map<String,String> params = new HashMap<>();
        params.put("userid", UserSession.getUserId(OwnerInformActivity.this));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageno", String.valueOf(pageNo));
        // The callback runs on an OkHttp worker thread, not the UI thread.
        ApiHelper.apiClient.queryOwnerInformList(ApiHelper.encodeParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only the spinners stop; informList and the adapter are untouched, so
                // rows already shown stay on screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        if(refreshLayout != null){
                            refreshLayout.finishRefresh();
                        }
                        Toast.makeText(OwnerInformActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        if(refreshLayout != null){
                            refreshLayout.finishRefresh();
                        }
                    }
                });
                // The body is read on the worker thread; only the parsing and view work are posted
                // back to the UI thread.
                final String body = ApiHelper.readResponse(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(body);
                            // A non-empty page replaces the list. An empty page shows the empty
                            // view and hides the list, but the old entries stay in informList.
                            if(jsonArray.length()>0){
                                if(informList != null){
                                    informList.clear();
                                }else{
                                    informList = new ArrayList<InformEntity>();
                                }
                                parseInforms(jsonArray);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(OwnerInformActivity.this,LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(layoutManager);
                                // addItemDecoration stacks dividers, so it is added only while
                                // none exist; after three refreshes the count is still 1.
                                if(recyclerView.getItemDecorationCount() == 0){
                                    recyclerView.addItemDecoration(new DividerItemDecoration(OwnerInformActivity.this));
                                }
                                // A new adapter is built on every refresh, and it has no click
                                // listener, so setAdapterListener must follow it.
                                adapter = new OwnerInformAdapter(OwnerInformActivity.this, informList);
                                recyclerView.setAdapter(adapter);
                                setAdapterListener(adapter);
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else{
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    /**
     * 加载更多
     */
    public void loadMoreData() {
        // pageNo has already been advanced by onRefreshLoadMore, so this asks for the next page.
        final Map<String,String> params = new HashMap<>();
        params.put("userid", UserSession.getUserId(OwnerInformActivity.this));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageno", String.valueOf(pageNo));
        ApiHelper.apiClient.queryOwnerInformList(ApiHelper.encodeParams(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 回调在子线程，界面操作切回主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 请求失败，页码退回
                        pageNo -= 1;
                        if(refreshLayout != null){
                            refreshLayout.finishRefreshLoadMore();
                            refreshLayout.setLoadMore(true);
                        }
                        Toast.makeText(OwnerInformActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(refreshLayout != null){
                            refreshLayout.finishRefreshLoadMore();
                            // Pull-up is switched back on for every response. For an empty page,
                            // the runnable posted after this one switches it off again, and that
                            // second runnable runs later.
                            refreshLayout.setLoadMore(true);
                        }
                    }
                });
                final String body = ApiHelper.readResponse(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(body);
                            if(jsonArray.length()>0){
                                // The list is not cleared here, so new entries are appended after
                                // the ones already shown.
                                if(informList == null){
                                    informList = new ArrayList<InformEntity>();
                                }
                                parseInforms(jsonArray);
                                // The existing adapter gets the same list reference, now holding
                                // the appended rows.
                                if(adapter != null){
                                    adapter.updateItems(informList);
                                }else{
                                    adapter = new OwnerInformAdapter(OwnerInformActivity.this,informList);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(OwnerInformActivity.this,LinearLayoutManager.VERTICAL, false);
                                    recyclerView.setLayoutManager(layoutManager);
                                    if(recyclerView.getItemDecorationCount() == 0){
                                        recyclerView.addItemDecoration(new DividerItemDecoration(OwnerInformActivity.this));
                                    }
                                    recyclerView.setAdapter(adapter);
                                    setAdapterListener(adapter);
                                }
                            }else{
                                // An empty page ends paging until the next pull-down refresh,
                                // which switches pull-up on again and resets pageNo.
                                refreshLayout.setLoadMore(false);
                                Toast.makeText(OwnerInformActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 解析数据
     */
    private void parseInforms(JSONArray jsonArray) {
        // Each element has its own try block. A non-object element or a missing key makes org.json
        // throw, which drops only that entry; the rest are still added.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                InformEntity informEntity = new InformEntity();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String bak = jsonObject.getString("");
                String ctime = jsonObject.getString("ctime");
                String id = jsonObject.getString("");
                String picurl = jsonObject.getString("picurl");
                String state = jsonObject.getString("state");
                String to_userid = jsonObject.getString("to_userid");
                String type = jsonObject.getString("type");
                String userid = jsonObject.getString("userid");
                String vid = jsonObject.getString("");
                String wuyeid = jsonObject.getString("");
                String phone = jsonObject.getString("phone");
                String name = jsonObject.getString("name");
                String happen_v = jsonObject.getString("happen_v");
                informEntity.setBak(bak);
                informEntity.setCtime(ctime);
                informEntity.setId(id);
                informEntity.setPicurl(picurl);
                informEntity.setState(state);
                informEntity.setTo_userid(to_userid);
                informEntity.setType(type);
                informEntity.setUserid(userid);
                informEntity.setVid(vid);
                informEntity.setWuyeid(wuyeid);
                informEntity.setPhone(phone);
                informEntity.setName(name);
                informEntity.setHappen_v(happen_v);
                // Always appends. Callers decide whether the list was cleared first: loadData
                // clears it, loadMoreData does not.
                informList.add(informEntity);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * 设置点击事件
     */
    private void setAdapterListener(OwnerInformAdapter adapter){
        adapter.setListener(new OwnerInformAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, InformEntity informEntity) {
                Intent intent = new Intent(OwnerInformActivity.this,OwnerInformDtailsActivity.class);
                // The extra key must match the one OwnerInformDtailsActivity reads with
                // getSerializableExtra.
                intent.putExtra("OwnerInformEntity",informEntity);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here too in case the activity closes before the first response arrives.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        AppManager.getInstance().removeActivity(this);
    }
}
