/*
 * Collects a feedback text, a contact value and optional photos, uploads each photo, then posts
 * the feedback together with the photo URLs the server returned. The picked photos live in the
 * static SelectedImages.images list: the grid adapter reads it, the camera path in
 * onActivityResult appends to it, and clearImages empties it on back or destroy. On submit, each
 * photo goes out on its own MultipartUploadThread, and its reply reaches handlerCallback as what
 * 26. The callback counts replies against uploadCount, and once the last one arrives it calls
 * submitFeedback, whose reply comes back as what 24. Message 27 only asks the grid to redraw.
 */
package com.belmenex.childrensapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CustomerDatas;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.MultipartUploadThread;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.uistytle.ClearEditText;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.ImageUtil;
import com.belmenex.childrensapp.util.Logger;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PermissionUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ActivityStack;
import util.AppInfo;
import util.ImageItem;
import util.SelectedImages;

/**
 * Serves as the click listener for the back image and the submit button, and receives runtime
 * permission results so they can be passed on to PermissionUtil.
 */
public class AdviseActivity extends BaseStatusBarActivity implements ActivityCompat.OnRequestPermissionsResultCallback,View.OnClickListener,PathConstants{
	
	private static final String pageName = AdviseActivity.class.getSimpleName();
	
	private ChildrenApplication app = null;
	private ChildToast toast = null;
	private EditText contentEdit = null;
	private ClearEditText numberEdit = null;
	private RelativeLayout titleLayout = null;
	private ImageView backImage = null;
	private Button submitButton = null;
	private GridView uploadGrid = null;
	private ImageAdapter imageAdapter = null;
	public Bitmap addIcon = null;
	String imageFileName = null;
	public String imagePath = null;
	Button pictureButton;
	Button photoButton;
	Button cancelButton;
	private CustomerInfoData customerInfo = null;
	private MultipartUploadThread requestTask = null;
	private CustomerDatas uploadResult = null;
	private String uploadUrl = null;
	String description = null;
	String contact = null;
	private File imageFile = null;
	/**
	 * URLs returned by successful uploads, in the order the replies arrive; it stays null until
	 * the first success and is reset to null at each submit.
	 */
	private List<String> uploadedUrls = null;
	/**
	 * uploadCount is the number of uploads started by the last submit, and responseCount is the
	 * number of replies handled so far; the feedback goes out when the two are equal.
	 */
	private int uploadCount = 0;
	private int responseCount = 0;
	/**
	 * Delivers worker-thread results to handlerCallback; onDestroy sets it to null, which also
	 * ends the refreshAsync loop.
	 */
	MessageHandler handler = null;
	private String userId = null;
	private StringCipher cryptoUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppInfo.packageName = getPackageName();
		AppInfo.resources = getResources();
		addIcon=BitmapFactory.decodeResource(getResources(), R.mipmap.icon_add);
		ActivityStack.activities.add(this);
		setContentView(R.layout.activity_advise);
		
		handler = new MessageHandler(handlerCallback);
		
		app = ChildrenApplication.getInstance();
		toast = new ChildToast(this);
		
		customerInfo = (CustomerInfoData) getIntent().getSerializableExtra("customerInfoData");
		uploadUrl = new IndexDB(this).getValue("uploadFileUrl");
		cryptoUtil = new StringCipher();
		// The stored user id is kept encoded and is decoded with appKey only when present, so an
		// empty preference leaves the contact field empty.
		userId = PreferenceUtil.getString(this, "userId", "");
		if(userId != null && !TextUtils.isEmpty(userId)){
			userId = StringCipher.decode(userId, StringCipher.appKey);
		}
		
		titleLayout = (RelativeLayout) findViewById(R.id.top_title);
		backImage = (ImageView) findViewById(R.id.img_back);
		uploadGrid = (GridView) findViewById(R.id.upload_icon_grid);
		submitButton = (Button) findViewById(R.id.submit);
		contentEdit = (EditText) findViewById(R.id.advise_edit_content);
		numberEdit = (ClearEditText) findViewById(R.id.edit_number);
		numberEdit.setText(userId);
		
		// The text watchers are attached further down, after numberEdit.setText(userId), so these
		// two reads are what put the prefilled id into contact; without them, a user who submits
		// without editing would fail the contact check.
		description = CommonUtils.removeSpaces(contentEdit.getText().toString());
		contact = CommonUtils.removeSpaces(numberEdit.getText().toString());
		
		// The back arrow is pushed down by the status bar height and moved 30 px in from the left.
		int topHeight = ScreenUtil.getStatusBarHeight(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(30, topHeight, 0, 0);
		backImage.setLayoutParams(param);
		
		// A transparent selector removes the pressed highlight from the grid cells.
		uploadGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new ImageAdapter(this);
		// Posts redraw messages from a background thread while advancing SelectedImages.index; see
		// refreshAsync.
		imageAdapter.refreshAsync();
		uploadGrid.setAdapter(imageAdapter);
		uploadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) {
				// The cell at index size is the add cell, because getCount appends one cell after
				// the thumbnails; tapping it opens the source chooser, while tapping a thumbnail
				// opens GalleryActivity with that index as ID.
				if (position == SelectedImages.images.size()) {
					// From Android 6.0 on, the chooser is shown by permissionCallback under
					// request code 8 once PermissionUtil reports back; earlier versions show it
					// here directly.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						PermissionUtil.requestPermission(AdviseActivity.this,8,permissionCallback);
					}else{
						LayoutInflater inflater = getLayoutInflater();
						View dialogView = inflater.inflate(R.layout.user_header_dialog, null);
						final Dialog dialog = new Dialog(AdviseActivity.this, R.style.transparentFrameWindowStyle);
						dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						Window dialogWindow = dialog.getWindow();
						dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
						dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					
						pictureButton = (Button) dialogWindow.findViewById(R.id.btn_picture);
						photoButton = (Button) dialogWindow.findViewById(R.id.btn_photo);
						cancelButton = (Button) dialogWindow.findViewById(R.id.btn_cancle);
						pictureButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(AdviseActivity.this, AlbumActivity.class);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						photoButton.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View arg0) {
								// A fresh name is generated for each capture, and the camera
								// writes to that name in the external storage root;
								// onActivityResult rebuilds the path from imageFileName under
								// request code 1.
								imageFileName = ImageUtil.generateFileName(".jpg");
								if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imageFileName)));
									startActivityForResult(intent,1);
								}else{
									Toast.makeText(AdviseActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
								}
								dialog.dismiss();
							}
						});
						cancelButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
					}
				}else{
					Intent intent = new Intent(AdviseActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		
		backImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		//内容输入框的监听器
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				description = CommonUtils.removeSpaces(s.toString());
			}
		});
		
		//联系方式的输入监听器
		numberEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				contact = CommonUtils.removeSpaces(s.toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				// Finishing alone would leave the static selection in place for the next visit, so
				// it is cleared as well.
				this.finish();
				AdviseActivity.clearImages();
				break;
			case R.id.submit:
				// The description is checked before the contact, so when both are empty only the
				// content tip shows; both values are the space-stripped copies kept by the text
				// watchers.
				if (description != null && !"".equals(description)) {
					if (contact != null && !"".equals(contact) ) {
						ArrayList<ImageItem> imagePaths = SelectedImages.images;
						if(imagePaths != null && imagePaths.size() > 0){
							//上传文件
							uploadCount = imagePaths.size();
							responseCount = 0;
							uploadedUrls = null;
							for(int i=0; i<imagePaths.size(); i++){
								String filePath = imagePaths.get(i).getImagePath();
								imageFile = new File(filePath);
								uploadFile(imageFile);
								// The waiting toast is shown once per photo, not once per submit.
								toast.show(R.string.feedback_waiting);
							}
						}else{
							//直接提交
							submitFeedback(null);
						}
					}else{
						toast.show(R.string.contract_null_tips);
					}
				}else{
					toast.show(R.string.content_null_tips);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Starts one upload thread for the given file, and its reply arrives as what 26; when
	 * customerInfo is null, nothing is started.
	 */
	private void uploadFile(File file){
		// Percent signs already in the upload URL are doubled so that String.format keeps them
		// literal and replaces only %1$s.
		if(customerInfo != null){
			// %1$s is filled with app.getUserToken(). The appended query becomes
			// "usertoken=<that value>&type=AndroidMobile".
			String requestUrl = String.format(CommonUtils.appendUrlParam(uploadUrl.replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile"), app.getUserToken());
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("file", file);
			// 26: image upload response
			requestTask = new MultipartUploadThread(getApplicationContext(),handler,26,params,requestUrl);
			requestTask.start();
		}
	}
	
	@Override
	protected void onRestart() {
		// Posts redraw messages when the screen comes back from another activity, so photos added
		// to SelectedImages in the meantime show in the grid.
		imageAdapter.refreshAsync();
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the camera, is handled; a capture is kept only while fewer than 9
		// photos are selected and the camera returned RESULT_OK.
		switch (requestCode) {
			case 1:
				if(SelectedImages.images.size() < 9){
					if(resultCode == RESULT_OK){
						imagePath = new File(Environment.getExternalStorageDirectory()+"/"+imageFileName).getPath();
						Bitmap loadBitmap = ImageUtil.loadBitmap(imagePath);
						// Takes the text after the first "0/" as the file name. For example,
						// "/storage/emulated/0/abc.jpg" gives "abc.jpg". Without "0/" the
						// generated file name is used.
						String[] parts = imagePath.split("0/");
						String imageName = imageFileName;
						if(parts != null && parts.length > 1){
							imageName = parts[1];
						}
						// The photo is saved again into the app's image directory, and the path of
						// that copy is the one stored and later uploaded.
						ImageUtil.saveBitmap(this, loadBitmap, imageName);
						String imgPath = new File(ImageUtil.getImageDir(this), imageName).getPath();
						ImageItem item = new ImageItem();
						item.setBitmap(loadBitmap);
						item.setImagePath(imgPath);
						SelectedImages.images.add(item);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the SelectedImages thumbnails followed by an add cell; it reads the static list
	 * directly, so getItem returns null and getItemId returns 0.
	 */
	public final class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		public ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Each pass of the loop increments SelectedImages.index and posts a 27, and a final 27 is
		 * sent once index equals the list size; for example, index 0 with 2 photos sends three
		 * messages and leaves index at 2.
		 */
		public void refreshAsync() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The loop reads handler again on every pass, so setting it to null in
					// onDestroy stops the thread.
					for (MessageHandler h = handler; h != null; h = handler) {
						if (SelectedImages.index == SelectedImages.images.size()) {
							Message msg = new Message();
							msg.what = 27;
							h.sendMessage(msg);
							break;
						}
						SelectedImages.index++;
						Message msg = new Message();
						msg.what = 27;
						h.sendMessage(msg);
					}
				}
			}).start();
		}

		@Override
		public int getCount() {
			// One extra cell for the add icon is shown until five photos are selected; for
			// example, 3 photos give 4 cells, and 5 photos give 5 cells with no add cell.
			return (SelectedImages.images.size() != 5) ? (SelectedImages.images.size() + 1) : 5;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view keeps its ImageView in the tag, so the lookup happens only when a
			// cell is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_upload_griditem,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add cell decodes its icon from the resource on every bind.
			if (position == SelectedImages.images.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_add));
				if (position == 5) {
					holder.image.setVisibility(View.VISIBLE);
				}
			} else {
				holder.image.setImageBitmap(SelectedImages.images.get(position).getBitmap());
			}
			return convertView;
		}

		public final class ViewHolder {
			public ImageView image;
		}
	}
	
	/**
	 * Handles the replies posted by the upload threads and by refreshAsync, and returns true so
	 * each message counts as handled.
	 */
	private Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 27: // refresh image grid
					imageAdapter.notifyDataSetChanged();
					break;
				case 24: // feedback submit response
					// For 24, a parsed response shows its description and closes the screen; a
					// response that does not parse leaves the screen open with no toast, and a
					// null response shows the failure text.
					String result = (String) msg.obj;
					Logger.log("zhangsan msg"+result);
					if(result != null){
						CustomerDatas resultData = ResponseParser.parseCustomer(result);
						if(resultData != null){
							toast.show(resultData.getDescription());
							finish();
						}
					}else{
						toast.show(getResources().getString(R.string.feedback_failed));
					}
					break;
				case 26: // image upload response
					// Every reply counts toward responseCount whether or not it succeeded, but
					// only result 1 adds its resultObj to the URL list.
					responseCount++;
					String picUrl = (String) msg.obj;
					if(picUrl != null){
						uploadResult = ResponseParser.parseCustomer(picUrl);
						if(uploadResult != null && uploadResult.getResult() == 1){
							//成功
							String demoUrl = uploadResult.getResultObj();
							if(uploadedUrls == null){
								uploadedUrls = new ArrayList<String>();
							}
							uploadedUrls.add(demoUrl);
						}
					}
					if(responseCount == uploadCount){
						//最后一张返回响应了 直接提交反馈
						if(uploadedUrls != null && uploadedUrls.size() > 0){
							// Builds a JSON string array by quoting each URL and separating them
							// with commas; for example, a and b give ["a","b"]. If no upload
							// succeeded, nothing is submitted here.
							String feedbackJson = "[";
							for(int i=0; i<uploadedUrls.size(); i++){
								if(i == uploadedUrls.size() - 1){
									feedbackJson = feedbackJson + "\"" + uploadedUrls.get(i) + "\"" ;
								}else{
									feedbackJson = feedbackJson + "\"" + uploadedUrls.get(i) + "\"" + ",";
								}
							}
							feedbackJson = feedbackJson + "]";
							submitFeedback(feedbackJson);
						}
					}
					break;
			}
			
			return true;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the static selection before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearImages();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets the list and the refresh index together, so refreshAsync's index == size check starts
	 * from 0 against an empty list.
	 */
	private static void clearImages() {
		SelectedImages.index = 0;
		SelectedImages.images.clear();
	}
	
	/**
	 * Posts the description, the contact, a fixed app name and the picture JSON (null when there
	 * are no photos) to the feedback URL from customerInfo, with the reply arriving as what 24;
	 * nothing is sent when customerInfo or its URL is null.
	 */
	private void submitFeedback(String demoUrl){
		if(customerInfo != null){
			String feedbackUrl = customerInfo.getAddAppFeedbackUrl();
			if(feedbackUrl != null){
				String requestUrl = String.format(CommonUtils.appendUrlParam(feedbackUrl.replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile"), app.getUserToken());
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("description", description);
				params.put("contact", contact);
				params.put("appName", "ChildrensApp");
				params.put("pictureJson", demoUrl);
				// 24: feedback submit response
				requestTask = new MultipartUploadThread(getApplicationContext(),handler,24,params,requestUrl);
				requestTask.start();
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// PermissionUtil works out from the grant results whether permissionCallback is called.
		PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
	}
	
	/**
	 * Request code 8 shows the same album/camera chooser as the pre-6.0 branch of the grid click.
	 */
	PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
		@Override
		public void onPermissionResult(int requestCode) {
			switch (requestCode) {
				case 8:
					LayoutInflater inflater = getLayoutInflater();
					View dialogView = inflater.inflate(R.layout.user_header_dialog, null);
					final Dialog dialog = new Dialog(AdviseActivity.this, R.style.transparentFrameWindowStyle);
					dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					Window dialogWindow = dialog.getWindow();
					dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
					dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				
					pictureButton = (Button) dialogWindow.findViewById(R.id.btn_picture);
					photoButton = (Button) dialogWindow.findViewById(R.id.btn_photo);
					cancelButton = (Button) dialogWindow.findViewById(R.id.btn_cancle);
					pictureButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(AdviseActivity.this, AlbumActivity.class);
							startActivity(intent);
							dialog.dismiss();
						}
					});
					photoButton.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View arg0) {
							imageFileName = ImageUtil.generateFileName(".jpg");
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imageFileName)));
								startActivityForResult(intent,1);
							}else{
								Toast.makeText(AdviseActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the handler to null ends any running refreshAsync loop, and the static selection
		// is cleared afterwards.
		if(handler != null){
			handler.release();
			handler = null;
		}
		AdviseActivity.clearImages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking for the analytics SDK: the start and resume calls here pair with the end
		// and pause calls in onPause.
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
}
