package com.belmenex.childrensapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belmenex.childrensapp.activity.RegisterActivity;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.AAAReturnDatas;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.datas.IndexReturnDatas;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.PictureCache;
import com.belmenex.childrensapp.db.PictureDB;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.InstallationId;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.TokenUtil;
import com.belmenex.childrensapp.util.VersionUtil;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 启动页：登录AAA（无账号时匿名登录），请求首页和用户信息后进入首页；isExitToLogin 时显示账号登录，isExitApplication 时退出
 */
public class WelcomeActivity extends BaseStatusBarActivity implements View.OnClickListener, Constans {

	private static final String TAG = WelcomeActivity.class.getSimpleName();

	private ChildrenApplication app = null;
	private MessageHandler handler = null;
	private VolleyRequest volleyRequest = null;
	private ChildToast toast = null;

	private View loginLayout = null;
	private EditText phoneEdit = null;
	private EditText passwordEdit = null;

	private String host = null;
	private String port = null;
	private String softwareType = null;

	// 本次登录的账号
	private String userId = null;
	private String password = null;
	private int loginWay = ANONYMOUS_LOGIN;
	private boolean isExitToLogin = false;

	private List<CategoryDatas> homeMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("isExitApplication", false)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_welcome);

		app = ChildrenApplication.getInstance();
		handler = new MessageHandler(handlerCallback);
		volleyRequest = new VolleyRequest(this);
		toast = new ChildToast(this);

		// 上次缓存的欢迎图
		Drawable picture = new PictureCache(this, PictureDB.PICTURE_TABLE_NAME).getPicture();
		if (picture != null) {
			((ImageView) findViewById(R.id.welcome_imageview)).setImageDrawable(picture);
		}
		loginLayout = findViewById(R.id.login_layout);
		phoneEdit = (EditText) findViewById(R.id.login_phone_edittext);
		passwordEdit = (EditText) findViewById(R.id.login_password_edittext);
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_register_text).setOnClickListener(this);
		findViewById(R.id.login_forget_password_text).setOnClickListener(this);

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

		isExitToLogin = getIntent().getBooleanExtra("isExitToLogin", false);
		if (isExitToLogin) {
			loginLayout.setVisibility(View.VISIBLE);
			return;
		}

		userId = PreferenceUtil.getString(this, "userId", "");
		password = PreferenceUtil.getString(this, "password", "");
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)
				|| !PreferenceUtil.getBoolean(this, "autoLogin", true)) {
			// 无账号或已退出：匿名登录
			userId = new InstallationId().getInstallationId(this);
			password = ANONYMOUS_LOGIN_PASSWORD;
			storeAccount(userId, password, ANONYMOUS_LOGIN);
		} else {
			userId = StringCipher.decode(userId, StringCipher.appKey);
			password = StringCipher.decode(password, StringCipher.appKey);
		}
		loginWay = PreferenceUtil.getInt(this, "loginWay", ANONYMOUS_LOGIN);
		requestLoginCode();
	}

	/**
	 * 保存账号（与注册页相同的加密方式）
	 */
	private void storeAccount(String id, String pwd, int way) {
		PreferenceUtil.putString(this, "userId", StringCipher.encode(id, StringCipher.appKey));
		PreferenceUtil.putString(this, "password", StringCipher.encode(pwd, StringCipher.appKey));
		PreferenceUtil.putInt(this, "loginWay", way);
	}

	/**
	 * 请求AAA登录码
	 */
	private void requestLoginCode() {
		String url = String.format(LOGIN_CODE_URL, host, port, userId).replace("??", "?");
		volleyRequest.configure(handler, LOGIN_CODE_REQUEST, url, TAG);
		volleyRequest.execute();
	}

	private void loginFailed(String description) {
		toast.show(description != null && !TextUtils.isEmpty(description) ? description
				: getResources().getString(R.string.login_failed));
		findViewById(R.id.login_button).setEnabled(true);
	}

	private Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			RequestConfig configs = (RequestConfig) msg.obj;
			if (configs == null || !"request_success".equals(configs.failureMessage)) {
				loginFailed(null);
				return true;
			}
			String action = configs.action;
			switch (msg.what) {
				case LOGIN_CODE_REQUEST: {// 获取登录码
					String loginCode = ResponseParser.parseLoginCode(action);
					if (loginCode == null || TextUtils.isEmpty(loginCode)) {
						loginFailed(null);
						break;
					}
					String token = TokenUtil.encryptToken(WelcomeActivity.this, userId, password, loginCode);
					String url = String.format(LOGIN_AAA_URL, host, port, userId, token, "",
							NetworkUtils.getWifiMacAddress(WelcomeActivity.this),
							VersionUtil.getPackageName(WelcomeActivity.this),
							VersionUtil.getVersionName(WelcomeActivity.this), softwareType, loginWay)
							.replace("??", "?");
					volleyRequest.configure(handler, LOGIN_AAA_REQUEST, url, TAG);
					volleyRequest.execute();
					break;
				}
				case LOGIN_AAA_REQUEST: {// AAA登录
					AAAReturnDatas data = ResponseParser.parseAaaReturn(action);
					if (data == null || !AAA_LOGIN_SUCCESS.equals(data.getReturnCode())) {
						loginFailed(data == null ? null : data.getDescription());
						break;
					}
					if (isExitToLogin) {
						storeAccount(userId, password, NORMAL_LOGIN);
						PreferenceUtil.putBoolean(WelcomeActivity.this, "autoLogin", true);
					}
					app.userToken = data.getUsertoken();
					app.epgHeartUrl = data.getEPGHeartUrl();
					app.epgHeartTime = data.getEPGHeartTime();
					app.tokenUpdateUrl = data.getTokenUpdateUrl();
					app.tokenExpireTime = data.getTokenExpireTime();
					com.vincestyling.netroid.toolbox.FileDownloader.setUserToken(data.getUsertoken());

					IndexDB indexDB = new IndexDB(WelcomeActivity.this);
					indexDB.putValue("userId", data.getUserid());
					indexDB.putValue("cpspid", data.getCpspid());
					indexDB.putValue("EPGOfflineUrl", data.getEPGOfflineUrl());

					String url = String.format(INDEX_REQUEST_URL, data.getEpgdomain(), "%s");
					volleyRequest.configure(handler, INDEX_REQUEST, url, TAG);
					volleyRequest.execute();
					break;
				}
				case INDEX_REQUEST: {// 首页
					IndexReturnDatas index = ResponseParser.parseIndexReturn(action);
					if (index == null || !INDEX_REQUEST_SUCCESS.equals(index.getReturnCode())) {
						loginFailed(null);
						break;
					}
					homeMenu = index.getCategory();
					IndexDB indexDB = new IndexDB(WelcomeActivity.this);
					try {
						JSONObject object = new JSONObject(action);
						String picture = object.optString("welecomePictureUrl", "");
						// 欢迎图地址变了或还没缓存时，由首页下载
						PreferenceUtil.putBoolean(WelcomeActivity.this, "isDownLoadPicture",
								!picture.equals(indexDB.getValue("welecomePictureUrl"))
										|| new PictureCache(WelcomeActivity.this, PictureDB.PICTURE_TABLE_NAME).getPicture() == null);
						Iterator<String> keys = object.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							Object value = object.get(key);
							if (value instanceof String) {
								indexDB.putValue(key, (String) value);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					String url = String.format(QUERY_CUSTOMER_INFO_REQUEST_URL, index.getQueryCustomerInfoUrl(), "%s");
					volleyRequest.configure(handler, QUERY_CUSTOMER_INFO_REQUEST, url, TAG);
					volleyRequest.execute();
					break;
				}
				case QUERY_CUSTOMER_INFO_REQUEST: {// 用户信息
					CustomerInfoData customerInfo = ResponseParser.parseCustomerInfo(action);
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					intent.putExtra("customerInfoData", customerInfo);
					intent.putExtra("home_menu", (Serializable) homeMenu);
					if (isExitToLogin) {// 换账号后重建首页
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					startActivity(intent);
					finish();
					break;
				}
			}
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_button: {
				String phone = phoneEdit.getText().toString().trim();
				String pwd = passwordEdit.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					toast.show(R.string.input_telephone_number);
				} else if (TextUtils.isEmpty(pwd)) {
					toast.show(R.string.empty_password);
				} else {
					userId = phone;
					password = pwd;
					loginWay = NORMAL_LOGIN;
					v.setEnabled(false);
					requestLoginCode();
				}
				break;
			}
			case R.id.login_register_text:
			case R.id.login_forget_password_text: {
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("intentUiTypeKey", v.getId() == R.id.login_register_text ? "register" : "forgetPassword");
				startActivityForResult(intent, 1);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册或重置密码完成：用注册页保存的账号登录
		if (requestCode == 1 && resultCode == 1) {
			userId = StringCipher.decode(PreferenceUtil.getString(this, "userId", ""), StringCipher.appKey);
			password = StringCipher.decode(PreferenceUtil.getString(this, "password", ""), StringCipher.appKey);
			loginWay = NORMAL_LOGIN;
			requestLoginCode();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.release();
			volleyRequest.cancel(TAG);
		}
	}
}
