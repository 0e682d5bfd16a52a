/*
 * Shows one fixed web page in a JavaScript-enabled WebView and never lets a link inside it
 * navigate in place; any other URL is handed to BulletinMsgActivity. The shared flag
 * DMTService.networkState, where "1" means online, decides three things: whether the page or the
 * offline panel is visible at setup and after each load, whether a tapped link opens, and whether
 * refresh runs. A loading dialog shown on creation is dismissed when the page finishes or fails.
 * Time spent visible is measured from resume or unhide to pause or hide, and sent to the MAN
 * analytics tracker.
 */
package com.velvevan.dmt.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANPageHitBuilder;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.velvevan.dmt.R;
import com.velvevan.dmt.activity.BulletinMsgActivity;
import com.velvevan.dmt.util.Logger;
import com.velvevan.dmt.util.UserSession;
import com.velvevan.dmt.service.DMTService;
import com.velvevan.dmt.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveFragment extends Fragment implements View.OnClickListener{
	String logTag = "LiveFragment❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤❤";
	private View rootView;
	String liveUrl = "https://www.portal.example/page/alive/html1/index.html";
	private ProgressBar progressBar;
	private WebView webView;
	private RelativeLayout offlineLayout;
	private TextView refreshText;
	/**
	 * Milliseconds when the fragment last became visible; 0 means no interval is open, so
	 * reportPageDuration sends nothing.
	 */
	private long pageStartTime;
	private LoadingDialog loadingDialog;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_live, container, false);
		// The dialog must exist before initViews, because the WebViewClient callbacks set up there
		// dismiss it when the first load finishes or fails.
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();
		initViews();

		return rootView;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		progressBar = (ProgressBar) rootView.findViewById(R.id.live_fg_pb);
		webView = (WebView) rootView.findViewById(R.id.live_fg_wb);
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.live_fg_rl);
		refreshText = (TextView) rootView.findViewById(R.id.live_fg_refrash_tv);
		refreshText.setOnClickListener(this);
		// Only the exact string "1" counts as online; any other value, including null, shows the
		// offline panel instead of the page.
		if ("1".equals(DMTService.networkState)) {
			offlineLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			offlineLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
		// 获得设置属性
		WebSettings settings = webView.getSettings();
		// 设置支持Javascript
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(liveUrl);
		// 拦截网页内的跳转,在新页面中打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ("1".equals(DMTService.networkState)) {
					if (!liveUrl.equals(url)) {
						Intent intent = new Intent(getActivity(), BulletinMsgActivity.class);
						intent.putExtra("bulletinList", url);
						getActivity().startActivity(intent);
					}
				} else {
					showNoNetworkToast();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.debug(logTag, "onPageFinished: 加载网页完成、、、、、、、、、、、、、、、、");
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Visibility is decided again after every load because the shared flag may have
				// changed since initViews ran.
				if ("1".equals(DMTService.networkState)) {
					offlineLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				} else {
					offlineLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				Logger.debug(logTag, "onReceivedError: 加载网页失败、、、、、、、、、、、、、、、、");
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
		//Android接口
		webView.addJavascriptInterface(new UserInfoBridge(), "dmtPlus");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Logger.debug(logTag, "onProgressChanged: 加载网页的进度：" + newProgress);
				// At 100 the bar is hidden; any lower value, e.g. 40, shows the bar filled to 40.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					return;
				}
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		});
	}

	/**获取用户信息接口*/
	class UserInfoBridge {
		@JavascriptInterface
		public String getUserInfo() {
			String userId = UserSession.getUserId(getActivity());
			Map<String, String> userInfoMap = new HashMap<>();
			userInfoMap.put("userid", userId);
			userInfoMap.put("userphone", "");
			userInfoMap.put("username", "");
			JSONObject userInfoJsonObject = new JSONObject(userInfoMap);
			return userInfoJsonObject.toString();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.live_fg_refrash_tv:
				// Only the exact value "0" blocks the reload. Any other value, including null,
				// shows the dialog, reloads liveUrl and hides the offline panel, and leaves the
				// WebView's visibility for onPageFinished to set.
				if ("0".equals(DMTService.networkState)) {
					showNoNetworkToast();
				}else {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
					webView.loadUrl(liveUrl);
					offlineLayout.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * While hidden, onResume and onPause skip timing, because onHiddenChanged has already closed
	 * the interval.
	 */
	private boolean isHidden = false;
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		if(hidden){
			reportPageDuration();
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
			reportPageDuration();
		}
	}

	private void reportPageDuration() {
		// Example: a start at 10000 ms with the clock at 25000 ms reports 15000 ms. Resetting to 0
		// stops a following pause or hide from sending the same interval again.
		if (0 != pageStartTime) {
			long duration = System.currentTimeMillis() - pageStartTime;
			MANPageHitBuilder builder = new MANPageHitBuilder("LiveFragment");
			builder.setDurationOnPage(duration);
			builder.build();
			MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(builder.build());
			Logger.debug(logTag, "uploading: 停留的时间:" +duration);
			pageStartTime = 0;
		}
	}

	private void showNoNetworkToast() {
		Toast.makeText(getActivity(), "当前无网络", Toast.LENGTH_SHORT).show();
	}

}
