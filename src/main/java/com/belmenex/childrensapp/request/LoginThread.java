/*
 * Runs one GET request for a caller and, when the server answers with returnCode "202", performs
 * one silent re-login and then repeats the request. run() fills the current user token into
 * request.baseUrl and puts the call on the shared Volley queue. Results go back to
 * request.resultHandler as a RequestConfig marked "request_success" or "request_failed". The
 * re-login chain runs mHandler (fetch the login code), then sendRequest with getLoginCodeWhat,
 * then sendRequest with loginWhat, then mHandler again, which calls run() with the token now
 * stored on the application object. loginPending limits each instance to one pass through this
 * chain, so a second "202" is reported as a failure.
 */
package com.belmenex.childrensapp.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.AAAReturnDatas;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.TokenUtil;
import com.belmenex.childrensapp.util.VersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静默登录线程
 *
 */
public class LoginThread extends Thread implements PathConstants {

    private static final String tag = LoginThread.class.getSimpleName();

    /**
     * Message codes shared by mHandler and sendRequest: getLoginCodeWhat marks the login-code step
     * and loginWhat the login step, so both switches depend on these two values.
     */
    private final int getLoginCodeWhat = 777;
    private final int loginWhat = 888;
    Context context = null;
    private RequestConfig request = null;
    /**
     * Holds the user token read by run() and the session fields overwritten after a successful
     * login.
     */
    private ChildrenApplication app = null;//本地数据
    /**
     * Set only on the main request, so a caller can cancel it through the queue by this tag; the
     * login steps use the class tag instead.
     */
    private String requestTag = null;
    /**
     * True until the first "202" answer and never set back, which is what allows only one re-login
     * per instance.
     */
    private boolean loginPending = true;

    public LoginThread(Context context, RequestConfig request, String requestTag) {
        this.request = request;
        // Kept as the application context so the thread and its queued callbacks do not keep a
        // shorter-lived context reachable.
        this.context = context.getApplicationContext();
        this.requestTag = requestTag;
        this.loginPending = true;
        this.app = ChildrenApplication.getInstance();
    }

    @Override
    public void run() {
        // One result object per run() call, filled only on the success path; failures build their
        // own in notifyFailure.
        final RequestConfig configs = new RequestConfig();
        // Always starts from request.baseUrl rather than an earlier substituted URL, so a rerun
        // after re-login picks up the new token.
        String action = request.baseUrl;

        if (action != null) {
            // Only one spelling is substituted: if both "userToken=%s" and "usertoken=%s" occur,
            // only the camel-case one is replaced. Example: "...?userToken=%s&id=5" with token
            // "abc" becomes "...?userToken=abc&id=5".
            if (action.contains("userToken=%s") || action.contains("usertoken=%s")) {
                if (action.contains("userToken=%s")) {
                    action = action.replace("userToken=%s", "userToken="
                            + app.getUserToken());

                } else if (action.contains("usertoken=%s")) {
                    action = action.replace("usertoken=%s", "usertoken="
                            + app.getUserToken());

                }
            }
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, action, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String res = null;
                try {
                    // returnCode is read only when the body contains that text and parses as JSON;
                    // a missing field or a JSONException leaves res null, and the body is then
                    // delivered as a success.
                    if (s != null && s.contains("returnCode")) {
                        JSONObject jobj = new JSONObject(s);
                        res = jobj.getString("returnCode");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: {"returnCode":"202"} with loginPending still true starts the login
                // chain; the same answer to the repeated request goes to notifyFailure. Any other
                // code, such as "0", is treated as success.
                if (res != null && res.equals("202")) {
                    // token 失效，需要重新获取
                    if (loginPending) {
                        loginPending = false;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(getLoginCodeWhat);
                        }
                    } else {
                        notifyFailure();
                    }
                } else {
                    // The raw response body travels in configs.action; the other fields are copied
                    // from the caller's config so the receiver can tell which request this
                    // answers.
                    configs.failureMessage = "request_success";
                    configs.extraJson = null;
                    configs.action = s;
                    // request settings
                    configs.resultHandler = request.resultHandler;
                    configs.requestType = request.requestType;
                    configs.token = request.token;
                    configs.cacheEnabled = request.cacheEnabled;
                    configs.retryCount = request.retryCount;

                    if (configs.resultHandler != null) {
                        // The message comes from the caller's own handler and is tagged with
                        // requestType, which the receiving switch uses to route it.
                        Message msg = configs.resultHandler.handler.obtainMessage();
                        msg.what = configs.requestType;
                        msg.obj = configs;
                        configs.resultHandler.sendMessage(msg);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors and timeouts are reported as failures straight away, with no
                // re-login attempt.
                notifyFailure();
            }
        });
        stringRequest.setTag(requestTag);
        // 30 000 ms initial timeout and one retry; with a backoff multiplier of 1.0, the retry's
        // timeout doubles to 60 000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1, 1.0f));
        VolleyManager.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Runs one step of the login chain, with what choosing how the body is handled. A null body or
     * any other what is ignored.
     */
    private void sendRequest(String url, final int what) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    switch (what) {
                        case getLoginCodeWhat: {
                            // 获取登录码
                            String code = ResponseParser.parseLoginCode(s);
                            // An empty or unparsable login code ends the chain here without
                            // calling notifyFailure, so the caller gets no message for this
                            // request.
                            if (code != null && !TextUtils.isEmpty(code)) {
                                // 登录码不为空
                                String server = "", softwareType = "";
                                int serverType = PreferenceUtil.getInt(
                                        context, "serverType", 0);

                                // serverType 0, the default, selects the main host and software
                                // type "3Q_1"; any other value selects the staging host with "1".
                                if (serverType == 0) {
                                    server = "auth.main.example";
                                    softwareType = "3Q_1";
                                } else {
                                    server = "auth.staging.example";
                                    softwareType = "1";
                                }

                                String userId = PreferenceUtil.getString(context,
                                        "userId", "");
                                String pwd = PreferenceUtil.getString(context,
                                        "password", "");

                                // Stored credentials are encoded and are decoded only when both
                                // are present; otherwise the raw, possibly empty, preference
                                // values go into the token.
                                if (userId != null && !TextUtils.isEmpty(userId)
                                        && pwd != null
                                        && !TextUtils.isEmpty(pwd)) {
                                    StringCipher cipher = new StringCipher();
                                    userId = StringCipher.decode(userId, StringCipher.appKey);
                                    pwd = StringCipher.decode(pwd, StringCipher.appKey);
                                }

                                // The authenticator is built from the credentials and the login
                                // code just received, so the code fetch has to come before this
                                // step.
                                String token = TokenUtil.encryptToken(context,
                                        userId, pwd, code);
                                int loginWay = PreferenceUtil.getInt(context,
                                        "loginWay", 1);
                                // Arguments fill the slots by index: %5 gets an empty string, %6
                                // the Wi-Fi MAC, %7 the package name, %8 the version name, %9
                                // softwareType and %10 loginWay, which must be an int for %d. The
                                // replace collapses a doubled "?" into one.
                                String url = String
                                        .format("http://%1$s:%2$s/aaa/ott/login?userid=%3$s&Authenticator=%4$s&software_type=%5$s&wifimac=%6$s&softwareid=%7$s&appversion=%8$s&dataversion=%9$s&anonymouslogin=%10$d&apptype=childrenAPP&type=AndroidMobile",
                                                server, "8660",
                                                userId,
                                                token,
                                                "",
                                                NetworkUtils
                                                        .getWifiMacAddress(context),
                                                VersionUtil.getPackageName(context),
                                                VersionUtil.getVersionName(context),
                                                softwareType, loginWay)
                                        .replace("??", "?");
                                //登录
                                sendRequest(url, loginWhat);
                            }
                            break;
                        }
                        case loginWhat: {
                            // 成功登录后回复的值
                            AAAReturnDatas data = ResponseParser.parseAaaReturn(s);
                            // Only returnCode "0" counts as a successful login; any other code, or
                            // a reply that parses to null, is reported as a failure.
                            if (data != null && data.getReturnCode().equals("0")) {
                                // 登录成功
                                if (data.getUsertoken() != null && !TextUtils.isEmpty(data.getUsertoken())) {
                                    app.userToken = data.getUsertoken();
                                }

                                app.epgHeartUrl = data.getEPGHeartUrl();
                                app.epgHeartTime = data.getEPGHeartTime();
                                app.tokenUpdateUrl = data.getTokenUpdateUrl();
                                app.tokenExpireTime = data
                                        .getTokenExpireTime();
                                // The file downloader gets the same token, so downloads use the
                                // new session.
                                com.vincestyling.netroid.toolbox.FileDownloader.setUserToken(app.getUserToken());
                                // 需要重新请求
                                mHandler.sendEmptyMessage(loginWhat);
                            } else {
                                notifyFailure();
                            }
                            break;
                        }
                    }
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                notifyFailure();
            }
        });
        // Uses the class tag, not requestTag, so cancelling the caller's tag leaves a login step
        // that is in flight alone.
        stringRequest.setTag(tag);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1, 1.0f));
        VolleyManager.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Reports failure with failureMessage "request_failed" and a null action, copying the same
     * request settings as the success path so the receiver can match it. Nothing is sent when the
     * caller gave no resultHandler.
     */
    private void notifyFailure() {
        RequestConfig configs = new RequestConfig();
        configs.failureMessage = "request_failed";
        configs.extraJson = null;
        configs.action = null;
        configs.resultHandler = request.resultHandler;
        configs.requestType = request.requestType;
        configs.token = request.token;
        configs.cacheEnabled = request.cacheEnabled;
        configs.retryCount = request.retryCount;
        if (configs.resultHandler != null) {
            Message msg = configs.resultHandler.handler.obtainMessage();
            msg.what = configs.requestType;
            msg.obj = configs;
            configs.resultHandler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs LoginThread, so
     * the steps posted here run there and not on this thread; constructing it on a thread without
     * a Looper throws.
     */
    private Handler mHandler = new Handler() {
        public final void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case getLoginCodeWhat: {
                    // Both server types use port 8660; only the host differs.
                    String server = "", port = "";
                    int serverType = PreferenceUtil.getInt(context,
                            "serverType", 0);
                    if (serverType == 0) {
                        server = "auth.main.example";
                        port = "8660";
                    } else {
                        server = "auth.staging.example";
                        port = "8660";
                    }
                    String userId = PreferenceUtil.getString(context, "userId", "");
                    // The stored user id is decoded only when present; an empty id gives a URL
                    // with an empty userid parameter.
                    if (userId != null && !TextUtils.isEmpty(userId)) {
                        StringCipher cipher = new StringCipher();
                        userId = StringCipher.decode(userId, StringCipher.appKey);
                    }
                    String url = String.format(
                            "http://%1$s:%2$s/aaa/ott/getLoginCode?userid=%3$s",
                            server, port, userId)
                            .replace("??", "?");
                    // 获取登录码
                    sendRequest(url, getLoginCodeWhat);
                    break;
                }
                case loginWhat: {
                    // 重新请求
                    LoginThread.this.run();
                    break;
                }
            }
        }
    };
}
