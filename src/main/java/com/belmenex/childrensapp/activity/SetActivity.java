/*
 * Settings screen: onCreate loads the switch states, timing values and login mode from preferences
 * into the views, and onClick flips them and writes each change straight back, so the preferences
 * rather than these fields are what outlive the screen. The use-time switch gates the rest-time
 * switch, whose seek bar is touchable only while use time is on. Logging out runs through a
 * confirm dialog and a network request whose reply comes back to handlerCallback as message 40. A
 * zero result there schedules message 666, which stops services and restarts at the welcome
 * screen. Cache clearing empties the image caches and a cache table; the popup's dismissal resets
 * the size label.
 */
package com.belmenex.childrensapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.WelcomeActivity;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.ApkInfo;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.datas.ReturnDatas;
import com.belmenex.childrensapp.db.CacheDatabase;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.service.EPGHeartService;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.uistytle.ClearPopupWindow;
import com.belmenex.childrensapp.uistytle.ClearAnimationListener;
import com.belmenex.childrensapp.uistytle.CustomDialog;
import com.belmenex.childrensapp.uistytle.CustomSeekbar;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.util.VersionUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 设置界面
 */
@SuppressWarnings("deprecation")
public class SetActivity extends BaseStatusBarActivity implements View.OnClickListener, PopupWindow.OnDismissListener, PathConstants {
	private static final String TAG = SetActivity.class.getSimpleName();
	private ImageView backImage = null;//返回键
	private RelativeLayout parentControlLayout = null;//家长控制
	private ImageView networkImage = null;//网络开关图片
	private RelativeLayout clearLayout = null;//清理缓存
	private TextView memoryText = null;//缓存大小显示
	private RelativeLayout adviseLayout = null;//意见反馈所在
	private Button exitButton = null;//退出按钮
	private ImageView divider = null;
	private ArrayList<String> timingOptions = new ArrayList<String>();
	private CustomSeekbar useTimeSeekBar = null;
	private CustomSeekbar restTimeSeekBar = null;
	private ClearPopupWindow clearPopup = null;
	/**
	 * A value of 1, also the default when nothing is stored, hides the exit button and makes the
	 * feedback entry send the user to login instead.
	 */
	private int loginWay = 1;
	
	private RelativeLayout aboutLayout = null;
	private ChildToast toast = null;
	
	private CustomerInfoData customerInfo = null;
	

	private VolleyManager settings = null;
	private boolean mobileNetOn = false;
	
	private ImageView updateNotice = null;
	/**
	 * Version info passed in under the "appVersionInfo" extra; while null, the about entry does
	 * nothing and the update notice is left as the layout sets it.
	 */
	private ApkInfo apkInfo = null;
	private ImageView parentControlSwitch = null;
	private ImageView useTimeSwitch = null;
	private ImageView restTimeSwitch = null;
	/**
	 * These three fields mirror the "parentControlSwitch", "useTimeSwitch" and "restTimeSwitch"
	 * preferences; every click updates the field and the preference together.
	 */
	private boolean parentControlOn = false;
	private boolean useTimeOn = false;
	private boolean restTimeOn = false;
	private RelativeLayout copyrightLayout = null;
	/**
	 * Created on the first confirmed exit, then reused; onDestroy cancels whatever it still has
	 * queued under TAG.
	 */
	private VolleyRequest request = null;
	/**
	 * Delivers request replies to handlerCallback; it is released and nulled in onDestroy, which
	 * is why case 40 checks it before scheduling message 666.
	 */
	private MessageHandler messageSender = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set);
		
		loginWay = PreferenceUtil.getInt(this, "loginWay", 1);
		// Parental control defaults to on when never saved; use time and rest time default to off.
		parentControlOn = PreferenceUtil.getBoolean(SetActivity.this, "parentControlSwitch", true);
		useTimeOn = PreferenceUtil.getBoolean(SetActivity.this, "useTimeSwitch", false);
		restTimeOn = PreferenceUtil.getBoolean(SetActivity.this, "restTimeSwitch", false);
		settings = VolleyManager.getInstance(getApplicationContext());
		messageSender = new MessageHandler(handlerCallback);
		backImage = (ImageView) findViewById(R.id.img_back);
		divider = (ImageView) findViewById(R.id.line1);
		parentControlSwitch = (ImageView) findViewById(R.id.parent_control_on_off);
		parentControlLayout = (RelativeLayout) findViewById(R.id.settings_parent);
		networkImage = (ImageView) findViewById(R.id.network_imageview);
		clearLayout = (RelativeLayout) findViewById(R.id.id_clear);
		memoryText = (TextView) findViewById(R.id.memeory);
		adviseLayout = (RelativeLayout) findViewById(R.id.id_advise);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_relative_layout);
		updateNotice = (ImageView) findViewById(R.id.update_notice);
		exitButton = (Button) findViewById(R.id.exit);
		useTimeSeekBar = (CustomSeekbar) findViewById(R.id.myCustomSeekBar);
		restTimeSeekBar = (CustomSeekbar) findViewById(R.id.rest_customSeekBar);
		useTimeSwitch = (ImageView) findViewById(R.id.use_time_on_off);
		restTimeSwitch = (ImageView) findViewById(R.id.rest_time_on_off);
		copyrightLayout = (RelativeLayout)findViewById(R.id.id_copyright);
		
		parentControlLayout.setVisibility(View.VISIBLE);
		divider.setVisibility(View.GONE);
		
		// Pushes the back arrow below the status bar, with a fixed 30 px left margin.
		int topMargin = ScreenUtil.getStatusBarHeight(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(30, topMargin, 0, 0);
		backImage.setLayoutParams(params);

		if(loginWay == 1) {
			exitButton.setVisibility(View.GONE);
			exitButton.setText(getResources().getString(R.string.login));
		} else {
			exitButton.setVisibility(View.VISIBLE);
			exitButton.setText(getResources().getString(R.string.exit));
		}
		
		
		clearPopup = new ClearPopupWindow(this);
		clearPopup.setOnDismissListener(this);
		
		mobileNetOn = PreferenceUtil.getBoolean(SetActivity.this, "mobileNetSwitch", false);
		if(mobileNetOn) {
			networkImage.setImageResource(R.mipmap.icon_choose);
		} else {
			networkImage.setImageResource(R.mipmap.icon_choose2);
		}
		
		if(parentControlOn) {
			parentControlSwitch.setImageResource(R.mipmap.switch_on);
			showAndHide(parentControlLayout, divider);
		} else {
			parentControlSwitch.setImageResource(R.mipmap.switch_off);
			showAndHide(divider, parentControlLayout);
		}
		
		// The stored rest-time state is applied only while use time is on; otherwise the rest
		// switch shows the disabled image whatever restTimeOn holds.
		if(useTimeOn) {
			useTimeSeekBar.setTouch(true);
			useTimeSwitch.setImageResource(R.mipmap.switch_on);
			if(restTimeOn) {
				restTimeSeekBar.setTouch(true);
				restTimeSwitch.setImageResource(R.mipmap.switch_on);
			} else {
				restTimeSeekBar.setTouch(false);
				restTimeSwitch.setImageResource(R.mipmap.switch_off);
			}
		} else {
			useTimeSeekBar.setTouch(false);
			useTimeSwitch.setImageResource(R.mipmap.switch_off);
			restTimeSwitch.setImageResource(R.mipmap.button_switch_disabled);
		}
		if(null != getIntent().getExtras()) {
			if(null != getIntent().getExtras().getSerializable("appVersionInfo")) {
		    apkInfo  = (ApkInfo) getIntent().getExtras().getSerializable("appVersionInfo");}
			}
		// Label order must match the index-to-minutes table in UseTimeProgressListener and RestTimeProgressListener:
		// 0..4 map to 15, 30, 45, 60, 90.
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_fiity_five));
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_thirty));
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_forty_five));
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_sixty));
		timingOptions.add(getApplicationContext().getResources().getString(R.string.timing_ninty));
		useTimeSeekBar.setLabels(timingOptions);
		
		// The stored value is a duration in milliseconds. Example: the default 900000 gives 15
		// minutes and progress 15/15-1 = 0; 3600000 gives 60 and progress 3. 90 is special-cased
		// to 4 because 90/15-1 would be 5.
		long settingTime = PreferenceUtil.getLong(SetActivity.this, "settingUesTime", 900000L);
		int settingMinutes = (int) Math.floor((settingTime / 1000 / 60) * 1.0);
		int progress = settingMinutes == 90 ? 4 : settingMinutes /15 -1;
		useTimeSeekBar.setProgress(progress); // 初始化
		long oldFinishTime = PreferenceUtil.getLong(SetActivity.this, "finishApkTime", 0L);
		// If the use-time limit is on and the saved end time has already passed (or was never set,
		// defaulting to 0), a new window starts now: with a 30-minute setting, finishApkTime
		// becomes now + 1800000.
		if(useTimeOn&&oldFinishTime < System.currentTimeMillis()) {
			PreferenceUtil.putLong(SetActivity.this, "finishApkTime", settingTime + System.currentTimeMillis());
		}
		
		restTimeSeekBar.setLabels(timingOptions);
		settingTime = PreferenceUtil.getLong(SetActivity.this, "settingRestTime", 900000L);
		settingMinutes = (int) Math.floor((settingTime / 1000 / 60) * 1.0);
		progress = settingMinutes == 90 ? 4 : settingMinutes /15 -1;
		restTimeSeekBar.setProgress(progress); // 初始化
		// The disk cache is trimmed before its size is read, so the label shows the size after
		// trimming.
		Fresco.getImagePipelineFactory().getMainFileCache().trimToMinimum();   
		Long size = Long.valueOf(
				 Fresco.getImagePipelineFactory().getMainFileCache().getSize());
		// Bytes to megabytes, rounded to two decimals by formatting and parsing back. Example:
		// 1293942 bytes is about 1.234, formatted "1.23", shown "1.23M"; anything under 0.005 MB
		// formats to 0.00 and shows "0M".
		float sizeM = 1.0f * size / (1024 *1024);
		DecimalFormat df = new DecimalFormat("0.00");//格式化小数 
		Float d = Float.parseFloat(df.format(sizeM));
		if(d > 0f) {
			memoryText.setText(d+"M");
		} else {
			memoryText.setText("0M");
		}
		 
		toast = new ChildToast(this);
		
		// The notice is shown only when the installed version code is lower than the one offered;
		// without a download link it is left untouched.
		if(apkInfo != null && apkInfo.getDownloadLink() != null) {
			if(VersionUtil.getVersionCode(this) < apkInfo.getVersionCode()) {
				updateNotice.setVisibility(View.VISIBLE);
			} else {
				updateNotice.setVisibility(View.INVISIBLE);
			}
		}
		
		backImage.setOnClickListener(this);
		parentControlSwitch.setOnClickListener(this);
		useTimeSwitch.setOnClickListener(this);
		restTimeSwitch.setOnClickListener(this);
		networkImage.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		adviseLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		copyrightLayout.setOnClickListener(this);
		
		useTimeSeekBar.setResponseOnTouch(new UseTimeProgressListener(this));
		restTimeSeekBar.setResponseOnTouch(new RestTimeProgressListener(this));
	}	
	
	
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.parent_control_on_off:
			if(parentControlOn) {
				parentControlOn = false;
				parentControlSwitch.setImageResource(R.mipmap.switch_off);
				showAndHide(divider, parentControlLayout);
			} else {
				parentControlOn = true;
				parentControlSwitch.setImageResource(R.mipmap.switch_on);
				showAndHide(parentControlLayout, divider);
			}
			PreferenceUtil.putBoolean(SetActivity.this, "parentControlSwitch", parentControlOn);
			break;

		case R.id.use_time_on_off:
			// Turning use time off also clears "isRest" and locks the rest seek bar, but keeps
			// restTimeOn and its preference, so turning use time back on restores the earlier rest
			// state.
			if(useTimeOn) {
				useTimeOn = false;
				useTimeSeekBar.setTouch(false);
				useTimeSwitch.setImageResource(R.mipmap.switch_off);
				restTimeSwitch.setImageResource(R.mipmap.button_switch_disabled);
				PreferenceUtil.putBoolean(SetActivity.this, "isRest", false);
				restTimeSeekBar.setTouch(false);
			} else {
				useTimeOn = true;
				useTimeSeekBar.setTouch(true);
				useTimeSwitch.setImageResource(R.mipmap.switch_on);
				restTimeSeekBar.setTouch(restTimeOn);
				restTimeSwitch.setImageResource(restTimeOn ? R.mipmap.switch_on : R.mipmap.switch_off);
				// Despite its name, this holds the "settingUesTime" duration; adding it to the
				// current time restarts the use window from the moment the switch is enabled.
				long oldFinishTime = PreferenceUtil.getLong(SetActivity.this, "settingUesTime", 900000L);
				PreferenceUtil.putLong(SetActivity.this, "finishApkTime", oldFinishTime + System.currentTimeMillis());
			}
			PreferenceUtil.putBoolean(SetActivity.this, "useTimeSwitch", useTimeOn);
			break;
		case R.id.rest_time_on_off:
			// The rest switch reacts only while use time is on; otherwise it just re-applies the
			// disabled image and saves nothing.
			if(useTimeOn) {
				if(restTimeOn) {
					restTimeOn = false;
					restTimeSeekBar.setTouch(false);
					restTimeSwitch.setImageResource(R.mipmap.switch_off);
					PreferenceUtil.putBoolean(SetActivity.this, "isRest", false);
				} else {
					restTimeOn = true;
					restTimeSeekBar.setTouch(true);
					restTimeSwitch.setImageResource(R.mipmap.switch_on);
				}
				PreferenceUtil.putBoolean(SetActivity.this, "restTimeSwitch", restTimeOn);
			} else {
				restTimeSwitch.setImageResource(R.mipmap.button_switch_disabled);
			}
			break;
		case R.id.network_imageview:
			if(mobileNetOn) {
				mobileNetOn = false;
				networkImage.setImageResource(R.mipmap.icon_choose2);
			} else {
				mobileNetOn = true;
				networkImage.setImageResource(R.mipmap.icon_choose);
			}
			PreferenceUtil.putBoolean(SetActivity.this, "mobileNetSwitch", mobileNetOn);
			break;

		case R.id.id_clear:
			CustomDialog.Builder clearBuilder = new CustomDialog.Builder(SetActivity.this);
			clearBuilder.setMessage(R.string.clear_dialog_content);
			clearBuilder.setTitle(R.string.clear);
			clearBuilder.titleBackground = R.mipmap.popup_title_bg;
			
			clearBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							dialog.dismiss();
							// 显示或关闭清理缓存的旋转动画弹窗
							if(!clearPopup.isShowing()) {
								clearPopup.showAtLocation(clearLayout, Gravity.CENTER, 0, 0);
								Animation animation = AnimationUtils.loadAnimation(clearPopup.context, R.anim.clear_rotate);
								animation.setInterpolator(new LinearInterpolator());
								animation.setAnimationListener(new ClearAnimationListener(clearPopup));
								clearPopup.progressImage.startAnimation(animation);
							} else {
								clearPopup.dismiss();
							}
							clearPopup.setAnimationStyle(R.style.PopupAnimation1);
							
							// Clears the image pipeline's caches, then deletes every row of the
							// CacheDatabase table; if that throws, the helper is still closed in
							// the catch.
							Fresco.getImagePipeline().clearCaches();
							CacheDatabase cacheDB = new CacheDatabase(SetActivity.this);
							try {
								SQLiteDatabase db = cacheDB.dbHelper.getWritableDatabase();
								db.execSQL("DELETE FROM " + "CacheDatabase");
								cacheDB.dbHelper.close();
							} catch (Exception e) {
								if(cacheDB.dbHelper != null) {
									cacheDB.dbHelper.close();
								}
							}
						}
					});

			clearBuilder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			clearBuilder.create(false).show();
			break;
		case R.id.about_relative_layout:
			// Request code 1 ties this launch to the handling in onActivityResult.
			if(apkInfo != null) {
				Intent aboutIntent = new Intent(this,AboutActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("appVersionInfo", apkInfo);
				aboutIntent.putExtras(b);
				startActivityForResult(aboutIntent, 1);
			}
			
			break;
		case R.id.id_advise:
			boolean go2Advise = true;
			if(NetworkUtils.isNetworkConnected(this)) {
				// Re-read instead of using the field, so a login done after onCreate is taken into
				// account.
				int loginWay = PreferenceUtil.getInt(SetActivity.this, "loginWay", 1);
				if(loginWay == 1) {
					go2Advise = false;
					CommonUtils.navigateToLogin(this, SetActivity.this);
				} 
			} else {
				go2Advise = false;
				toast.show(getResources().getString(R.string.network_invalid));
			}
			// Reached only when the network is up and the user is logged in; the customerInfoData
			// extra this screen was started with is passed on, null if it had none.
			if(go2Advise) {
				Intent advise = new Intent(this,AdviseActivity.class);
				customerInfo = (CustomerInfoData)this.getIntent().getSerializableExtra("customerInfoData");
				advise.putExtra("customerInfoData", customerInfo);
				startActivity(advise);
			}
			break;
		case R.id.id_copyright: {
			Intent statement = new Intent(this,StatementActivity.class);
			statement.putExtra("statementType", "copyrightStatement");
			startActivity(statement);
		}
			break;
		case R.id.exit:
			CustomDialog.Builder exitBuilder = new CustomDialog.Builder(SetActivity.this);
			exitBuilder.setMessage(R.string.exit_count);
			exitBuilder.setTitle(R.string.exit);
			exitBuilder.titleBackground = R.mipmap.popup_title_bg;
			
			exitBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							dialog.dismiss();
							if(request == null) {
								request = new VolleyRequest(getApplicationContext());
							}
							IndexDB index = new IndexDB(SetActivity.this);
							// Without a stored offline URL the confirmation does nothing: no
							// request is sent and the user stays logged in.
							String offlineUrl = index.getValue("EPGOfflineUrl");
							if(offlineUrl == null || TextUtils.isEmpty(offlineUrl)) {
								return;
							}
							// Existing percent signs are doubled so String.format keeps them: a
							// "%20" in the stored URL becomes "%%20" and formats back to "%20",
							// while the "%1$s" placeholder becomes a literal "%s" in the final
							// URL.
							String url = CommonUtils.appendUrlParam(offlineUrl.replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile");
							url = String.format(url, "%s");
							// The id 40 is the message code handlerCallback waits for.
							request.configure(messageSender, 40, url, TAG);
							request.execute();
						}
					});

			exitBuilder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			exitBuilder.create(false).show();
			break;
		default:
			break;
		}

	}

	/**
	 * GONE rather than INVISIBLE, so the hidden view also gives up its space in the layout.
	 */
	private static void showAndHide(View show, View dismiss) {
		show.setVisibility(View.VISIBLE);
		dismiss.setVisibility(View.GONE);
	}
	@Override
	public void onDismiss() {
		memoryText.setText("0 M");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (clearPopup != null) {
				if (clearPopup.isShowing()) { 
					return false;
				}
				return super.onKeyDown(keyCode, event);
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result code 1 from the about screen triggers a fresh comparison of version codes for
			// the update notice.
			if(resultCode == 1 && apkInfo != null) {
				if(VersionUtil.getVersionCode(this) < apkInfo.getVersionCode()) {
					updateNotice.setVisibility(View.VISIBLE);
				} else {
					updateNotice.setVisibility(View.INVISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page start and end are paired in onResume and onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Pending requests are cancelled and the message handler is released here, so a reply
		// arriving afterwards finds messageSender null.
		super.onDestroy();
		if(request != null) {
			request.cancel(TAG);
		}
		if(messageSender != null) {
			messageSender.release();
			messageSender = null;
		}
	}
	private Handler.Callback handlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 40: {
				RequestConfig rc = (RequestConfig) msg.obj;
				// Success is signalled by failureMessage equal to "request_success", with the
				// response body carried in action. A result of 0 shows the server's description
				// and, 800 ms later, message 666; any other result shows nothing.
				if (rc != null && "request_success".equals(rc.failureMessage)) {
					String json = rc.action;
					if (json != null) {
						ReturnDatas result = ResponseParser.parseReturnDatas(json);
						if (result != null && result.getResult() == 0) {
							toast.show(result.getDescription());
						}
						if (result != null && result.getResult() == 0 && messageSender != null) {
							messageSender.sendDelayed(666, 800L);
						}
					} else {
						toast.show(R.string.login_failed);
					}
				} else {
					toast.show(R.string.login_failed);
				}
			}

				break;
			case 666:
				// Logout: stop the heartbeat service if running, tell the audio player service to
				// stop, disable auto-login, then open WelcomeActivity with the "isExitApplication"
				// flag.
				if(ServiceUtil.isServiceRunning(SetActivity.this, "com.belmenex.childrensapp.service.EPGHeartService")) {
					ServiceUtil.stopService(SetActivity.this, EPGHeartService.tag);
				}
				EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
				
				PreferenceUtil.putBoolean(SetActivity.this, "autoLogin", false);

				Intent firstPage = new Intent();
				firstPage.setClass(SetActivity.this, WelcomeActivity.class);

				// CLEAR_TASK takes effect only together with NEW_TASK; the pair drops every
				// existing activity of the task, including this one.
				firstPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				firstPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				firstPage.putExtra("isExitApplication", true);

				startActivity(firstPage);
				break;
			default:
				break;
			}
			return false;
		}
	};
}
