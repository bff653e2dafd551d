/*
 * Checks for an app update on a worker thread. It downloads an XML file from the given URL,
 * SAX-parses it into ApkData entries, and passes one chosen entry, or null, to the registered
 * listener. The chosen entry is the first whose file type is "apk" in any letter case and whose
 * package name equals this app's, as VersionUtil reports it. The listener is called on this worker
 * thread, and it must be set before start() or the result is lost.
 */
package com.belmenex.childrensapp.service;

import android.content.Context;

import com.belmenex.childrensapp.datas.ApkData;
import com.belmenex.childrensapp.util.VersionUtil;
import com.belmenex.childrensapp.util.SAXParserXml;
import com.belmenex.childrensapp.util.WeakHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class UpdateManagerService  extends Thread{
	private  static  final   String    TAG          =   UpdateManagerService.class.getSimpleName();
	private  SAXParserXmlResultListener mSaxParserXmlResultListener = null;                   //结果回调监听器
	private  Context                 mContext      =    null;                
	private  String                  mDownloadUrl  =    null;
	private  ApkData                 mApkData      =    null;
	private  WeakHandler             mHandler      =    null;             
	public  UpdateManagerService(Context context,String downloadurl,WeakHandler handler){
		mDownloadUrl = downloadurl;
		mContext     = context;
		mHandler     = handler;
	}
	@Override
	public void run(){
		SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
		SAXParser        mSaxParser        = null;
		SAXParserXml     mSaxParserXml     = new SAXParserXml();
		try {
			mSaxParser = mSaxParserFactory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
        // If no stream is returned, the parse is skipped and the parser's list decides the result.
        try {
			InputStream mInputStream = getInputStreamFormUrl(mDownloadUrl);
			if(mInputStream != null){
				mSaxParser.parse(mInputStream, mSaxParserXml);	
			}			
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        List<ApkData> mApkDatasList = mSaxParserXml.getAllParserDatas();
        // A null or empty list reports null. A list with no matching entry also reports null,
        // since the local mApkData stays null after the loop.
        if(mApkDatasList != null && mApkDatasList.size() > 0){
	        ApkData  mApkData = null;
	        for (int i = 0; i < mApkDatasList.size(); i++){
	        	// For example, with entries (type "xml", this package) and (type "APK", this
	        	// package), the first is skipped and the second is chosen.
	        	if(
	        	  ( mApkDatasList.get(i).getFileType() != null && mApkDatasList.get(i).getFileType().equalsIgnoreCase("apk") ) &&
	        	  ( VersionUtil.getPackageName(mContext).equals(mApkDatasList.get(i).getPackageName()) )
	        	) {
	        		mApkData = mApkDatasList.get(i);
	        		break;
	        	} 	        		        
	        }
	        //results
	        if(mSaxParserXmlResultListener != null){
	        	mSaxParserXmlResultListener.saxParserXmlResult(mApkData);
	        }
        } else {
            //results
	        if(mSaxParserXmlResultListener != null){
	        	mSaxParserXmlResultListener.saxParserXmlResult(null);
	        }
        }
	}
	/**
	 * 从url获得InputStream
	 */
	private InputStream getInputStreamFormUrl(String urlStr){
		InputStream     mInputStream = null;
		// A null, empty or literal "null" URL yields no stream without opening a connection.
		if(urlStr != null && !urlStr.equals("") && !urlStr.equals("null")){
			try {
				URL mURL  = new URL(urlStr);
				HttpURLConnection mHttpURLConnection = (HttpURLConnection)mURL.openConnection();
                if(mHttpURLConnection != null){
                	//设置超时
                	mHttpURLConnection.setConnectTimeout(5000);
                	mHttpURLConnection.setReadTimeout(5000);
                	// Only HTTP status 200 gives a stream; any other status returns null.
                	if(mHttpURLConnection.getResponseCode() == 200){
                		//连接成功
                		mInputStream = mHttpURLConnection.getInputStream();
                	}
                }								
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return     mInputStream;
	}
	/**
	 * Returns only what setApkDatas stored; run reports its result through the listener instead.
	 */
	public    ApkData         getApkDatas(){
		return      mApkData;
	}
	public    void            setApkDatas(ApkData apkData){
		mApkData = apkData;
	}
    public void setSAXParserXmlResultListener(SAXParserXmlResultListener listener){
    	mSaxParserXmlResultListener = listener;
    }
	/**
	 * SAXParser解析xml信息接口
	 * @description  
	 *        用于回调SaxParser解析xml结果的监听器
	 */
	public interface    SAXParserXmlResultListener{
		/**
		 * 解析xml信息
		 * @param apkData
		 */
		public void     saxParserXmlResult(ApkData apkData);
	}
}
