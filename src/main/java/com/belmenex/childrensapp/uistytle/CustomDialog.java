package com.belmenex.childrensapp.uistytle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.childrensapp.R;

/**
 * 自定义提示对话框，由Builder设置标题、内容、顶部图片和按钮后创建
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context = null;
		private int layoutId = 0;

		public String title = null;
		public String message = null;
		/** 顶部图片，0表示不显示 */
		public int imageId = 0;
		/** 标题背景，0表示不设置 */
		public int titleBackground = 0;
		/** 内容文字大小(sp)，0表示使用布局中的大小 */
		public int messageTextSize = 0;

		private String positiveText = null;
		private String negativeText = null;
		private DialogInterface.OnClickListener positiveListener = null;
		private DialogInterface.OnClickListener negativeListener = null;

		public Builder(Context context) {
			this(context, R.layout.dialog_nomal_layout);
		}

		public Builder(Context context, int layoutId) {
			this.context = context;
			this.layoutId = layoutId;
		}

		public Builder setTitle(int titleId) {
			this.title = context.getString(titleId);
			return this;
		}

		public Builder setMessage(int messageId) {
			this.message = context.getString(messageId);
			return this;
		}

		public Builder setTopBackground(int resId) {
			this.imageId = resId;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			this.positiveText = context.getString(textId);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getString(textId);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * @param isForce true时对话框不能用返回键或点击外部取消，只能点按钮关闭
		 */
		public CustomDialog create(boolean isForce) {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(layoutId, null);

			// The two layouts differ: the normal one has a title, the delete one a top image.
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			if (titleView != null) {
				if (TextUtils.isEmpty(title)) {
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setText(title);
					if (titleBackground != 0) {
						titleView.setBackgroundResource(titleBackground);
					}
				}
			}
			ImageView imageView = (ImageView) layout.findViewById(R.id.dialog_top_image);
			if (imageView != null) {
				if (imageId != 0) {
					imageView.setImageResource(imageId);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
			TextView messageView = (TextView) layout.findViewById(R.id.message);
			messageView.setText(message);
			if (messageTextSize > 0) {
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
			}
			setupButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setupButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			dialog.setCancelable(!isForce);
			dialog.setCanceledOnTouchOutside(!isForce);
			return dialog;
		}

		/** A button without text is hidden; one without a listener just closes the dialog. */
		private void setupButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
