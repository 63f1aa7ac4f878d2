/*
 * Application singleton that sets up version info, analytics, build-driven Config values, the
 * saved user, networking, push, logging and, when switched on, the chat SDK, but only in the
 * package's main process. Afterwards it holds the current user, global data, contact list and an
 * observer hub shared by screens. onCreate stores the instance before anything else, so
 * getInstance works during initialization. The initialize steps run in order because later steps
 * read Config values that initAppSettings sets. The observer methods rely on initialize having
 * created mObserable.
 */
package com.briviza.mobile.weiquan.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Volley;
import com.android.volley.core.RequestManager;
import com.baidu.frontia.FrontiaApplication;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnNotificationClickListener;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.MainTabsActivity;
import com.briviza.mobile.weiquan.bean.GlobalModel;
import com.briviza.mobile.weiquan.chat.ChatActivity;
import com.briviza.mobile.weiquan.chat.bean.User;
import com.briviza.mobile.weiquan.chat.utils.PreferenceUtils;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.log.DebugLog;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.ixnotro.weave.mobile.BuildConfig;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Observer;

public class AppContext extends FrontiaApplication {

    private GlobalModel mGlobalData;
    /**
     * Set in onCreate in every process, including those where initialize is skipped.
     */
    private static AppContext instance;
    private com.briviza.mobile.weiquan.bean.User mUser;
    private NotifyObserable mObserable;
    private int mVersionCode;
    private String mVersionName;
    /**
     * Filled once in initialize; stays false in processes that skip initialize.
     */
    public static boolean isExistsMarket;
    private Map<String, User> contactList;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Android may create this Application in several processes of the same package; only the
        // process whose name equals the package name runs initialize, so the SDKs and the crash
        // handler are set up once.
        if (checkIfIsAppRunning(getPackageName())) {
            initialize();
        }
    }

    private void initialize() {
        initAppVersion();
        initAppUmengSdk();
        initAppSettings();

        mObserable = new NotifyObserable();
        // Restores the saved user so that isLogin holds across restarts; logout clears both this
        // field and the saved settings.
        mUser = SettingUtils.getUser(this);
        RequestManager.initializeWith(this);
        // 百度云推送服务
        FrontiaApplication.initFrontiaApplication(this);
        // Config.isDebug already holds the build flag here because initAppSettings ran above;
        // moving these calls earlier would read Config before it is set.
        Volley.setLoggable(Config.isDebug());
        DebugLog.enableDebugLogging(Config.isDebug());
        isExistsMarket = UIUtils.isExistsMarket(AppContext.this);
        sendCrashReport();
        if (Config.isOpenEasemob()) {
            // 启动环信
            initChatOption();
        }
    }

    /**
     * 初始化UMengSdk
     */
    private void initAppUmengSdk() {
        String channel = UIUtils.getApplicationForChannel(this);
        // An empty or missing channel falls back to the fixed name guanwang, so analytics always
        // receive a channel.
        if (TextUtils.isEmpty(channel))
            channel = "guanwang";
        System.out.println("channel:" + channel);
        AnalyticsConfig.setAppkey("UMENG_APPKEY_PLACEHOLDER");
        AnalyticsConfig.setChannel(channel);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * 初始化app属性
     */
    private void initAppSettings() {
        // Copies build-time flags into Config; initialize reads isDebug and isOpenEasemob after
        // this, so it must run before those checks.
        Config.setQuanId(BuildConfig.QUAN_ID);
        Config.setDebug(BuildConfig.DEBUG);
        Config.setEasemob(BuildConfig.EASEMOB_SWITCH);
        Resources mResource = getResources();
        Config.mQQAppId = mResource.getString(R.string.qq_appid);
        Config.mQQSecret = mResource.getString(R.string.qq_secret);
        Config.mWeiXinAppId = mResource.getString(R.string.weixin_appid);
        Config.mWeiXinAppSecret = mResource.getString(R.string.weixin_secret);
    }

    private void sendCrashReport() {
        // Only non-debug builds install this handler; in debug builds crashes keep the platform's
        // default behaviour.
        if (!Config.isDebug()) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    String info = UIUtils.getStackTraceString(throwable);
                    File root = UIUtils.getBestCacheDir(AppContext.this, "log");
                    File mTraceFile = new File(root, "traces.txt");
                    UIUtils.wirteToFile(mTraceFile.getAbsolutePath(), info);
                    // Exits right after writing the stack trace to traces.txt in the log cache
                    // directory, without passing the throwable to the previous default handler.
                    System.exit(-1);
                }
            });
        }
    }

    public static AppContext getInstance() {
        return instance;
    }

    public com.briviza.mobile.weiquan.bean.User getLoginUser() {
        return mUser;
    }

    public void setUser(com.briviza.mobile.weiquan.bean.User user) {
        mUser = user;
    }

    public String getLoginUserId() {
        // Returns an empty string rather than null when nobody is logged in, so callers can
        // compare ids without a null check.
        return mUser != null ? mUser.getUser_id() : "";
    }

    public GlobalModel getGlobalData() {
        return mGlobalData;
    }

    public void setGlobalData(GlobalModel global) {
        mGlobalData = global;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * 是否登录
     *
     * @return true 已登录 false 未登录
     */
    public boolean isLogin() {
        // A stored user whose id is empty still counts as logged out.
        return mUser != null && !TextUtils.isEmpty(mUser.getUser_id());
    }

    public void logout() {
        mUser = null;
        SettingUtils.clearAll(this);
    }

    public void notifyObservers() {
        // mObserable exists only after initialize, so these observer methods are for the main
        // process only; elsewhere the field is null.
        mObserable.notifyObservers();
    }

    public void notifyObservers(Object data) {
        mObserable.notifyObservers(data);
    }

    public void addObserver(Observer observable) {
        mObserable.addObserver(observable);
    }

    public void deleteObservers() {
        mObserable.deleteObservers();
    }

    private void initAppVersion() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            // Flag 0 asks only for basic package info; on NameNotFoundException the version fields
            // keep 0 and null.
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            mVersionCode = pi.versionCode;
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean checkIfIsAppRunning(final String packageName) {
        int pid = android.os.Process.myPid();//获取当前程序的标识
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);//获得activitymanager实例
        List<ActivityManager.RunningAppProcessInfo> mRunningList = mActivityManager.getRunningAppProcesses();//获取应用程序运行列表
        for (ActivityManager.RunningAppProcessInfo appProcess : mRunningList) {
            // Both pid and name must match: a process of this app with a suffixed name, such as
            // package:remote, fails the name test and gets false.
            if (appProcess.pid == pid && packageName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initChatOption() {
        EMChat.getInstance().init(instance);
        // debug mode, you'd better set it to false, if you want release your App officially.
        EMChat.getInstance().setDebugMode(true);
        Log.d("EMChat", "initialize EMChat SDK");

        // get local setting
        EMChatOptions eMChatOptions = EMChatManager.getInstance().getChatOptions();
        eMChatOptions.setAcceptInvitationAlways(false);
        eMChatOptions.setUseRoster(true);
        eMChatOptions.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance(instance).getSettingMsgNotification());
        eMChatOptions.setNoticeBySound(PreferenceUtils.getInstance(instance).getSettingMsgSound());
        eMChatOptions.setNoticedByVibrate(PreferenceUtils.getInstance(instance).getSettingMsgVibrate());
        eMChatOptions.setUseSpeaker(PreferenceUtils.getInstance(instance).getSettingMsgSpeaker());

        eMChatOptions.setOnNotificationClickListener(new OnNotificationClickListener() {

            @Override
            public Intent onNotificationClick(EMMessage message) {
                // Tapping a chat notification opens ChatActivity: a single chat passes the sender
                // as userId, and any other chat type passes the recipient as groupId.
                Intent intent = new Intent(instance, ChatActivity.class);
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                } else { // 群聊信息
                    // message.getTo()为群聊id
                    intent.putExtra("groupId", message.getTo());
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                }
                return intent;
            }
        });

        EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
    }

    class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(int error) {
            // Only disconnect code -1014 is handled; every other code is ignored.
            if (error == -1014) {
                // 显示帐号在其他设备登陆dialog
                Intent intent = new Intent(instance, MainTabsActivity.class);
                // This Application is not an activity, so starting one from it needs
                // FLAG_ACTIVITY_NEW_TASK; the conflict extra set to true goes along to
                // MainTabsActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("conflict", true);
                startActivity(intent);
            }
        }
    }

    public void setContactList(Map<String, User> userlist) {
        // Keeps the caller's map reference as given, without copying it.
        contactList = userlist;
    }
}
