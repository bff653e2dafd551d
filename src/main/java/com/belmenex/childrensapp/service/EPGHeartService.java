/*
 * Background service that keeps the user's session with the auth server alive. onStartCommand
 * picks the host from the serverType preference, works out the heartbeat period from
 * app.epgHeartTime, decodes the stored credentials and schedules message 112 on scheduler. Each
 * 112 sends a heartbeat to app.epgHeartUrl when the network is up and then schedules itself again.
 * A heartbeat status of zero or less, or a later network change with status 1 or 0, starts a
 * re-login: first a login code request, then the login, whose reply refreshes the token and
 * session fields on the application object. All replies come back through messageCallback, keyed
 * by the Constans request codes.
 */
package com.belmenex.childrensapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.common.NetworkType;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.AAAReturnDatas;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.TokenUtil;
import com.belmenex.childrensapp.util.VersionUtil;

import java.util.TimerTask;

/**
 * EPG心跳保持服务，异常（网络、AAA连接断开）后自动重连
 *
 */
public class EPGHeartService extends Service implements NetworkType.NetworkChangeListener, PathConstants {

    public static final String tag = EPGHeartService.class.getSimpleName();

    private ChildrenApplication app = null;//本地数据
    private VolleyRequest volleyRequest = null;

    private String userId = null;
    private String password = null;
    private StringCipher cipher = null;

    private NetworkType networkType = null;
    /**
     * Lets onNetworkChanged ignore the first notification it receives.
     */
    private boolean firstCheck = true;

    /**
     * Carries both the timed 111/112 messages and the request replies; it is set to null in
     * onDestroy, and the timed cases schedule themselves again only while it is non-null.
     */
    private MessageHandler scheduler = null;

    private String host = null;
    private String port = null;
    private String softwareType = null;

    private HeartTask heartTask = null;

    /**
     * Heartbeat period in milliseconds, computed only in onStartCommand; login replies that change
     * app.epgHeartTime take effect only at the next start command.
     */
    private int intervalMillis = 60000;

    @Override
    public void onCreate() {
        super.onCreate();

        scheduler = new MessageHandler(messageCallback);

        app = ChildrenApplication.getInstance();

        networkType = new NetworkType(getApplicationContext());
        networkType.listener = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // serverType 0, the default, selects the main host with software type "3Q_1"; any other
        // value selects the staging host with "1". Both use port 8660.
        int serverType = PreferenceUtil.getInt(this, "serverType", 0);
        if (serverType == 0) {
            host = "auth.main.example";
            port = "8660";
            softwareType = "3Q_1";
        } else {
            host = "auth.staging.example";
            port = "8660";
            softwareType = "1";
        }
        com.vincestyling.netroid.toolbox.FileDownloader.setUserToken(app.getUserToken());
        volleyRequest = new VolleyRequest(this);

        // Example: epgHeartTime "300" gives 300, which is above 60 and becomes 280, so
        // intervalMillis is 280 000. Null, empty or "0" gives 60, so 60 000; "45" gives 45 000.
        int interval = 0;
        String result = app.epgHeartTime;
        if (result != null && !TextUtils.isEmpty(result)
                && !result.trim().equals("0")) {
            interval = Integer.parseInt(result.trim());
        } else {
            interval = 60;
        }
        if (interval > 60) {// 超过心跳间隔时间
            interval = interval - 20;// 提前20秒开始请求
        }
        intervalMillis = interval * 1000;//转化为毫秒

        cipher = new StringCipher();
        userId = PreferenceUtil.getString(this, "userId", "");
        password = PreferenceUtil.getString(this, "password", "");
        // Credentials are decoded only when both are stored; otherwise the raw, possibly empty,
        // values are kept for building the token.
        if (userId != null && !TextUtils.isEmpty(userId) && password != null
                && !TextUtils.isEmpty(password)) {
            userId = StringCipher.decode(userId, StringCipher.appKey);
            password = StringCipher.decode(password, StringCipher.appKey);
        }

        if (scheduler != null) {
            // Removing a pending 112 first stops repeated start commands from running several
            // heartbeat loops side by side.
            scheduler.handler.removeMessages(112);
            scheduler.sendEmptyMessageDelayed(112, intervalMillis);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (scheduler != null) {
            scheduler.release();
            scheduler = null;
        }

        // Stops the network notifications so the listener no longer calls into the destroyed
        // service.
        if (networkType != null) {
            networkType.unregister();
        }

        if (heartTask != null) {
            heartTask.cancel();
            heartTask = null;
        }


    }

    /**
     * 请求AAA登录码
     */
    private void requestLoginCode() {
        // Starts the re-login chain, whose reply arrives in messageCallback as LOGIN_CODE_REQUEST;
        // it relies on host, port and userId set in onStartCommand.
        String url = String.format(
                "http://%1$s:%2$s/aaa/ott/getLoginCode?userid=%3$s", host,
                port, userId).replace("??", "?");
        // Created here too, for calls that arrive before onStartCommand has made one.
        if (volleyRequest == null) {
            volleyRequest = new VolleyRequest(this);
        }
        volleyRequest.configure(scheduler, Constans.LOGIN_CODE_REQUEST,
                url, tag);
        volleyRequest.executeSimple();
    }

    @Override
    public final void onNetworkChanged(int status) {
        // The first notification is dropped; only later ones can start a re-login.
        if (firstCheck) {
            firstCheck = false;
            return;
        }
        // Only status values 1 and 0 start a re-login; other values are ignored.
        if (status == 1
                || status == 0) {
            requestLoginCode();
        }
    }

    /**
     * 定时心跳任务
     *
     */
    private final class HeartTask extends TimerTask {
        EPGHeartService service;

        @Override
        public void run() {
            service.requestLoginCode();
        }
    }

    private Handler.Callback messageCallback = new Handler.Callback() {// EPG心跳消息处理
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Constans.LOGIN_CODE_REQUEST: {// 获取登录码
                    // configs.action holds the raw reply body; an empty or unparsable login code
                    // ends the chain with no retry.
                    RequestConfig configs = (RequestConfig) msg.obj;
                    String loginCode = configs.action;
                    loginCode = ResponseParser.parseLoginCode(loginCode);
                    if (loginCode != null && !TextUtils.isEmpty(loginCode)) {
                        // Uses the credentials decoded in onStartCommand together with the code
                        // just received.
                        String token = TokenUtil.encryptToken(
                                EPGHeartService.this, userId, password,
                                loginCode);
                        int loginWay = PreferenceUtil.getInt(
                                EPGHeartService.this, "loginWay", 1);
                        // Slots are filled by index: %5 empty, %6 Wi-Fi MAC, %7 package name, %8
                        // version name, %9 softwareType and %10 loginWay as an int. The reply
                        // comes back as LOGIN_AAA_REQUEST.
                        String url = String
                                .format("http://%1$s:%2$s/aaa/ott/login?userid=%3$s&Authenticator=%4$s&software_type=%5$s&wifimac=%6$s&softwareid=%7$s&appversion=%8$s&dataversion=%9$s&anonymouslogin=%10$d&apptype=childrenAPP&type=AndroidMobile",
                                        host, port, userId, token, "",
                                        NetworkUtils
                                                .getWifiMacAddress(EPGHeartService.this),
                                        VersionUtil
                                                .getPackageName(EPGHeartService.this),
                                        VersionUtil
                                                .getVersionName(EPGHeartService.this),
                                        softwareType, loginWay)
                                .replace("??", "?");

                        volleyRequest.configure(scheduler, Constans.LOGIN_AAA_REQUEST, url, tag);
                        volleyRequest.executeSimple();
                    }
                    break;
                }
                case Constans.LOGIN_AAA_REQUEST: {// AAA登录
                    RequestConfig configs = (RequestConfig) msg.obj;
                    String result = configs.action;// 返回的值
                    AAAReturnDatas data = ResponseParser
                            .parseAaaReturn(result);
                    // Only returnCode "0" updates state; a failed login changes nothing.
                    if (data != null && data.getReturnCode().equals("0")) {// 登录成功
                        // An empty token keeps the old one, while the heartbeat URL and time, the
                        // update URL and the expiry are overwritten, so the next 112 already uses
                        // the new heartbeat URL.
                        if (data.getUsertoken() != null
                                && !TextUtils.isEmpty(data.getUsertoken()))
                            app.userToken = data.getUsertoken();

                        app.epgHeartUrl = data.getEPGHeartUrl();
                        app.epgHeartTime = data.getEPGHeartTime();
                        app.tokenUpdateUrl = data.getTokenUpdateUrl();
                        app.tokenExpireTime = data.getTokenExpireTime();
                        com.vincestyling.netroid.toolbox.FileDownloader.setUserToken(app.getUserToken());
                    }
                    break;
                }
                case Constans.UPDATE_HEAET_REQUEST: {
                    RequestConfig configs = (RequestConfig) msg.obj;
                    String result = configs.action;// 返回的值
                    // A status of zero or less starts a fresh login; a positive status needs no
                    // action.
                    if (ResponseParser.parseHeart(result).getStatus() <= 0) {
                        requestLoginCode();
                    }
                    break;
                }
                // Schedules itself again with intervalMillis whether or not the network was up.
                case 111: {// 心跳之前检测网络
                    if (NetworkUtils.isNetworkConnected(EPGHeartService.this)) {
                        requestLoginCode();
                    }
                    if (scheduler != null) {
                        scheduler.sendEmptyMessageDelayed(111, intervalMillis);
                    }
                    break;
                }
                case 112: {// EPG心跳保持
                    if (NetworkUtils.isNetworkConnected(EPGHeartService.this)) {
                        // streamStatus is always sent as "0".
                        String current_pos = "0";
                        String url = app.epgHeartUrl;
                        if (url != null) {
                            // Percent signs already in the heartbeat URL are doubled so that
                            // String.format keeps them as written, and format then turns "%1$s"
                            // into the text "%s". Example: "...a=1%20" stays "...a=1%20" with
                            // "userToken=%s&streamStatus=0&type=AndroidMobile" appended by
                            // appendUrlParam, so the token placeholder stays in the URL.
                            url = CommonUtils.appendUrlParam(url.replace("%", "%%"), "userToken=%1$s&streamStatus=" + current_pos + "&type=AndroidMobile");
                            url = String
                                    .format(url,
                                            "%s");
                            volleyRequest.configure(scheduler, Constans.UPDATE_HEAET_REQUEST, url, tag);
                            volleyRequest.executeSimple();
                        }
                    }
                    // Scheduled again even when offline or when there is no heartbeat URL, so the
                    // loop goes on until onDestroy clears scheduler.
                    if (scheduler != null) {
                        scheduler.sendEmptyMessageDelayed(112, intervalMillis);
                    }
                    break;
                }
            }
            // Every message counts as handled, including unknown codes.
            return true;
        }
    };
}
