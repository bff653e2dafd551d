/*
 * Runs one activity that holds four account screens: phone registration, password setup, password
 * reset, and the usage and rest timer settings. showPage switches between them by changing which
 * layout is visible. The intent extra picks the first screen. Button clicks check the input, build
 * HTTP URLs for the host chosen by the "serverType" preference, and pass them to VolleyRequest.
 * Each reply comes back through the handler as a message whose what value is the number given to
 * configure. handlerCallback parses the reply with ResponseParser, then moves to the next page,
 * saves credentials to preferences, or resets the verification-code countdown. Registration must
 * run in order: request a code, submit it (this fills registerResult), then set a password. The
 * timer seekbars and switches write their values straight to preferences.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.JudgeIsRegisterData;
import com.belmenex.childrensapp.datas.RegisterDatas;
import com.belmenex.childrensapp.datas.SetPasswordDatas;
import com.belmenex.childrensapp.datas.VerificationCodeDatas;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.uistytle.ClearEditText;
import com.belmenex.childrensapp.uistytle.CustomSeekbar;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
* 注册页面
*/
public class RegisterActivity extends BaseStatusBarActivity implements View.OnClickListener, PathConstants {

	/**
	 * Serves as the tag for every VolleyRequest so onDestroy can cancel them together, and as the
	 * page name reported to MobclickAgent.
	 */
	private static final String TAG = RegisterActivity.class.getSimpleName();

	//页面区分
	private String pageType= null;
	
	//toast提示类
	private ChildToast toast = null;
	
	private VolleyRequest volleyRequest = null;
		
	private ImageView registerBackImage = null;
	private TextView titleText = null;
	private ImageView agreeImage = null;
	/**
	 * Starts as true, so the agreement icon starts checked and submitting works unless the user
	 * unchecks it. The password and reset buttons both read this flag, even on the reset page
	 * where showPage hides agreeLayout.
	 */
	private boolean agreed = true;
	
	//注册第一步
	private RelativeLayout registerLayout = null;
	/**
	 * Fields for the first registration step (phone and code entry), shown by showPage(1).
	 */
	private ClearEditText phoneEdit = null;
	private ClearEditText codeEdit = null;
	private Button codeButton = null;
	private Button submitButton = null;
	
	/**
	 * Set only when a code is requested or a reset is submitted. It is used in the
	 * existence-check, send-code, register and reset URLs, and is saved as the encoded "userId"
	 * after a password is set.
	 */
	private String phoneNo = "";
	private String  verificationCode = ""; 
	
	/**
	 * Parsed reply to the send-code request (message 13); only its result value is read.
	 */
	private VerificationCodeDatas verificationCodeResult = null;
	/**
	 * Filled by a successful code submission (message 14). The password step needs it, because the
	 * set-password URL comes from its result object; while it is null, the register button sends
	 * nothing.
	 */
	private RegisterDatas registerResult = null;
	
	//注册第二步
	private RelativeLayout passwordLayout = null;
	/**
	 * Fields for the second registration step, shown by showPage(2).
	 */
	private ClearEditText passwordEdit = null;
	private ClearEditText surePasswordEdit = null;
	private Button registerButton = null;


	/**
	 * Kept in a field, not a local, so the reply handler for messages 15 and 16 can save the same
	 * value to preferences after the server accepts it.
	 */
	private String password = "";
	private String surePassword = "";

	/**
	 * Parsed reply shared by the registration set-password request (15) and the reset request
	 * (16).
	 */
	private SetPasswordDatas setPasswordResult = null;
	
	//忘记密码页面
	private RelativeLayout forgetPasswordLayout = null;
	/**
	 * Fields for the reset page (showPage(3)). It repeats phone and code entry, so pageType
	 * decides which code button the countdown updates.
	 */
	private ClearEditText forgetPhoneEdit = null;
	private ClearEditText forgetCodeEdit = null;
	private Button forgetCodeButton = null;
	private ClearEditText forgetPasswordEdit = null;
	private ClearEditText forgetSurePasswordEdit = null;
	private Button resetPasswordButton = null;

	//绑定设置
	private RelativeLayout controlLayout = null;
	/**
	 * Fields for the timer settings page (showPage(4)). Each seekbar offers the five labels from
	 * timingOptions and sends its index to its own listener.
	 */
	private CustomSeekbar useSeekBar = null;
	private CustomSeekbar restSeekBar = null;
	private ImageView useSwitchImage = null;
	private ImageView restSwitchImage = null;
	private Button controlFinishButton = null;

	/**
	 * Leaves the activity without setting a result; control_finish_button sets result 1 instead.
	 */
	private Button skipButton = null;
	private TextView copyrightText = null;
	private TextView userAgreementText = null;

	private LinearLayout agreeLayout = null;
	
	//设置定时时间数组
	private ArrayList<String> timingOptions = new ArrayList<>();
	/**
	 * Both switch flags start false on every launch and are not read back from preferences.
	 * showPage(4) writes them out as off when it first shows the page.
	 */
	private boolean useTimeEnabled = false;
	private boolean restTimeEnabled = false;
	
	//发送验证码的时间
	private int countdownSeconds = 0;
	
	/**
	 * Carries network replies (what 13, 14, 15, 16, 23) and the countdown tick (111) to
	 * handlerCallback.
	 */
	private MessageHandler handler = null;
	
	/**
	 * Host, port and dataVersion are picked once in onCreate and reused by every URL; dataVersion
	 * only goes into the registration URL.
	 */
	private String serverHost = null;
	private String serverPort = null;
	private String dataVersion = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before any findViewById call below, and the handler must
		// exist before a click can post countdown ticks to it.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register);
		
		handler = new MessageHandler(handlerCallback);
		toast = new ChildToast(this);
		volleyRequest = new VolleyRequest(this);
		
		// Reads "register", "forgetPassword" or "parentControl". Any other value, or a missing
		// extra, skips every showPage call below, so the layout stays as inflated.
		pageType = getIntent().getStringExtra("intentUiTypeKey");
		
		registerBackImage = (ImageView)findViewById(R.id.register_back_imageView);
		titleText = (TextView)findViewById(R.id.register_title_textView);
		agreeImage = (ImageView)findViewById(R.id.agree_imageview);
		
		registerLayout = (RelativeLayout)findViewById(R.id.register_layout);
		phoneEdit  = (ClearEditText)findViewById(R.id.phone_no_edittext);
		codeEdit = (ClearEditText)findViewById(R.id.code_edittext);
		codeButton = (Button)findViewById(R.id.code_button);
		submitButton = (Button)findViewById(R.id.submit_button);
		
		passwordLayout = (RelativeLayout)findViewById(R.id.password_layout);
		passwordEdit = (ClearEditText)findViewById(R.id.password_edittext);
		surePasswordEdit = (ClearEditText)findViewById(R.id.sure_password_edittext);
		registerButton = (Button)findViewById(R.id.register_button);
		
		forgetPasswordLayout = (RelativeLayout)findViewById(R.id.forget_password_layout);
		forgetPhoneEdit = (ClearEditText)findViewById(R.id.forget_phone_no_edittext);
		forgetCodeEdit = (ClearEditText)findViewById(R.id.forget_code_edittext);
		forgetCodeButton = (Button)findViewById(R.id.forget_code_button);
		forgetPasswordEdit = (ClearEditText)findViewById(R.id.forget_password_edittext);
		forgetSurePasswordEdit = (ClearEditText)findViewById(R.id.forget_sure_password_edittext);
		resetPasswordButton = (Button)findViewById(R.id.reset_password_button);
		
		controlLayout = (RelativeLayout)findViewById(R.id.control_layout);
		useSeekBar = (CustomSeekbar)findViewById(R.id.use_custom_seekBar);
		restSeekBar = (CustomSeekbar)findViewById(R.id.rest_custom_seekBar);
		useSwitchImage = (ImageView)findViewById(R.id.use_switch_imageview);
		restSwitchImage = (ImageView)findViewById(R.id.rest_switch_imageview);
		controlFinishButton = (Button)findViewById(R.id.control_finish_button);
		skipButton = (Button)findViewById(R.id.skip_enter_home_button);
		agreeLayout = (LinearLayout)findViewById(R.id.agree_layout);
		userAgreementText = (TextView)findViewById(R.id.user_agreemnet_text);
		copyrightText = (TextView)findViewById(R.id.copyright_text);
		
		// Five labels, in order, for seekbar indexes 0 to 4; the listeners map those same indexes
		// to 15, 30, 45, 60 and 90 minutes.
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_fiity_five));
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_thirty));
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_forty_five));
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_sixty));
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_ninty));
		useSeekBar.setLabels(timingOptions);
		// Progress 0 matches the listeners' default of 15 minutes. Setting it here does not by
		// itself write preferences; only the listener writes them.
		useSeekBar.setProgress(0);
		restSeekBar.setLabels(timingOptions);
		restSeekBar.setProgress(0);
		
		// Makes the checkbox icon match the starting value of agreed.
		if(agreed){
			agreeImage.setImageResource(R.mipmap.icon_choose);
		}else{
			agreeImage.setImageResource(R.mipmap.icon_choose2);
		}
		
		// Page 2 (set password) is never an entry point; it is reached only through a successful
		// code submission in message 14.
		if("register".equals(pageType)){
			showPage(1);
		}else if("forgetPassword".equals(pageType)){
			showPage(3);
		}else if("parentControl".equals(pageType)){
			showPage(4);
		}
		
		// A stored serverType of 0, or no stored value, selects the main host with dataVersion
		// "3Q_1". Any other value selects the test host with dataVersion "1". Both use port 8660.
		int serverType = PreferenceUtil.getInt(this, "serverType", 0);
		if(serverType == 0){
			serverHost = "main-server.example";
			serverPort = "8660";
			dataVersion = "3Q_1";
		}else{
			serverHost = "test-server.example";
			serverPort = "8660";
			dataVersion = "1";
		}
		
		// One listener handles every click and tells the views apart by id in onClick.
		registerBackImage.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetCodeButton.setOnClickListener(this);
		resetPasswordButton.setOnClickListener(this);
		agreeImage.setOnClickListener(this);
		useSwitchImage.setOnClickListener(this);
		restSwitchImage.setOnClickListener(this);
		controlFinishButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		
		useSeekBar.setResponseOnTouch(useTimeListener);
		restSeekBar.setResponseOnTouch(restTimeListener);
		copyrightText.setOnClickListener(this);
		userAgreementText.setOnClickListener(this);
	}

	/**
	 * Runs each network reply and countdown tick. The return value true tells the Handler that the
	 * message has been handled.
	 */
	private Handler.Callback handlerCallback = new Handler.Callback() {
		
		// Scratch fields reused by every case. Each case reassigns them before reading them, so no
		// value carries over between messages.
		RequestConfig requestConfig = null;
		String action = null;
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				
				case 13://发送验证码结果
					requestConfig = (RequestConfig)msg.obj;
					// The request layer puts "request_success" in failureMessage when a call
					// succeeds; any other value is treated as a network failure.
					if("request_success".equals(requestConfig.failureMessage)){
						action = requestConfig.action;
						verificationCodeResult = ResponseParser.parseVerificationCode(action);
						if(verificationCodeResult != null){
							// A result of 1 means the code was sent. Any other result, a reply
							// that cannot be parsed, or a network failure all stop the countdown
							// the same way.
							if(verificationCodeResult.getResult() == 1){
								toast.show(getResources().getString(R.string.send_messages_success));
							}else{
								// Setting the counter to 0 makes the next tick (what 111) take its
								// else branch and stop reposting. Restoring the label here lets
								// the user tap again at once, because the code buttons only react
								// when the counter is 0.
								countdownSeconds = 0;
								if("register".equals(pageType)){
									codeButton.setText(getResources().getString(R.string.verification_code));
								}else if("forgetPassword".equals(pageType)){
									forgetCodeButton.setText(getResources().getString(R.string.verification_code));
								}
								toast.show(getResources().getString(R.string.get_verification_code_failed));
							}
						}else{
							countdownSeconds = 0;
							if("register".equals(pageType)){
								codeButton.setText(getResources().getString(R.string.verification_code));
							}else if("forgetPassword".equals(pageType)){
								forgetCodeButton.setText(getResources().getString(R.string.verification_code));
							}
							toast.show(getResources().getString(R.string.get_verification_code_failed));
						}
					}else{
						countdownSeconds = 0;
						if("register".equals(pageType)){
							codeButton.setText(getResources().getString(R.string.verification_code));
						}else if("forgetPassword".equals(pageType)){
							forgetCodeButton.setText(getResources().getString(R.string.verification_code));
						}
						toast.show(getResources().getString(R.string.get_verification_code_failed));
					}
					break;

				case 14://提交验证码注册结果
					requestConfig = (RequestConfig)msg.obj;
					if("request_success".equals(requestConfig.failureMessage)){
						action = requestConfig.action;
						// On success the parsed registerResult is kept for the password step, then
						// showPage(2) switches to the password layout.
						registerResult = ResponseParser.parseRegister(action);
						if(registerResult != null){
							if(registerResult.getResult() == 1){
								showPage(2);
								toast.show(getResources().getString(R.string.submit_verification_success));
							}else{
								// A non-success reply shows the server's own description text
								// instead of a fixed message.
								toast.show(registerResult.getDescription());
							}
						}else{
							toast.show(getResources().getString(R.string.submit_verification_failed));
						}
					}else{
						toast.show(getResources().getString(R.string.submit_verification_failed));
					}
					break;
					
				case 15://注册设置密码结果
				case 16://忘记密码重置结果
					// Messages 15 and 16 share this handling; the same message number is checked
					// below to pick the next page.
					requestConfig = (RequestConfig)msg.obj;
					if("request_success".equals(requestConfig.failureMessage)){
						action = requestConfig.action;
						setPasswordResult = ResponseParser.parseSetPassword(action);
						if(setPasswordResult != null){
							if(setPasswordResult.getResult() == 1){
								
								new StringCipher();
								// phoneNo and password are each passed through StringCipher.encode
								// with appKey and saved under "userId" and "password", so later
								// launches can read the credentials.
								String userId = StringCipher.encode(phoneNo, StringCipher.appKey);
								PreferenceUtil.putString(RegisterActivity.this, "userId", userId);
								String encryptPassword = StringCipher.encode(password, StringCipher.appKey);
								PreferenceUtil.putString(RegisterActivity.this, "password", encryptPassword);
								toast.show(getResources().getString(R.string.set_password_success));
								// After registration (15) the timer settings page opens. After a
								// reset (16), showPage(5) closes the activity and returns result 1
								// when the page type is forgetPassword.
								if(msg.what == 15){
									showPage(4);
								}else if(msg.what == 16){
									showPage(5);
								}
							}else{
								toast.show(setPasswordResult.getDescription());
							}
						}else{
							toast.show(getResources().getString(R.string.set_password_failed));
						}
					}else{
						toast.show(getResources().getString(R.string.set_password_failed));
					}
					break;
					
				case 23://判断手机号是否已注册结果
					requestConfig = (RequestConfig)msg.obj;
					if("request_success".equals(requestConfig.failureMessage)){
						action = requestConfig.action;
						// The countdown was already started by the click, so every branch that
						// does not send a code must set the counter back to 0.
						JudgeIsRegisterData judgeIsRegisterData = ResponseParser.parseJudgeIsRegister(action);
						
						if(judgeIsRegisterData != null){
							// A result of 1 means the number is already registered. Registration
							// therefore stops on 1 and continues on 0, while reset does the
							// opposite and continues only on 1.
							if("register".equals(pageType)){
								if(judgeIsRegisterData.getResult() == 1){//已注册
									countdownSeconds = 0;
									if("register".equals(pageType)){
										codeButton.setText(getResources().getString(R.string.verification_code));
									}else if("forgetPassword".equals(pageType)){
										forgetCodeButton.setText(getResources().getString(R.string.verification_code));
									}
									toast.show(getResources().getString(R.string.account_registerd));
								}else if(judgeIsRegisterData.getResult() == 0){
									// The code request goes out only after the existence check
									// passes, and its reply arrives as message 13.
									String requestURL = String.format("http://%1$s:%2$s/aaa/customer/sendVerificationCode?mobile=%3$s&type=AndroidMobile", serverHost, serverPort,phoneNo);
									volleyRequest.configure(handler,13, requestURL, TAG);
									volleyRequest.execute();
								}else{
									countdownSeconds = 0;
									if("register".equals(pageType)){
										codeButton.setText(getResources().getString(R.string.verification_code));
									}else if("forgetPassword".equals(pageType)){
										forgetCodeButton.setText(getResources().getString(R.string.verification_code));
									}
									// Result values other than 0 and 1 show the server's
									// description and stop the countdown.
									toast.show(judgeIsRegisterData.getDescription());
								}
							}else if("forgetPassword".equals(pageType)){
								if(judgeIsRegisterData.getResult() == 1){//已注册
									String requestURL = String.format("http://%1$s:%2$s/aaa/customer/sendVerificationCode?mobile=%3$s&type=AndroidMobile", serverHost, serverPort,phoneNo);
									volleyRequest.configure(handler,13, requestURL, TAG);
									volleyRequest.execute();
								}else{
									countdownSeconds = 0;
									if("register".equals(pageType)){
										codeButton.setText(getResources().getString(R.string.verification_code));
									}else if("forgetPassword".equals(pageType)){
										forgetCodeButton.setText(getResources().getString(R.string.verification_code));
									}
									toast.show(judgeIsRegisterData.getDescription());
								}
							}
						}else{
							countdownSeconds = 0;
							if("register".equals(pageType)){
								codeButton.setText(getResources().getString(R.string.verification_code));
							}else if("forgetPassword".equals(pageType)){
								forgetCodeButton.setText(getResources().getString(R.string.verification_code));
							}
							toast.show(getResources().getString(R.string.get_verification_code_failed));
						}
					}else{
						countdownSeconds = 0;
						if("register".equals(pageType)){
							codeButton.setText(getResources().getString(R.string.verification_code));
						}else if("forgetPassword".equals(pageType)){
							forgetCodeButton.setText(getResources().getString(R.string.verification_code));
						}
						toast.show(getResources().getString(R.string.get_verification_code_failed));
					}
					break;
					
				case 111://验证码倒计时
					// Worked example: a click sets the counter to 60, and the first tick comes 500
					// ms later and shows "60". Each tick shows the value, lowers it by one and
					// reposts itself 1000 ms later. After "1", the tick that finds 0 restores the
					// button label and stops, about 60.5 s after the click.
					if(countdownSeconds != 0){
						if("register".equals(pageType)){
							codeButton.setText(countdownSeconds + "");
						}else if("forgetPassword".equals(pageType)){
							forgetCodeButton.setText(countdownSeconds + "");
						}
						countdownSeconds--;
						// Handler lookup is guarded before the repost; onDestroy clears pending
						// ticks so the chain stops.
						if(handler != null){
							handler.sendEmptyMessageDelayed(111, 1000);
						}
					}else{
						countdownSeconds = 0;
						if("register".equals(pageType)){
							codeButton.setText(getResources().getString(R.string.verification_code));
						}else if("forgetPassword".equals(pageType)){
							forgetCodeButton.setText(getResources().getString(R.string.verification_code));
						}
					}
					break;
			}
			return true;
		}
	};
	
	/**
	 * 控制页面展示
	 * @param page
	 */
	private void showPage(int page){
		// Pages 1 to 4 show exactly one of the four layouts; page 5 closes the activity instead.
		// Only pages 3 and 4 hide agreeLayout, and page 1 leaves it as it was.
		switch (page) {
			//注册页面
			case 1:
				titleText.setText(getResources().getString(R.string.register_title));
				registerLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.GONE);
				forgetPasswordLayout.setVisibility(View.GONE);
				controlLayout.setVisibility(View.GONE);
				break;

			//设置密码页面
			case 2:
				titleText.setText(getResources().getString(R.string.set_password));
				registerLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.VISIBLE);
				forgetPasswordLayout.setVisibility(View.GONE);
				controlLayout.setVisibility(View.GONE);
				break;

			//忘记密码页面
			case 3:
				titleText.setText(getResources().getString(R.string.forgot_password));
				registerLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.GONE);
				forgetPasswordLayout.setVisibility(View.VISIBLE);
				controlLayout.setVisibility(View.GONE);
				agreeLayout.setVisibility(View.GONE);
			    break;
			    
			//绑定设置页面
			case 4:
				titleText.setText(getResources().getString(R.string.parent_control));
				registerLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.GONE);
				forgetPasswordLayout.setVisibility(View.GONE);
				controlLayout.setVisibility(View.VISIBLE);
				// Applies the current switch flags to the seekbars and icons, and also saves them
				// to preferences each time this page is shown.
				setUseTimeSwitch(useTimeEnabled);
				setRestTimeSwitch(restTimeEnabled);
				agreeLayout.setVisibility(View.GONE);
				break;
				
			//跳出
			case 5:
				// Only the reset flow returns result 1 here. In register mode the activity
				// finishes without a result.
				if("forgetPassword".equals(pageType)){//忘记密码，修改密码成功,启动标志
					Intent intent = new Intent();
					RegisterActivity.this.setResult(1, intent);
				}
				RegisterActivity.this.finish();
				break;
		}
	}
	
	/**
	 * 设置使用时间专注开关
	 * @param isUseTime
	 */
	private void setUseTimeSwitch(boolean isUseTime){
        // The switch decides whether the seekbar accepts touches as well as which icon it shows.
        // Either way the state is saved under "useTimeSwitch".
        if(isUseTime){
        	useSeekBar.setTouch(true);
        	useSwitchImage.setImageResource(R.mipmap.switch_on);
        }else{
        	useSeekBar.setTouch(false);
        	useSwitchImage.setImageResource(R.mipmap.switch_off);
        }
        PreferenceUtil.putBoolean(RegisterActivity.this, "useTimeSwitch", isUseTime);
	}
	
	/**
	 * 设置休息时间专注开关
	 * @param isRestFoucs
	 */
	private void setRestTimeSwitch(boolean isRestFoucs){
        if(isRestFoucs){
        	restSeekBar.setTouch(true);
        	restSwitchImage.setImageResource(R.mipmap.switch_on);
        }else{
        	// Turning the rest switch off also saves "isRest" as false. Turning it on leaves
        	// "isRest" unchanged.
        	PreferenceUtil.putBoolean(RegisterActivity.this, "isRest", false);
        	restSeekBar.setTouch(false);
        	restSwitchImage.setImageResource(R.mipmap.switch_off);
        }
        PreferenceUtil.putBoolean(RegisterActivity.this, "restTimeSwitch", isRestFoucs);
	}
	
	/**
	 * 判断手机号是否已经注册
	 */
	private void requestCheckUserExists(){
		// Reply arrives as message 23. The phoneNo field must already hold the number read by the
		// click that calls this.
		String requestURL = String.format("http://%1$s:%2$s/aaa/customer/checkIptvUserExists?mobile=%3$s&apptype=childrenAPP&type=AndroidMobile", serverHost, serverPort, phoneNo);
		volleyRequest.configure(handler,23, requestURL, TAG);
		volleyRequest.execute();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.register_back_imageView:
				finish();
				break;
				
			case R.id.code_button://注册页面获取验证码
				// Taps while the counter is above 0 are ignored, so a second code cannot be
				// requested during the countdown or while the check is pending.
				if(countdownSeconds == 0){
					phoneNo = phoneEdit.getText().toString();
					if(phoneNo != null && !TextUtils.isEmpty(phoneNo)){
						// A number must have exactly 11 characters and pass
						// CommonUtils.isPhoneNumber. A bad number clears the field but leaves the
						// counter at 0.
						if((phoneNo.length() == 11) && CommonUtils.isPhoneNumber(phoneNo) ){
							// The countdown starts before the network check so that the button
							// locks at once. The reply paths for messages 23 and 13 set the
							// counter back to 0 if no code is sent.
							countdownSeconds = 60;
							handler.sendEmptyMessageDelayed(111, 500);
							requestCheckUserExists();
						}else{
							phoneEdit.getText().clear();
							toast.show(getResources().getString(R.string.user_id_error));
						}
					}else{
						toast.show(getResources().getString(R.string.input_telephone_number));
					}
				}
				break;
				
			case R.id.submit_button://注册页面提交
				verificationCode = codeEdit.getText().toString();
				// Uses the phoneNo saved by the last code request, not what the phone field holds
				// now. If no code was requested, phoneNo is still "" and the click only shows a
				// toast.
				if(phoneNo != null && !TextUtils.isEmpty(phoneNo)){
					if(verificationCode != null && !TextUtils.isEmpty(verificationCode)){
						// The reply comes back as message 14. dataVersion is the value chosen from
						// serverType in onCreate.
						String requestURL = String.format("http://%1$s:%2$s/aaa/customer/registerMKCAccount?verificationCode=%3$s&mobile=%4$s&areRanSun=false&softwareid=com.belmenex.childrensapp&dataversion=%5$s&appversion=1&apptype=childrenAPP&type=AndroidMobile", serverHost, serverPort,verificationCode,phoneNo,dataVersion);
						
						volleyRequest.configure(handler,14, requestURL, TAG);
						volleyRequest.execute();
					}else{
						toast.show(getResources().getString(R.string.input_verification_code));
					}
				}else{
					toast.show(getResources().getString(R.string.input_telephone_number));
				}
				break;
				
			case R.id.register_button://设置密码完成
				password = passwordEdit.getText().toString();
				surePassword = surePasswordEdit.getText().toString();
				// Every failed check shows a toast and breaks out of the switch, so only a
				// password that passes all of them reaches the agreement check. For example,
				// "abc12" matches its confirmation but fails the 6–16 length rule.
				if(password == null || TextUtils.isEmpty(password) || surePassword == null || TextUtils.isEmpty(surePassword)){
					if(password == null || TextUtils.isEmpty(password)){
						toast.show(getResources().getString(R.string.empty_password));
						break;
					}
					if(surePassword == null || TextUtils.isEmpty(surePassword)){
						toast.show(getResources().getString(R.string.sure_password));
						break;
					}
				}else if(!password.equals(surePassword)){
					toast.show(getResources().getString(R.string.password_not_match));
					surePasswordEdit.getText().clear();
					break;
				}else if(password.length()<6||password.length()>16){
					toast.show(getResources().getString(R.string.password_length));
					break;
				}else if(!CommonUtils.isValidPassword(password)){
					toast.show(getResources().getString(R.string.password_error));
					passwordEdit.getText().clear();
					surePasswordEdit.getText().clear();
					break;
				}
				if(agreed){
					if(registerResult != null){
						// The set-password URL comes from the registration reply, so this step
						// depends on message 14 having succeeded.
						String requestURL = registerResult.getResultObj().getSetPasswordForMKCURL();
						if(requestURL != null){
							// Existing percent signs in the server URL are doubled so
							// String.format keeps them. For example, "%2F" becomes "%%2F" and
							// formats back to "%2F". Only the appended %1$s is replaced with the
							// password.
							requestURL = CommonUtils.appendUrlParam(requestURL.replace("%", "%%"), "password=%1$s&type=AndroidMobile");
							requestURL = String.format(requestURL,password);
							volleyRequest.configure(handler,15 , requestURL, TAG);
							volleyRequest.execute();
						}
					}
				}else{
					toast.show(getResources().getString(R.string.agree_content));
				}
				break;
				
			case R.id.forget_code_button://忘记密码获取验证码
				if(countdownSeconds == 0){
					phoneNo = forgetPhoneEdit.getText().toString();
					if(phoneNo != null && !TextUtils.isEmpty(phoneNo)){
						// Same check as the registration code button. It also runs
						// requestCheckUserExists, and the forgetPassword branch of message 23
						// sends a code only if the number is registered.
						if((phoneNo.length() == 11)&& CommonUtils.isPhoneNumber(phoneNo) ){
							countdownSeconds = 60;
							handler.sendEmptyMessageDelayed(111, 500);
							requestCheckUserExists();
							
						}else{
							forgetPhoneEdit.getText().clear();
							toast.show(getResources().getString(R.string.user_id_error));
						}
					}else{
						toast.show(getResources().getString(R.string.input_telephone_number));
					}
				}
				break;
				
			case R.id.reset_password_button://忘记密码完成
				// Reads the phone number again from the field, so this request uses whatever is
				// shown now, even if the code was requested for another number.
				phoneNo = forgetPhoneEdit.getText().toString();
				verificationCode = forgetCodeEdit.getText().toString();
				password = forgetPasswordEdit.getText().toString();
				surePassword = forgetSurePasswordEdit.getText().toString();
				if(phoneNo == null || TextUtils.isEmpty(phoneNo)){
					toast.show(getResources().getString(R.string.input_telephone_number));
					break;
				}else if((phoneNo.length() != 11)||!CommonUtils.isPhoneNumber(phoneNo) ){
					forgetPhoneEdit.getText().clear();
					toast.show(getResources().getString(R.string.user_id_error));
					break;
				}else if(verificationCode == null || TextUtils.isEmpty(verificationCode)){
					toast.show(getResources().getString(R.string.input_verification_code));
					break;
				}else if(password == null || TextUtils.isEmpty(password)){
					toast.show(getResources().getString(R.string.empty_password));
					break;
				}else if(surePassword == null || TextUtils.isEmpty(surePassword)){
					toast.show(getResources().getString(R.string.sure_password));
					break;
				}else if(!password.equals(surePassword)){
					toast.show(getResources().getString(R.string.password_not_match));
					forgetSurePasswordEdit.getText().clear();
					break;
				}else if(password.length() < 6){
					toast.show(getResources().getString(R.string.password_length));
					break;
				}else if(!CommonUtils.isValidPassword(password)){
					toast.show(getResources().getString(R.string.password_error));
					forgetPasswordEdit.getText().clear();
					forgetSurePasswordEdit.getText().clear();
					break;
				}
				if(agreed){
					// The same password fills both password and nPassword. The reply comes back as
					// message 16.
					String requestURL = String.format("http://%1$s:%2$s/aaa/customer/resetPass?verificationCode=%3$s&password=%4$s&nPassword=%5$s&mobile=%6$s&softwareid=com.belmenex.childrensapp&appversion=1&apptype=childrenAPP&type=AndroidMobile", serverHost, serverPort,verificationCode,password,password,phoneNo);
					volleyRequest.configure(handler,16, requestURL, TAG);
					volleyRequest.execute();
				}else{
					toast.show(getResources().getString(R.string.agree_content));
				}
			    break;
			    
			case R.id.use_switch_imageview://使用时间专注开关
				// The flag is toggled first, then passed on, so the icon, the seekbar's touch
				// state and the saved preference all change together.
				useTimeEnabled = !useTimeEnabled;
				setUseTimeSwitch(useTimeEnabled);
				break;
				
			case R.id.rest_switch_imageview:
				restTimeEnabled = !restTimeEnabled;
				setRestTimeSwitch(restTimeEnabled);
				break;
				
			case R.id.control_finish_button:
				// Result code 1 with an empty intent tells the calling activity that setup is
				// complete.
				Intent intent = new Intent();
				RegisterActivity.this.setResult(1, intent);
				finish();
				break;
				
			case R.id.skip_enter_home_button:
				finish();
				break;
				
			case R.id.agree_imageview:
				// Flips the flag and swaps the icon together, so the icon always shows the current
				// value.
				if(agreed){
					agreed = false;
					agreeImage.setImageResource(R.mipmap.icon_choose2);
				}else{
					agreed = true;
					agreeImage.setImageResource(R.mipmap.icon_choose);
				}
				break;
				
			case R.id.user_agreemnet_text:
				openStatement("userAgreement");
				break;
				
			case R.id.copyright_text:
				openStatement("copyrightStatement");
				break;
			default:
				break;
		}
	}
	
	/**
	 * 跳转至用户协议和版权声明页面
	 * @param statementType
	 */
	private void openStatement(String statementType){
		Intent statementIntent = new Intent(RegisterActivity.this, StatementActivity.class);
		statementIntent.putExtra("statementType", statementType);
		startActivity(statementIntent);
	}
	
	/**
	 * Turns the seekbar index into minutes and saves the duration in milliseconds, plus the moment
	 * it ends. For example, index 2 gives 45 minutes, or 2,700,000 ms, so "finishApkTime" becomes
	 * now plus 2,700,000.
	 */
	CustomSeekbar.OnProgressListener  useTimeListener = new CustomSeekbar.OnProgressListener() {
		
		@Override
		public void onProgressChanged(int number) {
			// Indexes outside 0 to 4 fall back to 15 minutes, the same value as index 0.
			long choseTime = 0l;
			switch(number){
				case 0:
					choseTime = 15;
					break;
				case 1:
					choseTime = 30;
					break;
				case 2:
					choseTime = 45;
					break;
				case 3:
					choseTime = 60;
					break;
				case 4:
					choseTime = 90;
					break;
				default:
					choseTime = 15;
					break;
			}
			
			if(!(choseTime < 15 || choseTime > 90)){
				 PreferenceUtil.putLong(RegisterActivity.this, "settingUesTime", choseTime * 60 * 1000);
				 long now =System.currentTimeMillis();
				 // The end time uses the clock at the moment the seekbar changes, not when the
				 // timer is later used.
				 long selectTime = choseTime * 60 * 1000;
				 long predictFinishTime = now + selectTime;
				 PreferenceUtil.putLong(RegisterActivity.this, "finishApkTime", predictFinishTime);
			}
		}
	};
	
/**
 * Same index-to-minutes mapping as useTimeListener, but it saves only "settingRestTime" and no end
 * time. For example, index 4 gives 90 minutes, or 5,400,000 ms.
 */
CustomSeekbar.OnProgressListener  restTimeListener = new CustomSeekbar.OnProgressListener() {
	
	@Override
	public void onProgressChanged(int number) {
		long choseTime = 0l;
		switch(number){
			case 0:
				choseTime = 15;
				break;
			case 1:
				choseTime = 30;
				break;
			case 2:
				choseTime = 45;
				break;
			case 3:
				choseTime = 60;
				break;
			case 4:
				choseTime = 90;
				break;
			default:
				choseTime = 15;
				break;
		}
		
		if(!(choseTime < 15 || choseTime > 90)){
			 PreferenceUtil.putLong(RegisterActivity.this, "settingRestTime", choseTime * 60 * 1000);
		}
	}
   };
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the whole activity from any page, so from the password page it does not
		// return to the registration page.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops pending countdown ticks and cancels in-flight requests tagged with TAG, so no
		// reply or tick can reach the views after destroy.
		handler.removeAllMessages();
		volleyRequest.cancel(TAG);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPageEnd and onPause calls in onPause, so analytics tracks each visible
		// period of this page.
		MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);           
	}
	
}
