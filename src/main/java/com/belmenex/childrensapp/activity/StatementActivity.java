package com.belmenex.childrensapp.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.util.ScreenUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 用户协议、版权声明内容展示界面
 */
public class StatementActivity extends BaseStatusBarActivity implements View.OnClickListener {
	private String statementType = null;
	private ImageView backImage = null;
	private TextView titleText = null;
	private TextView contentText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_statement);
		statementType = getIntent().getStringExtra("statementType");
		
		backImage = (ImageView) findViewById(R.id.img_back);
		titleText = (TextView) findViewById(R.id.txt_title);
		contentText = (TextView) findViewById(R.id.content_text);
		
		int topMargin = ScreenUtil.getStatusBarHeight(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(30, topMargin, 0, 0);
		backImage.setLayoutParams(params);
		backImage.setOnClickListener(this);
		String content = null;
		if(statementType != null) {
			switch (statementType) {
			case "copyrightStatement":
				titleText.setText(getResources().getString(R.string.copyright));
				content = this.readAsset("copyright/chinese.txt");
				break;
			case "userAgreement":
				titleText.setText(getResources().getString(R.string.user_agreement));
				content = this.readAsset("useragreement/chinese.txt");
				break;
			// content stays null here, and setText(null) leaves the body empty.
			default:
				titleText.setText(null);
				break;
			}
			contentText.setText(content);
		}
	}

	/**
	 * Reads the whole asset into one buffer sized by available() with a single read, then decodes
	 * it as UTF-8; on IOException it returns null, which the caller shows as empty text.
	 */
	private String readAsset(String FileName) {
		String readResult = null;
		AssetManager am=getAssets();
		try {
			InputStream is=am.open(FileName);
			if (is!=null) {
			int bytesAvailable=is.available();
			byte[] buffer = new byte[(int) bytesAvailable];
			is.read(buffer);
			readResult = EncodingUtils.getString(buffer, "UTF-8"); 
			is.close();
			}
		} catch (IOException e) {
			readResult = null;
		}
		return readResult;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
