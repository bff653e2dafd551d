/*
 * Lets the user change nickname, birthday and sex, starting from a CustomerInfoData passed in the
 * intent extra "customerInfoData". Save checks the fields, skips the request if nothing changed,
 * builds a query on that data's update URL and sends it through VolleyRequest with message code
 * 21. The reply comes back to handlerCallback through the MessageHandler. On result 1 the sent
 * values go back to the caller with result code 4 and the screen closes; otherwise a failure toast
 * is shown. onDestroy releases the handler and cancels the request by TAG.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CustomerDatas;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.DatePickerPopupWindow;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用户信息修改
 */
public class EditUserActivity extends BaseStatusBarActivity implements View.OnClickListener, PathConstants {
    private static final String         TAG              = EditUserActivity.class.getSimpleName();

    private ChildrenApplication         app              = null;
    private ChildToast                  toast            = null;
    private VolleyRequest               request          = null;
    private ImageView                   backButton       = null;
    private EditText                    nameEdit         = null;
    private EditText                    ageEdit          = null;
    private ImageView                   boyIcon          = null;
    private ImageView                   boyChoose        = null;
    private ImageView                   girlIcon         = null;
    private ImageView                   girlChoose       = null;
    private Button                      saveButton       = null;
    /**
     * -1 until a choice is made; the boy icon sets 0 and the girl icon 1.
     */
    private int                         sex              = -1;
    private String                      nickname         = null;
    private String                      birthday         = null;
    private CustomerInfoData            customerInfo     = null;
    private CustomerDatas               customerDatas    = null;
    private RelativeLayout              rootLayout       = null;
    private MessageHandler              handler          = null;
    private DatePickerPopupWindow       datePopup        = null;
    private Handler.Callback            handlerCallback  = new Handler.Callback() {
                                                             @Override
                                                             public final boolean handleMessage(Message msg) {
                                                                
                                                                 switch (msg.what) {
                                                                
                                                                     // result of the update-customer-info request
                                                                     case 21:
                                                                        
                                                                         RequestConfig requestConfig = (RequestConfig) msg.obj;
                                                                         // Success needs all three: failureMessage equal to
                                                                         // "request_success" with the response body in
                                                                         // action, a non-null parse result, and getResult()
                                                                         // of 1. Every other outcome shows the same
                                                                         // setmsg_failed toast and keeps the screen open.
                                                                         if ("request_success".equals(requestConfig.failureMessage)) {
                                                                             String response = requestConfig.action;
                                                                             customerDatas = ResponseParser.parseCustomer(response);
                                                                             if (null != customerDatas) {
                                                                                 if (customerDatas.getResult() == 1) {
                                                                                     toast.show(customerDatas.getDescription());
                                                                                     // The returned data is a new object holding only
                                                                                     // birthday, nickname and sex as sent. The caller
                                                                                     // reads it from the "updateCustomerInfo" extra with
                                                                                     // result code 4.
                                                                                     CustomerInfoData infoData = new CustomerInfoData();
                                                                                     infoData.setBirthday(birthday);
                                                                                     infoData.setNickname(nickname);
                                                                                     infoData.setSex(sex);
                                                                                     Intent intent = new Intent();
                                                                                     intent.putExtra("updateCustomerInfo", infoData);
                                                                                     setResult(4, intent);
                                                                                     finish();
                                                                                 } else {
                                                                                     toast.show(R.string.setmsg_failed);
                                                                                 }
                                                                             } else {
                                                                                 toast.show(R.string.setmsg_failed);
                                                                             }
                                                                         } else {
                                                                             toast.show(R.string.setmsg_failed);
                                                                         }
                                                                         break;
                                                                     default:
                                                                         break;
                                                                 }
                                                                 return true;
                                                             }
                                                         };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);

        // The handler forwards messages to handlerCallback. The request is later configured with
        // it and code 21, the only code the callback acts on.
        handler = new MessageHandler(handlerCallback);
        app = ChildrenApplication.getInstance();
        toast = new ChildToast(this);
        request = new VolleyRequest(this);
        customerInfo = (CustomerInfoData) getIntent().getSerializableExtra("customerInfoData");

        backButton = (ImageView) findViewById(R.id.back_imageView);
        nameEdit = (EditText) findViewById(R.id.user_name_edit);
        ageEdit = (EditText) findViewById(R.id.user_age_text);
        boyIcon = (ImageView) findViewById(R.id.user_boy);
        boyChoose = (ImageView) findViewById(R.id.boy_choose);
        girlIcon = (ImageView) findViewById(R.id.user_girl);
        girlChoose = (ImageView) findViewById(R.id.girl_choose);
        saveButton = (Button) findViewById(R.id.user_msg_save);
        // TYPE_NULL keeps the soft keyboard away, so the birthday is set through the date popup
        // opened on tap.
        ageEdit.setInputType(InputType.TYPE_NULL);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_edit_user);
        if (null != customerInfo) {
            nameEdit.setText(customerInfo.getNickname());
            ageEdit.setText(customerInfo.getBirthday());
            // Any stored sex other than 0 is shown as girl and held as 1; for example, a stored 2
            // becomes 1.
            if (customerInfo.getSex() == 0) {
                sex = 0;
                boyChoose.setVisibility(View.VISIBLE);
                girlChoose.setVisibility(View.GONE);
            } else {
                sex = 1;
                girlChoose.setVisibility(View.VISIBLE);
                boyChoose.setVisibility(View.GONE);
            }
            // onClick overwrites these copies with the values it sends; the reply hands them back.
            nickname = customerInfo.getNickname();
            birthday = customerInfo.getBirthday();
        }
        ageEdit.setOnClickListener(this);
        boyIcon.setOnClickListener(this);
        girlIcon.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_imageView:
                finish();
                break;
            case R.id.user_age_text:
                // The popup is built once with ageEdit and reused. Each tap dims the window to 0.4
                // alpha and centres the popup over rootLayout.
                if (datePopup == null) {
                    datePopup = new DatePickerPopupWindow(this, ageEdit);
                }
                datePopup.setWindowAlpha(0.4f);
                datePopup.popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                break;
            case R.id.user_boy:
                sex = 0;
                boyChoose.setVisibility(View.VISIBLE);
                girlChoose.setVisibility(View.GONE);
                break;
            case R.id.user_girl:
                sex = 1;
                girlChoose.setVisibility(View.VISIBLE);
                boyChoose.setVisibility(View.GONE);
                break;
            case R.id.user_msg_save:

                String nick = nameEdit.getText().toString();
                String age = ageEdit.getText().toString();
                // An empty name or birthday stops the save with a toast.
                if (null == nick || TextUtils.isEmpty(nick)) {
                    toast.show(R.string.name_null_tips);
                    return;
                }
                if (null == age || TextUtils.isEmpty(age)) {
                    toast.show(R.string.age_null_tips);
                    return;
                }
                if (sex == -1) {
                    toast.show(R.string.sex_null_tips);
                }
                // Compared with the values the screen opened with, so a failed save can be sent again.
                if (null != customerInfo && nick.equals(customerInfo.getNickname()) && age.equals(customerInfo.getBirthday())
                        && sex == (customerInfo.getSex() == 0 ? 0 : 1)) {
                    // This uses the same sex mapping as onCreate. A stored 2 with the girl icon
                    // chosen counts as unchanged, so this toast shows and nothing is sent.
                    toast.show(R.string.please_edit_user_info);
                    return;
                }
                // The fields are overwritten before sending. If customerInfo or the URL is null,
                // no request goes out.
                nickname = nick;
                birthday = age;
                if (null != customerInfo) {
                    String name = nickname;
                    // The name is URL-encoded. If encoding throws, the raw name is sent.
                    try {
                        // For example, "Tom Li" encodes to "Tom+Li".
                        name = URLEncoder.encode(nickname, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String url = customerInfo.getUpdateCustomerAccountInfoUrl();
                    if (null != url) {
                        // Existing % signs in the base URL are doubled so String.format reads them
                        // as literal text: "a%20b" becomes "a%%20b" and formats back to "a%20b".
                        // The indexed placeholders take sex as a number, then the encoded name and
                        // the birthday. Any % inside those arguments is inserted as is.
                        url = CommonUtils.appendUrlParam(url.replace("%", "%%"), "sex=%1$d&nickname=%2$s&birthday=%3$s&usertoken=%4$s&type=AndroidMobile");
                        // The fourth argument is the text "%s", so the formatted URL still carries
                        // %s in the usertoken parameter.
                        url = String.format(url, sex, name, birthday, "%s");
                        // Code 21 routes the reply to the callback case, and TAG links the request
                        // to the cancel in onDestroy.
                        request.configure(handler, 21, url, TAG);
                        request.execute();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The handler is released and nulled once. The request is cancelled by the same TAG it was
        // configured with.
        if (handler != null) {
            handler.release();
            handler = null;
        }
        request.cancel(TAG);
    }

    /**
     * Page tracking starts here and ends in onPause under the same TAG.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
