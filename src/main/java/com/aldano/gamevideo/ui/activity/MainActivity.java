/*
 * Hosts the home screen as three fragment tabs built from parallel arrays of fragment classes,
 * titles and icons. It also handles app-wide concerns: a full-screen system UI layout, push
 * start-up, a double back press to exit, and logout cleanup. initView sets up the tab host and
 * registers the login and logout listener, then initData fills in the tabs. onDestroy removes the
 * listener. A tab requested through startWithTab is held in a static field and applied in the next
 * onResume.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.home.HomeMainFragment;
import com.aldano.gamevideo.ui.home.HomeUserFragment;
import com.aldano.gamevideo.ui.home.HomeVideoFragment;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.runtime.ActivityManager;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";
	private long lastBackPressTime = 0;
	private FragmentTabHost tabHost;
	private String[] tabTitles;
	/**
	 * Static so startWithTab can set it from any context before this activity resumes.
	 */
	private static int pendingTab = -1; // 待切换的tab，-1表示不切换

	/**
	 * Must match tabIcons and the tab_titles array in length and order, since initData and
	 * createTabView index all three by tab position.
	 */
	private Class[] tabClasses = {HomeMainFragment.class, HomeVideoFragment.class, HomeUserFragment.class};
	private int[] tabIcons = {
			R.drawable.tab_home_selector,
			R.drawable.tab_video_selector,
			R.drawable.tab_user_selector};

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
	}

	public static void startWithTab(Context context, int tabIndex) {
		// Set before starting; consumed and reset in onResume.
		pendingTab = tabIndex;
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onBeforeSetContentLayout() {
		super.onBeforeSetContentLayout();
	}

	@Override
	protected void setStatusBar() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public void initView() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before initData adds tabs; tab fragments are placed in R.id.rl_content.
		tabHost.setup(this, getSupportFragmentManager(), R.id.rl_content);
		tabTitles = getResources().getStringArray(R.array.tab_titles);
		setSwipeBackEnable(false);
		EventManager.ins().registListener(EventCodes.EVENT_LOGIN, eventListener);
		EventManager.ins().registListener(EventCodes.EVENT_LOGOUT, eventListener);
		// From KitKat on, content is laid out behind the system bars with sticky immersive mode
		// added to the existing flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView()
					.getSystemUiVisibility() | flags);
		} else {
			// Older versions clear FLAG_FULLSCREEN but still let the window lay out in and beyond
			// the screen bounds.
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
	}

	@Override
	public void initData() {

		int count = tabClasses.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
			// 将Tab按钮添加进Tab选项卡中
			tabHost.addTab(tabSpec, tabClasses[i], null);
		}
		// 去掉Tab选项卡之间的分隔线
		tabHost.getTabWidget().setDividerDrawable(R.color.transparent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The index must be 0 to 2 for the three tabs; resetting to -1 stops later resumes from
		// switching again.
		if (pendingTab != -1) {
			tabHost.setCurrentTab(pendingTab);
			pendingTab = -1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.ins().removeListener(EventCodes.EVENT_LOGIN,eventListener);
		EventManager.ins().removeListener(EventCodes.EVENT_LOGOUT,eventListener);
		HttpUtils.ins().cancelTag(TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the share SDK can finish any authorization flow it started from this
		// activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		long currentPressTime = System.currentTimeMillis();
		// Example: a first press at 0 ms shows the toast and records 0. A press at 1500 ms exits,
		// while one at 2500 ms only shows the toast again and restarts the window.
		if (currentPressTime - lastBackPressTime > 2000) {
			ToastUtil.showToast(getString(R.string.app_exit));
			lastBackPressTime = currentPressTime;
		} else {
			// Lets analytics save its data before ActivityManager exits the app.
			MobclickAgent.onKillProcess(this);
			ActivityManager.ins().AppExit(this);
		}
	}




	/**
	 * Builds each tab's indicator from cell_tab with the same index into tabTitles and tabIcons;
	 * tabTitles must already be loaded by initView.
	 */
	public View createTabView(int tabIndex) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.cell_tab, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_tab_icon);
		tvTitle.setText(tabTitles[tabIndex]);

		ivIcon.setImageResource(tabIcons[tabIndex]);

		return view;
	}

	EventListener eventListener = new EventListener() {
		@Override
		public void handleMessage(int code, int arg1, int arg2, Object obj) {
			switch (code) {
				case EventCodes.EVENT_LOGIN:

					break;

				case EventCodes.EVENT_LOGOUT:
					//第三方登录，清除授权信息
					if(UserManager.getInstance().isLoggedIn()){
						if(UserManager.getInstance().getLoginType() > 1){
							SHARE_MEDIA media = null;
							if(UserManager.getInstance().getLoginType() == 2){
								media = SHARE_MEDIA.QQ;
							}else if(UserManager.getInstance().getLoginType() == 4){
								media = SHARE_MEDIA.SINA;
							}else if(UserManager.getInstance().getLoginType() == 3){
								media = SHARE_MEDIA.WEIXIN;
							}
							UMShareAPI.get(MainActivity.this).deleteOauth(MainActivity.this, media, new UMAuthListener() {
								@Override
								public void onStart(SHARE_MEDIA share_media) {

								}

								@Override
								public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

								}

								@Override
								public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

								}

								@Override
								public void onCancel(SHARE_MEDIA share_media, int i) {

								}
							});
						}
					}
					break;
			}
		}
	};

}
