/*
 * Shows a paged list of property messages for the current user's "wuyeid", with pull-to-refresh
 * and load-more. loadFirstPage resets pageNo to 1 and replaces the list contents. loadNextPage
 * requests the page that the load-more listener has already advanced to and appends to the same
 * list. Both methods turn each JSON array element into a ManagerMsgEntity through parseMessages,
 * which writes into the shared messages field, so that field must exist before it is called. View
 * changes are posted with runOnUiThread, and tapping a row opens ManagerMsgDtailsActivity with
 * that row's entity.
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
import com.velvevan.dmt.adapter.MessageAdapter;
import com.velvevan.dmt.util.api.ApiHelper;
import com.velvevan.dmt.util.AppManager;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.entities.ManagerMsgEntity;
import com.velvevan.dmt.view.AppTitle;
import com.velvevan.dmt.view.DividerItemDecoration;
import com.velvevan.dmt.view.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：物业消息列表
 */
public class ManagerMsgActivity extends BaseActivity{

    private AppTitle titleBar;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LoadingDialog loadingDialog;//数据加载提示框

    private MaterialRefreshLayout refreshLayout;
    //适配器
    private MessageAdapter adapter;
    //数据集合
    private ArrayList<ManagerMsgEntity> messages;
    //一次请求个数
    private int pageSize = 20;
    //加载第几页了
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_manager_msg);
        // Only the first-page callbacks dismiss this dialog; load-more requests never show it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initViews();
        loadFirstPage();
    }
    public void initViews(){
        titleBar= (AppTitle) findViewById(R.id.manager_msg_at);
        emptyView= (TextView) findViewById(R.id.manager_msg_tv);
        recyclerView= (RecyclerView) findViewById(R.id.manager_msg_rv);
        refreshLayout= (MaterialRefreshLayout) findViewById(R.id.manager_msg__refresh);
        // Load-more starts enabled, and pulling up triggers onRefreshLoadMore.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener(){
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Re-enables load-more, which loadNextPage turns off when a page comes back empty,
                // so a refresh lets paging start again.
                refreshLayout.setLoadMore(true);
                loadFirstPage();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // The page number is advanced before the request, so loadNextPage sends the next
                // page; after the first page pageNo is 1, and pulling up sends pageno 2.
                pageNo = pageNo + 1;
                // Load-more stays off while this request runs, so no second page request starts.
                // Both callbacks in loadNextPage turn it back on, so it is turned off first.
                refreshLayout.setLoadMore(false);
                loadNextPage();
            }
        });
    }
    /**
     * Runs at start and on every pull-to-refresh, and it re-applies the title bar settings each
     * time before requesting page 1.
     */
    public void loadFirstPage(){
        titleBar.setVisibilities(true, true, false, false);
        titleBar.setCentreText(R.string.manager_msg);
        titleBar.setOnLeftButtonClickListener(new AppTitle.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }
        });
        //请求数据
        pageNo = 1;
        Map<String, String> params = new HashMap<>();
        params.put("wuyeid", UserSession.getWuyeId(this));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageno", String.valueOf(pageNo));
        ApiHelper.apiClient.postMessageList(ApiHelper.encodeParams(params), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On failure, the dialog and the refresh spinner are stopped and a toast is shown,
                // while the current list is left as it was.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                        Toast.makeText(ManagerMsgActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // These are posted before parsing, so the dialog is dismissed and finishRefresh() is called even
                // when the body cannot be read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    }
                });
                String body = ApiHelper.readResponse(response);
                try {
                    final JSONArray array = new JSONArray(body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty first page replaces whatever was shown, including pages
                            // appended by earlier load-more calls.
                            if (array.length() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // The existing list is cleared, so parseMessages, which appends,
                                // starts from an empty list.
                                if (messages != null) {
                                    messages.clear();
                                } else {
                                    messages = new ArrayList<ManagerMsgEntity>();
                                }
                                parseMessages(array);
                                LinearLayoutManager manager=new LinearLayoutManager(ManagerMsgActivity.this,LinearLayoutManager.VERTICAL,false);
                                recyclerView.setLayoutManager(manager);
                                // This guard keeps repeated refreshes from stacking one more
                                // divider each time.
                                if (recyclerView.getItemDecorationCount() == 0) {
                                    recyclerView.addItemDecoration(new DividerItemDecoration(ManagerMsgActivity.this));
                                }
                                // A new adapter is built on each refresh, so the click listener
                                // has to be attached to it again.
                                adapter = new MessageAdapter(ManagerMsgActivity.this,messages);
                                recyclerView.setAdapter(adapter);
                                setItemClickListener(adapter);
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                // An empty first page shows the empty view, but messages and
                                // adapter keep their old contents, which a later load-more appends
                                // to.
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A body that is not a JSON array leaves the list unchanged and only shows the
                    // failure toast.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ManagerMsgActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    /**
     * 设置item点击事件
     * @param adapter
     */
    private void setItemClickListener(MessageAdapter adapter){
        // The clicked position is not used; only the entity is passed on to the detail screen.
        adapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, ManagerMsgEntity data) {
                Intent intent = new Intent(ManagerMsgActivity.this, ManagerMsgDtailsActivity.class);
                intent.putExtra("ManagerMasgEntity", data);
                startActivity(intent);
            }
        });
    }
    /**
     * 下一页
     */
    public void loadNextPage() {
        // This sends the current pageNo, which the load-more listener has already advanced, so
        // calling it without that increment would request the same page again.
        Map<String, String> params = new HashMap<>();
        params.put("wuyeid", UserSession.getWuyeId(this));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageno", String.valueOf(pageNo));
        ApiHelper.apiClient.postMessageList(ApiHelper.encodeParams(params), new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 请求失败，页码退回，下次加载更多仍请求这一页
                        pageNo = pageNo - 1;
                        // Re-enabling load-more lets the user retry, and the lowered pageNo is
                        // advanced back to the same page on the next pull-up.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefreshLoadMore();
                            refreshLayout.setLoadMore(true);
                        }
                        Toast.makeText(ManagerMsgActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // This is posted before parsing, so the spinner stops and load-more is turned back
                // on even when the body cannot be read or parsed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefreshLoadMore();
                            refreshLayout.setLoadMore(true);
                        }
                    }
                });
                String body = ApiHelper.readResponse(response);
                try {
                    final JSONArray array = new JSONArray(body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty page is appended after the messages already shown, so
                            // after pages 1 and 2 the list holds up to 40 entries.
                            if (array.length() > 0) {
                                if (messages == null) {
                                    messages = new ArrayList<ManagerMsgEntity>();
                                }
                                parseMessages(array);
                                if (adapter != null) {
                                    // The existing adapter receives the grown list.
                                    adapter.setData(messages);
                                } else {
                                    // The adapter is still null when no first page was ever shown,
                                    // so the list view is set up here the same way loadFirstPage
                                    // does it.
                                    LinearLayoutManager manager=new LinearLayoutManager(ManagerMsgActivity.this,LinearLayoutManager.VERTICAL,false);
                                    recyclerView.setLayoutManager(manager);
                                    if (recyclerView.getItemDecorationCount() == 0) {
                                        recyclerView.addItemDecoration(new DividerItemDecoration(ManagerMsgActivity.this));
                                    }
                                    adapter = new MessageAdapter(ManagerMsgActivity.this,messages);
                                    recyclerView.setAdapter(adapter);
                                    setItemClickListener(adapter);
                                }
                            } else {
                                // This runs after the earlier post that turned load-more back on,
                                // because both posts run on the UI thread in order, so load-more
                                // ends up off. pageNo stays on the empty page until a refresh
                                // resets it.
                                refreshLayout.setLoadMore(false);
                                Toast.makeText(ManagerMsgActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Parse failures here only print the trace, with no toast, and pageNo stays
                    // advanced.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 解析所有消息
     */
    private void parseMessages(JSONArray array) {
        // Each element is handled on its own: if one of the fourteen keys is missing, getString
        // throws and only that element is skipped. For example, twenty elements with one lacking
        // "picurl" add nineteen messages.
        for (int i = 0; i < array.length(); i++) {
            try {
                ManagerMsgEntity msg=new ManagerMsgEntity();
                JSONObject object = array.getJSONObject(i);
                String id = object.getString("id");
                String userid = object.getString("userid");
                String type = object.getString("type");
                String wuyeid = object.getString("wuyeid");
                String ctime = object.getString("ctime");
                String info = object.getString("info");
                String bak = object.getString("bak");
                String state = object.getString("state");
                String vid = object.getString("vid");
                String picurl = object.getString("picurl");
                String to_userid = object.getString("to_userid");
                String happen_v = object.getString("happen_v");
                String name = object.getString("name");
                String phone = object.getString("phone");
                msg.setId(id);
                msg.setUserid(userid);
                msg.setType(type);
                msg.setWuyeid(wuyeid);
                msg.setCtime(ctime);
                msg.setInfo(info);
                msg.setBak(bak);
                msg.setState(state);
                msg.setVid(vid);
                msg.setPicurl(picurl);
                msg.setTo_userid(to_userid);
                msg.setHappen_v(happen_v);
                msg.setName(name);
                msg.setPhone(phone);
                // This appends to the shared field, so callers create or clear messages before
                // calling.
                messages.add(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from AppManager, matching addActivity in onCreate.
        AppManager.getInstance().removeActivity(this);
    }
}
