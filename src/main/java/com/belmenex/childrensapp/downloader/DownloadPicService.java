package com.belmenex.childrensapp.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.belmenex.childrensapp.datas.BookPlayDatas;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.WeakHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadPicService extends BaseThread {
	
	private static final String TAG = DownloadPicService.class.getSimpleName();
	private String BASEFilePath = null;
	private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	private CountDownLatch mCountDownLatch = null;
	private List<BookPlayDatas> pictureDatasList = null;
	private WeakHandler mHandler = null;
	private int msgWhat = 0;
	
	private Context mContext = null;
	
	public DownloadPicService(Context context, List<BookPlayDatas> pictureDatasList, WeakHandler myHandler, int what) {
		this.mContext = context;
		this.pictureDatasList = pictureDatasList;
		this.mHandler = myHandler;
		this.msgWhat = what;
	}
	public void run() {
		doService();
	}

	public void doService() {
		try {
			if (pictureDatasList != null) {
				if (pictureDatasList.size() > 0) {
					BASEFilePath = pictureDatasList.get(0).getPicSavePath();
					mCountDownLatch = new CountDownLatch(pictureDatasList.size());
					File file = new File(BASEFilePath);
					if (!file.exists()) {
			            file.mkdirs();
			        }
					for (int i = 0; i < pictureDatasList.size(); i++) {
						final BookPlayDatas datas = pictureDatasList.get(i);
						cachedThreadPool.execute(new Runnable() {
							public void run() {
								try {
									updateImage(datas);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									mCountDownLatch.countDown();
								}
							}
						});
						Thread.sleep(100);
					}
					mCountDownLatch.await();
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.obj = pictureDatasList;
						msg.what = msgWhat;
						if (NetworkUtil.checkNetState(mContext)) {
							mHandler.sendMessage(msg);
						} else {
							mHandler.handler.sendMessageDelayed(msg, 3000);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopDownload() {
		if (cachedThreadPool != null && !cachedThreadPool.isShutdown()) {
			cachedThreadPool.shutdownNow();
		}
	}
	
	public void updateImage(BookPlayDatas datas ) {
		if (datas != null && datas.getPicAbsolutePath() != null) {
			File file = new File(datas.getPicAbsolutePath());
			if (!file.exists()) {
				String fileName = datas.getPicName() + ".jpg";
				String downloadResult = downloadImg(datas.getPictureLinkAddress(), fileName, datas.getPicAbsolutePath());
				if (downloadResult == null) {
					for (int i = 0; i < pictureDatasList.size(); i++) {
						if (datas.getPicName().equals(pictureDatasList.get(i).getPicName())) {
							pictureDatasList.get(i).setPicAbsolutePath(null);
							break;
						}
					}
				}
			}
		}
	}
	
	public  String downloadImg(String newUrl, String fileName, String saveDir) {
		String resultString = null;
		if (NetworkUtil.checkNetState(mContext)) {
			InputStream inpuInputStream = null;
			String folderPath = BASEFilePath;
			URL url;
			HttpURLConnection urlConnection = null;
			File file = null;
			FileOutputStream fileOutputStream = null;
			int fileLength = 0;
			try {
				url = new URL(newUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				if (urlConnection != null) {
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);
					urlConnection.setRequestProperty("Accept-Encoding", "identity");
					urlConnection.setRequestMethod("GET");
					if (urlConnection.getResponseCode() == 200) { // 正常返回
						fileLength = urlConnection.getContentLength();
						inpuInputStream = urlConnection.getInputStream();
					}
				}
				if (inpuInputStream != null && fileLength > 0) {
					file = new File(folderPath);
					if (!file.exists()) {
			            file.mkdir();
			        }   
					file = new File(folderPath, fileName);
					fileOutputStream = new FileOutputStream(file);
					int len = 0;
					byte[] buffer = new byte[1024];
					boolean isFinish = false;
					do {
						len = inpuInputStream.read(buffer);
						if (len > 0) {
							fileOutputStream.write(buffer, 0, len);
						}
						if (len <= 0) {
							isFinish = true;
						}
					} while (!isFinish);
					fileOutputStream.close();
					inpuInputStream.close();// 关闭流
					file = new File(folderPath + fileName);
					if (file.exists()) {
						resultString = folderPath + fileName;
						long fileSize = FileUtils.getFileSize(new File(resultString));
						if (fileSize < fileLength) {
							FileUtils.deleteFile(resultString);
							resultString = null;
						}
					} else {
						resultString = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				File saveFile = new File(saveDir);
				if (saveFile.exists()) {
					FileUtils.deleteFile(saveDir);
				}
				resultString = null;
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (Exception e) {
					}
				}
				if (inpuInputStream != null) {
					try {
						inpuInputStream.close();
					} catch (Exception e) {
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return resultString;
	}
	
	private InputStream getImageStream(String newUrl) {
		 InputStream bitmap = null;
		 if (NetworkUtil.checkNetState(mContext)) {
			try {
				URL url = new URL(newUrl);
				HttpURLConnection urlConnetcion = (HttpURLConnection) url.openConnection();
			   if (urlConnetcion != null) {
				   urlConnetcion.setConnectTimeout(5000);
				   urlConnetcion.setRequestMethod("GET");
				   int code = urlConnetcion.getResponseCode();
				   if (code == 200) {
					   bitmap = urlConnetcion.getInputStream();
					   return bitmap;
				   }
			   }
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private byte[] readStream(InputStream inputStream) {
		byte[] data = null;
		try {
			ByteArrayOutputStream outStream;
			outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inputStream.close();
			data = outStream.toByteArray(); 
			return data;
		} catch (Exception e) {
		}
		
		return data;
	}
	
	private void saveFile(Bitmap bm, String fileName, String path) {
		if (bm != null) {
			try {
				File subDirecotry = new File(path);
				if (!subDirecotry.exists()) {
		            subDirecotry.mkdir();
		        }   
				File file = new File(path + fileName);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (Exception e) {
			}
		}
	}
}
