/*
 * Shows two random characters in a CodeView and asks the user to type them, one per field, into
 * two single-character EditText fields. When both match in order, the screen closes and a new
 * usage deadline is written to preferences. generateCodes fills targetCodes, which both the
 * CodeView and afterTextChanged read, so onCreate calls it before setCode. The key listener and
 * the text watcher both call updateFocus. It recomputes focusIndex from how many leading fields
 * hold text and leaves only that field touch-focusable. Back finishes this screen and opens
 * DialogActivity.
 */
package com.belmenex.childrensapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.CodeView;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.RandomUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 验证码Activity
 */
public class AuthCodeActivity extends Activity implements TextWatcher {

	CodeView codeView = null;
	
	private Button resetButton = null;
	
	/**
	 * Pool the targets are drawn from; generateCodes empties it as each target is taken.
	 */
	private List<String> randomCodes = null;
	
	// 正确的字
	List<String> targetCodes = null;

	EditText firstEdit = null;
	
	EditText secondEdit = null;
	
	private List<EditText> editTexts = null;
	
	private View.OnKeyListener keyListener = null;
	
	/**
	 * Index of the field that should hold the cursor, 0 or 1 after updateFocus; onTextChanged
	 * reads it to pick the field to truncate.
	 */
	public int focusIndex = 0;
	
	private InputMethodManager inputMethodManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_code);
        
		// Must run before setCode below, since targetCodes is null until then.
		generateCodes();

		firstEdit = (EditText) findViewById(R.id.pass1);
		secondEdit = (EditText) findViewById(R.id.pass2);
		
		editTexts = new ArrayList<EditText>();
		editTexts.add(firstEdit);
		editTexts.add(secondEdit);
		
		codeView = (CodeView)findViewById(R.id.cv_hz);
		codeView.setCode(targetCodes);
 
		// 重置按钮
		resetButton = (Button) findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				generateCodes();
				firstEdit.setText("");
				secondEdit.setText("");
				// 刷新验证码视图
				CodeView view = codeView;
				List<String> codes = targetCodes;
				// A fixedColor of 0 means no fixed colour was set, so each reset draws a new
				// random colour.
				if (view.fixedColor == 0) {
					view.color = RandomUtil.randomColor();
				} else {
					view.color = view.fixedColor;
				}
				view.codes.clear();
				view.codes = codes;
				view.invalidate();
			}
		});
		
		firstEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstEdit.setSelection(0);
			}
		});
		
		setupKeyListeners();
	}
	
	/**
	 * 生成验证码
	 */
	final void generateCodes() {
		randomCodes = new ArrayList<String>();
		targetCodes = new ArrayList<String>();
		
		for (int i = 0; i < 2; i ++) {
			randomCodes.add(RandomUtil.randomChineseChar());
		}
		
		for (int j = 0; j < 2; j ++) {
			// Math.random() is in [0,1), so the index is always valid: 0 or 1 on the first pass, 0
			// on the second when one item is left. The two characters thus land in targetCodes in
			// random order.
			int index = (int)(Math.random() * randomCodes.size());
			String targetStr = randomCodes.get(index);
			randomCodes.remove(targetStr);
			targetCodes.add(targetStr);
			new StringBuilder("\u83b7\u53d6\u5230\u7684\u6587\u5b57\u4e3a").append(targetCodes.get(j));
		}
	}

	/**
	 * 设置KEY键监听器
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void setupKeyListeners() {
		keyListener = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one press of delete acts once.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Recomputes focusIndex from the current text before deciding; with the first
					// field filled and the second empty it is 1.
					updateFocus();
					
					// 最后一个时，一直是选中第二个
					if (focusIndex == 2) {
						return false;
					}
					if (focusIndex == 0) {
						return false;
					}
					// A non-empty current field is left for the EditText itself to delete from.
					if (!TextUtils.isEmpty(editTexts.get(focusIndex).getText().toString())) {
						return false;
					}
					// 删除时上移焦点
					EditText former = editTexts.get(focusIndex - 1);
					// The current field is empty, so delete clears the previous field; the text
					// watcher then calls updateFocus, which moves focus back to it. Returning
					// false lets the key event reach the field as well.
					former.setText("");
				}
				return false;
			}
		};
		for (EditText editText : editTexts) {
			editText.setOnKeyListener(keyListener);
			editText.addTextChangedListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		EditText before2 = editTexts.get(focusIndex);
		// Multi-character input is cut to its first character, e.g. "ab" becomes "a"; setText
		// re-enters this watcher with length 1, so it stops there.
		if (s.length() > 1) {
			CharSequence subSequence = s.toString().subSequence(0, 1);
			before2.setText(subSequence);
			before2.setSelection(subSequence.length());
		}
		updateFocus();
	}

	@Override
	public void afterTextChanged(Editable s) {
		EditText editText = editTexts.get(0);
		EditText editText1 = editTexts.get(1);
		// Both fields are compared with targetCodes in order, so the right characters in swapped
		// fields do not pass.
		String targetResult = targetCodes.get(0);
		String targetResult1 = targetCodes.get(1);
		String result = editText.getText().toString();
		String result1 = editText1.getText().toString();

		if (result.equals(targetResult) && result1.equals(targetResult1)) {
			finish();
			ChildToast toast = new ChildToast(this);
			toast.show(R.string.code_finish_content);

			// 下次超时时间=当前时间+直接设置的超时时间
			long currentTime = System.currentTimeMillis();
			// The default is 15 * 60 * 1000 = 900000 ms; at a current time of 1000000 the stored
			// finishApkTime is 1900000.
			long settingUesTime = PreferenceUtil.getLong(this, "settingUesTime", 15 * 60 * 1000L);
			PreferenceUtil.putLong(this, "finishApkTime", currentTime + settingUesTime);
			PreferenceUtil.putBoolean(this, "isRest", false);
			PreferenceUtil.putLong(this, "openApkTime", currentTime);
			PreferenceUtil.putBoolean(this, "isNeedResetApkStartTime", true);

		} 
	}
	
	/**
	 * 更新焦点
	 */
	public final void updateFocus() {
		// focusIndex counts leading non-empty fields: none filled gives 0, the first gives 1, both
		// give 2, which is then clamped to 1 so it stays a valid list index.
		focusIndex = 0;
		for (EditText editText : editTexts) {
			// All fields are re-enabled first so requestFocus below can land on whichever one is
			// chosen.
			editText.setFocusableInTouchMode(true);
		}

		Iterator<EditText> iterator = editTexts.iterator();
		while(iterator.hasNext()) {
			EditText targeText = iterator.next();
			if (TextUtils.isEmpty(targeText.getText().toString())) {
				break;
			} else {
				focusIndex ++;
			}
		}
		if (focusIndex == 2) {
			focusIndex = 1;
		}

		EditText focusText = editTexts.get(focusIndex);
		focusText.requestFocus();
		// Puts the cursor at the end of the field's text.
		focusText.setSelection(focusText.getText().toString().length());
		// 切换软键盘
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		
		int i = 0;
		for (EditText editText : editTexts) {
			i ++;
			// i - 1 is the loop position; every field other than focusIndex loses touch focus, so
			// the user cannot tap past the next empty field.
			if ((i - 1) != focusIndex) {
				editText.setFocusableInTouchMode(false);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed (true is returned): this screen finishes and DialogActivity is
			// started.
			this.onPause();
	        this.finish();
	        Intent intent = new Intent(AuthCodeActivity.this, DialogActivity.class);
	        startActivity(intent); 
			res = true;
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}

}
