/*
 * Runs the main screen as a tab widget and a ViewPager kept in step, each tab backed by a fragment
 * class added to TabsAdapter, with the set of tabs chosen by the configured quan id. On create it
 * puts the cached global data into AppContext, then queues a background request whose successful
 * reply replaces and re-caches it. It also starts Baidu push and location, and routes push extras
 * from both the launch intent and later intents. As an AppContext observer it refreshes the last
 * tab's user info on login, logout and update notices, and onDestroy stops location and clears
 * AppContext's observers.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.TabsAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.GlobalModel;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.log.DebugLog;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.DeviceUtils;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.UITabWidget;

import java.util.Observable;
import java.util.Observer;

/**
 * 首页
 */
public class MainTabsActivity extends BaseActivity implements Constants, UITabWidget.OnItemChangedListener, ViewPager.OnPageChangeListener, Observer {

	/**
	 * Serialization key for the global data, read in onCreate and written by HandleGlobalTask
	 * after a successful reply.
	 */
	private static final String GLOBAL_CACHE_KEY = "root.data";
	private RequestManager.RequestController mRequest;
	private UITabWidget mTabWidget;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private LocationClient mLocationClient;
	private MyLocationListener mLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_main_tabs_layout);
		
		// Widget clicks reach onChanged, which moves the pager; pager swipes reach onPageSelected,
		// which checks the tab, so each view follows the other.
		mTabWidget = (UITabWidget) findViewById(R.id.weiquan_maintab_view);
		mTabWidget.setOnItemChangedListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.weiquan_pager);
		mViewPager.setOnPageChangeListener(this);
		
		// The adapter must exist before createTabView, because every tab view added there has a
		// matching page added to this adapter.
		mTabsAdapter = new TabsAdapter(this, mViewPager);
		createTabView();
		
		// The cached copy is installed before the fresh request is queued, so a successful reply
		// in HandleGlobalTask replaces it.
		GlobalModel modelData = (GlobalModel) UIUtils.deserialization(GLOBAL_CACHE_KEY);
		AppContext.getInstance().setGlobalData(modelData);
		mRequest = RequestManager.queue().useBackgroundQueue();
		mRequest.addRequest(new WeiQuanRequest.GetGlobalRequest(), new HandleGlobalTask());
		
		// Registered so update() hears login, logout and update notices.
		AppContext.getInstance().addObserver(this);
		// Selects the first tab, which createTabView always fills with IndexFragment.
		mTabWidget.setChecked(0, true);
		
		locationSetting();
		
		handlePushTask();
		
		// Handles push extras carried by the launching intent; later pushes arrive through
		// onNewIntent.
		dispatchPushMessage(getIntent().getExtras());
		DebugLog.println(DeviceUtils.getDeviceInfo(this));
	}
	
	private void createTabView() {
		// position counts the tabs added, so each tab view gets its page's index: id 556 gives
		// index 0, video 1, sale 2, mine 3; ids 555, 774 or 561 give index, sns, mine; any other
		// id gives index, mine.
		int position = 0;
		addTabSpec("index", position++);
		if ("555".equals(Config.getQuanId()) 
				|| "774".equals(Config.getQuanId()) 
				|| "561".equals(Config.getQuanId())) {
			addTabSpec("sns", position++);
		} else if ("556".equals(Config.getQuanId())) {
			addTabSpec("video", position++);
			addTabSpec("sale", position++);
		}
		addTabSpec("mine", position++);
		mTabsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds one page and one tab view per call, in the same order, which keeps tab indices and page
	 * indices equal.
	 */
	private void addTabSpec(String key, int position) {
		int resId = 0, textId = 0;
		if (key.equals("index")) {
			resId = R.drawable.btn_index_selector;
			textId = R.string.weiquan_tab_index_text;
			mTabsAdapter.addTab(IndexFragment.class);
		} else if (key.equals("sns")) {
			resId = R.drawable.btn_sns_selector;
			textId = R.string.weiquan_tab_sns_text;
			mTabsAdapter.addTab(HomeFragment.class);
		} else if (key.equals("music")) {
			resId = R.drawable.btn_music_selector;
			textId = R.string.weiquan_tab_music_text;
			mTabsAdapter.addTab(HomeFragment.class);
		} else if (key.equals("video")) {
			resId = R.drawable.btn_video_selector;
			textId = R.string.weiquan_tab_video_text;
			mTabsAdapter.addTab(HomeFragment.class);
		} else if (key.equals("sale")) {
			resId = R.drawable.btn_sale_selector;
			textId = R.string.weiquan_tab_sale_text;
			mTabsAdapter.addTab(MarketFragment.class);
		} else if (key.equals("mine")) {
			resId = R.drawable.btn_mine_selector;
			textId = R.string.weiquan_tab_mine_text;
			mTabsAdapter.addTab(MineFragment.class);
		}
		mTabWidget.addTabView(resId, textId, position);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity is already running, so extras from a new push are dispatched here rather
		// than in onCreate.
		dispatchPushMessage(intent.getExtras());
	}
	
	private void handlePushTask() {
		String appKey = getString(R.string.baidu_push_key);
		// Registers with the Baidu push service using the app key from resources.
		PushManager.startWork(getApplicationContext(),
				0, appKey);
	}
	
	/**
	 * Takes the launch intent's extras from onCreate and a later push's from onNewIntent. A null
	 * bundle, or a push_type that is missing (defaulting to 0) or unknown, does nothing.
	 */
	private void dispatchPushMessage(Bundle bundle) {
		if (bundle != null) {
			int pushType = bundle.getInt("push_type", 0);
			//跳转话题
			if (pushType == 1) {
				final String tagId = bundle.getString("tagId");
				onRefresh(tagId);
				return;
			}
			//跳转话题详情
			if (pushType == 2) {
				final String sayId = bundle.getString("sayId");
				UIUtils.startDetailView(this, sayId, false);
				return;
			}
			//跳转圈子
			if (pushType == 3) {
				final String quanId = bundle.getString("quanId");
				UIUtils.startQuanListView(this, quanId);
			}
		}
	}
	
	/**
	 * Stores "latitude,longitude" in settings only for GPS or network fixes; other result types
	 * are only logged. For example, 39.9 and 116.4 are saved as "39.9,116.4".
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				String local = location.getLatitude() + "," + location.getLongitude();
				DebugLog.i("baidu loaction", location.getLocType() + "--" + local);
				int errorCode = location.getLocType();
				if(errorCode == BDLocation.TypeGpsLocation // GPS定位结果
						|| errorCode == BDLocation.TypeNetWorkLocation) {// 网络定位结果
					SettingUtils.setLocationString(MainTabsActivity.this, local);
				}
			}
		}
		
	}
	
	/**
	 * Requests high-accuracy fixes in bd09ll coordinates with GPS, address and direction, then
	 * starts the client; onDestroy stops it.
	 */
	private void locationSetting() {
		mLocationClient = new LocationClient(this);
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	@Override
	public void onChanged(int position) {
		// Jumps without animation; onPageSelected then checks the same tab.
		mViewPager.setCurrentItem(position, false);
	}
	/**
	 * Tab 1 holds a HomeFragment only when the quan id adds a sns or video tab. If it holds another
	 * page, or that fragment has not been created yet, the tag id is dropped.
	 */
	public void onRefresh(String tagId) {
		// Also moves the tab widget, through onPageSelected.
		mViewPager.setCurrentItem(1, false);
		Fragment f = mTabsAdapter.getFragment(1);
		if (f instanceof HomeFragment) {
			((HomeFragment) f).setTagId(tagId);
		}
	}
	
	public void updateUserInfo() {
		// createTabView always adds the mine tab last, so the last page is the MineFragment;
		// getFragment returns null before that page is created, and the update is skipped.
		int position = mTabsAdapter.getCount() - 1;
		MineFragment f = (MineFragment) mTabsAdapter.getFragment(position);
		if (f != null) {
			f.updateUserInfo();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// All three keys lead to the same refresh; any other key or a null payload is ignored.
		if (data != null) {
			String key = data.toString();
			if (key.equals("login")) {
				updateUserInfo();
			} else if (key.equals("logout") || key.equals("update")) {
				updateUserInfo();
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		mTabWidget.setChecked(position, true);
	}

	/**
	 * Parses the reply off the main thread; on success it swaps the global data in AppContext and
	 * overwrites the cache, while a failure leaves the cached copy in place.
	 */
	private class HandleGlobalTask extends RequestCallback<String, Result> {

		@Override
		public Result doInBackground(String content) {
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_GLOBAL);
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {
				GlobalModel modelData = (GlobalModel) result.getData();
				AppContext.getInstance().setGlobalData(modelData);
				UIUtils.serialization(GLOBAL_CACHE_KEY, modelData);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The client is stopped before its listener is removed and the reference dropped.
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(mLocationListener);
		mLocationClient = null;
		// Removes every observer of AppContext, not only this activity.
		AppContext.getInstance().deleteObservers();
		super.onDestroy();
	}
	
}
