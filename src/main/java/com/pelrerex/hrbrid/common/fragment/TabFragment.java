/*
 * Hosts a tab's web page inside MainActivity and forwards the page's bridge calls to app-wide
 * helpers. initData caches the host activity, gets a TopicManager bound to this fragment and
 * registers the page with the PageController singleton. onResume binds the TopicManager and the
 * Bluetooth and socket helpers to this fragment's WebView again. Data from the page goes to the
 * TopicManager, page opening goes to the PageController and tab locking goes to MainActivity, so
 * those calls rely on initData having run first.
 */
package com.pelrerex.hrbrid.common.fragment;

import android.webkit.WebView;

import com.pelrerex.h5framework.BaseWebFragment;
import com.pelrerex.h5framework.util.BleHelper4WebView;
import com.pelrerex.h5framework.util.SocketHelper4WebView;
import com.pelrerex.hrbrid.MainActivity;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.util.PageController;

public class TabFragment extends BaseWebFragment {

	private MainActivity mainActivity;
	private TopicManager topicManager;
	private PageController pageController;

	@Override
	protected void initData() {
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		this.mainActivity = (MainActivity) this.mActivity;
		this.topicManager = TopicManager.getInstance(this);
		pageController=PageController.getInstance();
		pageController.addWebPage(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从本 tab 打开的页面关闭后，重新绑定为当前页面
		this.topicManager = TopicManager.getInstance(this);
		BleHelper4WebView.getInstance(getWebView());
		SocketHelper4WebView.getsInstance(getWebView());
	}

	public TopicManager getTopicManager() {
		return topicManager;
	}

	@Override
	public void dataReceived(String data) {
		topicManager.dataReceived(data);
	}

	@Override
	public void closePage() {
	}

	@Override
	public void back() {
	}

	@Override
	public void back2sleepHelper() {

	}

	@Override
	public void openNewPage(String route) {
		pageController.openNewPage(mActivity, route);
	}

	@Override
	public void agreeLicence() {
	}

	@Override
	public void disableTabOrBack(int color, float opacity, int duration) {
		this.mainActivity.disableTabOrBack(color, opacity, duration);
	}

	@Override
	public void enableTabOrBack(int duration) {
		this.mainActivity.enableTabOrBack(duration);
	}

	@Override
	protected int getFragmentLayout() {
		return 0;
	}

	@Override
	public void receiveDataFromJS(String json) {
	}

	@Override
	public void webViewSetting(WebView mWebview) {
	}
}
