/*
 * Builds a message center from two WebViews. The first is a bulletin page loaded from a fixed URL,
 * whose script sets the view's height. The second is a news feed whose URL arrives asynchronously
 * from CpuInfoManager. initViews checks connectivity once and writes "1" or "0" to the shared
 * DMTService.networkState, which the link handlers, the refresh action and the page-finished
 * callbacks then read. Links never navigate in place: bulletin links go to BulletinMsgActivity or
 * LoginActivity depending on the "autoLogin" preference, and news links go to NewsDetailsActivity.
 */
package com.velvevan.dmt.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANPageHitBuilder;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.baidu.mobads.CpuInfoManager;
import com.velvevan.dmt.R;
import com.velvevan.dmt.activity.BulletinMsgActivity;
import com.velvevan.dmt.activity.LoginActivity;
import com.velvevan.dmt.activity.NewsDetailsActivity;
import com.velvevan.dmt.entities.KeyEntity2;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.NetworkUtils;
import com.velvevan.dmt.database.KeysDao;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.BulletinWebView;
import com.velvevan.dmt.view.LoadingDialog;
import com.velvevan.dmt.view.NewsWebView;
import com.velvevan.dmt.view.ScrollViewMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageCenterFragment extends Fragment implements View.OnClickListener{
	private String logTag = "消息中心❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤";
	private View rootView;
	private BulletinWebView bulletinWebView;
	private NewsWebView newsWebView;
	ScrollViewMsg bulletinScrollView;
	private ProgressBar progressBar;
	private TextView msgCenterText;
	private RelativeLayout offlineLayout;
	private TextView refreshText;
	/**
	 * Set once from NetworkUtils in initViews; the handlers read DMTService.networkState rather
	 * than this field.
	 */
	private boolean isOnline;
	private LoadingDialog loadingDialog;
	private SharedPreferences prefs;
	private long pageStartTime;

	String bulletinUrl = "https://www.portal.example/page/appInsertTest/index.html";
	String newsUrl = "https://cpu.baidu.com/1022/cbbe494c?chk=1";

	@SuppressLint("HandlerLeak")
	public Handler visibilityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 隐藏msgCenterText控件
				case 101:
					if (msgCenterText != null) {
						msgCenterText.setVisibility(View.GONE);
					}
					break;
				// 显示msgCenterText控件
				case 102:
					if (msgCenterText != null) {
						msgCenterText.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_msg_conter_layout, container, false);
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();
		// Must be loaded before initViews, because the bulletin link handler reads the "autoLogin"
		// flag from these preferences.
		prefs = getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		initViews();

		return rootView;
	}

	/**初始化控件*/
	private void initViews() {
		progressBar = (ProgressBar) rootView.findViewById(R.id.msg_center_pb);
		newsWebView = (NewsWebView) rootView.findViewById(R.id.msg_center_wv);
		msgCenterText = (TextView) rootView.findViewById(R.id.msg_center_tv);
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.msg_center_rl);
		bulletinWebView = (BulletinWebView) rootView.findViewById(R.id.msg_bulletin_wv);
		bulletinScrollView = (ScrollViewMsg) rootView.findViewById(R.id.msg_bulletin_sv);
		refreshText = (TextView) rootView.findViewById(R.id.msg_center_refrash_tv);
		refreshText.setOnClickListener(this);
		newsWebView.setScrollView(bulletinScrollView);

		// 获得设置属性
		WebSettings bulletinSettings = bulletinWebView.getSettings();
		// 设置支持Javascript
		bulletinSettings.setJavaScriptEnabled(true);
		bulletinSettings.setDomStorageEnabled(true);
		bulletinSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		WebSettings newsSettings = newsWebView.getSettings();
		newsSettings.setJavaScriptEnabled(true);
		newsSettings.setDomStorageEnabled(true);
		// 以便加载https和http网址
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			newsSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// Connectivity is sampled only here. The result is written to the shared flag that later
		// callbacks and LiveFragment consult. When online, both WebViews are also told to bypass
		// their cache.
		isOnline = NetworkUtils.isNetworkAvailable(getActivity());
		if (isOnline) {
			DMTService.networkState = "1";
			bulletinSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			newsSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			offlineLayout.setVisibility(View.GONE);
			msgCenterText.setVisibility(View.GONE);
			newsWebView.setVisibility(View.VISIBLE);
		}else {
			DMTService.networkState = "0";
			newsWebView.setVisibility(View.GONE);
			msgCenterText.setVisibility(View.VISIBLE);
			offlineLayout.setVisibility(View.VISIBLE);
		}
		//加载公告
		bulletinWebView.loadUrl(bulletinUrl);
		// 拦截公告内的跳转,在新页面中打开
		bulletinWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ("1".equals(DMTService.networkState)) {
					if (!bulletinUrl.equals(url)) {
                        if (prefs.getBoolean("autoLogin", false)) {
                            Intent intent = new Intent(getActivity(), BulletinMsgActivity.class);
                            intent.putExtra("bulletinList", url);
                            getActivity().startActivity(intent);
                        } else {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
					}
				}else {
					showNoNetworkToast();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Visibility is decided again on every finished load, so a refresh that hid the
				// bulletin shows it again once loading completes online.
				if ("1".equals(DMTService.networkState)) {
					offlineLayout.setVisibility(View.GONE);
					bulletinWebView.setVisibility(View.VISIBLE);
				} else {
					offlineLayout.setVisibility(View.VISIBLE);
					bulletinWebView.setVisibility(View.GONE);
				}
			}
		});
		// The news page loads only when CpuInfoManager calls onUrl, so newsWebView stays empty
		// until then.
		fetchNewsUrl();
		//Android接口
		bulletinWebView.addJavascriptInterface(new WuyeIdBridge(), "dmtPlus");
	}

	private void fetchNewsUrl() {
		// Refresh calls this again, so every callback reloads the news page and installs new
		// clients.
		CpuInfoManager.getCpuInfoUrl(getActivity(), "BAIDU_APP_ID_PLACEHOLDER", 1022, new CpuInfoManager.UrlListener() {

			@Override
			public void onUrl(String url) {
				Logger.debug(logTag, "百度内容onUrl: " + url);
				// The stored value gets "?chk=1" appended and is used only for link comparison,
				// while the plain URL is loaded. For example, a callback with u stores u?chk=1.
				newsUrl = url + "?chk=1";
				loadNewsPage(url);
			}
		});
	}

	private void loadNewsPage(String pageUrl) {
		//加载百度新闻
		newsWebView.loadUrl(pageUrl);
		newsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(logTag, "::::::新闻加载的url: "+url);
				if ("1".equals(DMTService.networkState)) {
					// A null URL, or one equal to newsUrl, is swallowed without opening anything.
					// Any other URL goes to NewsDetailsActivity under the extra "newsDetailsUrl".
					if (url != null && !newsUrl.equals(url)) {
						Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
						intent.putExtra("newsDetailsUrl", url);
						getActivity().startActivity(intent);
					}
				}else {
					showNoNetworkToast();
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// The dialog is dismissed even on failure, so it cannot stay up when the news page
				// fails to load.
				Logger.debug(logTag, "onReceivedError: 加载网页失败、、、、、、、、、、、、、、、、");
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Only the news view is toggled here; the offline panel is left to the bulletin
				// client's onPageFinished.
				if ("1".equals(DMTService.networkState)) {
					newsWebView.setVisibility(View.VISIBLE);
				} else {
					newsWebView.setVisibility(View.GONE);
				}
				Logger.debug(logTag, "onPageFinished: 加载完毕、、、、、、、、、、、、、、、、");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
		newsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					return;
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}

			}

		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.msg_center_refrash_tv:
				// Only the exact value "0" blocks refresh. newsUrl starts non-empty and only gains
				// a suffix, so the inner branch runs whenever the app is not offline. All three
				// views are hidden until each page's onPageFinished shows it again.
				if ("0".equals(DMTService.networkState)) {
					showNoNetworkToast();
				}else {
					if (newsUrl != null && !newsUrl.isEmpty()) {
						if (loadingDialog != null) {
							loadingDialog.show();
						}
						fetchNewsUrl();
						bulletinWebView.loadUrl(bulletinUrl);
						offlineLayout.setVisibility(View.GONE);
						newsWebView.setVisibility(View.GONE);
						bulletinWebView.setVisibility(View.GONE);
					}
				}
				break;
		}
	}

	/**
	 * While hidden, onResume and onPause skip timing, because onHiddenChanged has already closed
	 * or opened the interval.
	 */
	private boolean isHidden = false;
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		if(hidden){
			reportMessageCenterDuration();
		} else {
			pageStartTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden) {
			pageStartTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(!isHidden){
			reportMessageCenterDuration();
		}
	}

	private void reportMessageCenterDuration() {
		// Example: a start at 5000 ms with the clock at 65000 ms reports 60000 ms. Resetting to 0
		// prevents a second report for the same interval.
		if (0 != pageStartTime) {
			long duration = System.currentTimeMillis() - pageStartTime;
			MANPageHitBuilder builder = new MANPageHitBuilder("MessageCenterFragment");
			builder.setDurationOnPage(duration);
			builder.build();
			MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(builder.build());
			Logger.debug(logTag, "uploading: 停留的时间:" +duration);
			pageStartTime = 0;
		}
	}
	/**获取物业id接口*/
	class WuyeIdBridge {
		@JavascriptInterface
		public String getwuyeid(String h) {
			List<KeyEntity2> keyEntities2 = KeysDao.getInstance(getActivity()).queryAllKeys();
			List<String> wuyeIds = new ArrayList<>();
			if (keyEntities2 != null && keyEntities2.size() > 0) {
				for (int i = 0; i < keyEntities2.size(); i++) {
					String wuyeId = keyEntities2.get(i).getWuyeid();
					// The contains check keeps first-seen order and drops duplicates.
					if (wuyeIds != null && !wuyeIds.contains(wuyeId)) {
						wuyeIds.add(wuyeId);
					}
				}
			}
			Map<String, List<String>> searchMap = new HashMap<>();
			searchMap.put("wuyeid", wuyeIds);
			JSONObject searchJsonObject = new JSONObject(searchMap);
			Logger.debug(logTag, "getwuyeid: " + searchJsonObject.toString());
			setBulletinHeight(Integer.parseInt(h));
			return searchJsonObject.toString();
		}

	}
	private void setBulletinHeight(final int height) {
		// View layout may only change on the UI thread, and this is reached from the script
		// thread, so the work is posted there.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.debug(logTag, "getwuyeid: 张三给的值："+height);
				// height is treated as dp: 120 at density 2.0 gives 240 px, and the width is the
				// full screen width in pixels.
				int heightPx = (int) (height * getActivity().getResources().getDisplayMetrics().density);
				int widthPx = getActivity().getResources().getDisplayMetrics().widthPixels;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPx, heightPx);
				bulletinWebView.setLayoutParams(layoutParams);
			}
		});
	}

	private void showNoNetworkToast() {
		Toast.makeText(getActivity(), "当前无网络", Toast.LENGTH_SHORT).show();
	}
}
