package com.belmenex.childrensapp.uistytle;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmenex.childrensapp.R;

/**
 * 带输入框的对话框（专辑命名）。输入框默认隐藏，调用者设为可见后使用；按钮的点击由调用者处理
 */
public class EditCustomDialog extends Dialog {

	public EditText editView = null;
	private Button positiveButton = null;
	private Button negativeButton = null;

	public EditCustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_nomal_layout, null);
		layout.findViewById(R.id.title).setVisibility(View.GONE);
		// The input takes the place of the message text.
		TextView messageView = (TextView) layout.findViewById(R.id.message);
		messageView.setVisibility(View.GONE);
		editView = new EditText(context);
		editView.setSingleLine(true);
		editView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) messageView.getParent();
		parent.addView(editView, parent.indexOfChild(messageView) + 1, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		positiveButton = (Button) layout.findViewById(R.id.positiveButton);
		positiveButton.setText(R.string.ok);
		negativeButton = (Button) layout.findViewById(R.id.negativeButton);
		negativeButton.setText(R.string.no);
		setContentView(layout);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
}
