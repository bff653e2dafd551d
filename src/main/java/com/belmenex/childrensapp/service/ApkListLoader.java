/*
 * Downloads an XML package list from the given address, parses it with SAX into ApkData entries
 * and reports two choices to listener. One is the first "apk" entry that belongs to this app and
 * the other is the first "jar" entry for "org.youtubedl". run() does all the work on the thread
 * that runs it, including the callbacks, and passes null for anything not found or when the list
 * could not be loaded.
 */
package com.belmenex.childrensapp.service;

import android.content.Context;

import com.belmenex.childrensapp.datas.ApkData;
import com.belmenex.childrensapp.util.ApkListHandler;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.VersionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 解析APK列表线程
 *
 */
public class ApkListLoader extends Thread {

    private static final String tag = ApkListLoader.class.getSimpleName();

    /**
     * Read only after parsing ends, so it has to be set before the thread starts; when it is null
     * the results are dropped.
     */
    public ApkListCallback listener = null;

    private Context context = null;
    private String url = null;
    private ApkData apk = null;
    private MessageHandler handler = null;

    /**
     * 构造函数
     *
     * @param url     apk列表文件网络地址
     * @param handler 消息处理者
     */
    public ApkListLoader(Context context, String url, MessageHandler handler) {
        this.url = url;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // ApkListHandler matches on localName, which only a namespace-aware parser fills in
        factory.setNamespaceAware(true);
        ApkListHandler xmlHandler = new ApkListHandler();
        SAXParser parser = null;
        try {
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        InputStream is = null;
        // A null stream from a bad address, a non-200 answer or a connection error skips parsing;
        // the list check below then handles whatever apkList holds.
        try {
            is = openUrlStream(url);
            if (is != null)
                parser.parse(is, xmlHandler);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A null or empty list still produces both callbacks, each with null.
        List<ApkData> apks = xmlHandler.apkList;
        if (apks != null && apks.size() > 0) {
            ApkData appApk = null;
            ApkData jarApk = null;
            for (int i = 0; i < apks.size(); i++) {
                // The file type is compared ignoring case, and the package must equal either the
                // fixed app package or the running package name; the first match in list order
                // wins.
                if (apks.get(i).getFileType() != null && apks.get(i).getFileType().equalsIgnoreCase("apk") && ("com.belmenex.childrensapp".equals(apks.get(i).getPackageName()) || VersionUtil.getPackageName(context).equals(apks.get(i).getPackageName()))) {
                    appApk = apks.get(i);
                    break;
                }
            }
            for (int j = 0; j < apks.size(); j++) {
                if (apks.get(j).getFileType() != null && apks.get(j).getFileType().equalsIgnoreCase("jar") && "org.youtubedl".equals(apks.get(j).getPackageName())) {
                    jarApk = apks.get(j);
                    break;
                }
            }
            // onApkFound is called before onJarFound on both branches.
            if (listener != null) {
                listener.onApkFound(appApk);
                listener.onJarFound(jarApk);
            }
        } else {
            if (listener != null) {
                listener.onApkFound(null);
                listener.onJarFound(null);
            }
        }
    }

    /**
     * 打开URL输入流
     */
    private static InputStream openUrlStream(String urlString) {
        InputStream in = null;
        try {
            // Null, empty or the literal text "null" gives no stream, so an address stored as the
            // string "null" counts as absent.
            if (urlString == null || urlString.equals("") || urlString.equals("null"))
                return null;
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn != null) {
                // Connecting and reading each time out after 5 000 ms; a timeout during
                // getResponseCode is caught below and gives null.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Only an HTTP 200 answer returns a stream, and the caller closes it in its
                // finally block; any other code or any exception gives null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = conn.getInputStream();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * APK列表解析回调接口
     *
     */
    public interface ApkListCallback {
        /**
         * Receives the chosen app package entry, or null when no entry matched.
         */
        void onApkFound(ApkData apk);
        /**
         * Receives the first "jar" entry for "org.youtubedl", or null.
         */
        void onJarFound(ApkData apk);
    }
}
