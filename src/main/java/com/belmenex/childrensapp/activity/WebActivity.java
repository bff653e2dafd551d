/*
 * Displays the page named by the webUrl intent extra in a WebView with JavaScript on, file access
 * off and built-in zoom, and keeps followed links inside that WebView. The back key closes the
 * activity rather than stepping back through page history. The activity's pause and resume are
 * forwarded to the WebView by reflection.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmenex.childrensapp.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebActivity extends AppCompatActivity {
	private WebView webView = null;
	private String webUrl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (WebView) findViewById(R.id.webview);
		
		Intent intent = getIntent();
		webUrl = intent.getStringExtra("webUrl");
		// With no webUrl extra, the WebView is left blank and unconfigured.
		if(webUrl != null){
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(false);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			
			webView.loadUrl(webUrl);
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		            // Loading the link here and returning true keeps navigation in this WebView
		            // instead of handing it to another app.
		            view.loadUrl(url);
		            return true;
		        }
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			isOk = true;
			break;

		default:
			break;
		}
		return isOk || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is destroyed before super.onDestroy and set to null, so the lifecycle
			// methods below skip it.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			try {
				// Any failure is printed and otherwise ignored.
				Method resume = webView.getClass().getMethod("onResume");
				resume.invoke(webView, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onPause() {
		if (webView != null) {
			try {
				Method pause = webView.getClass().getMethod("onPause");
				pause.invoke(webView, (Object[]) null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}
}
