/*
 * Runs a local NanoHTTPD server that downloads a remote HLS playlist and rewrites each segment
 * line to a numbered local address. Requests for those local addresses are answered with redirects
 * to the real segment URLs. Play URLs come either from mediaContents, resolved through a parser
 * class loaded from a jar, or from a JSON reply of terminalUrl; playNext chooses between them.
 * keepAliveTask repeats playNext on the single-thread executor every refreshIntervalMs while
 * running is true. serve answers the cached playlist at the proxy prefix and re-runs playNext when
 * a segment's real address does not answer 200.
 */
package com.belmenex.childrensapp.m3u8agency;

import android.content.Context;
import android.text.TextUtils;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.Mediacontents;
import com.belmenex.childrensapp.datas.PlayUrlobj;
import com.belmenex.childrensapp.datas.TerminalInfoDatas;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import dalvik.system.DexClassLoader;
import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class M3u8ProxyServer extends NanoHTTPD implements PathConstants {
	private static final String TAG = M3u8ProxyServer.class.getSimpleName();
	/**
	 * Redirect responses are built with this null body, so only their Location header carries
	 * data.
	 */
	private final static String redirectBody = null;
	private Map<String, String> playlistCache = new ConcurrentHashMap<String, String>();
	private Map<String, String> segmentUrls = new ConcurrentHashMap<String, String>();
	private String host = "127.0.0.1";
	private int port = 0;
	/**
	 * 300000 ms is five minutes between playlist refreshes.
	 */
	public int refreshIntervalMs = 300000;
	public ExecutorService executor = Executors.newSingleThreadExecutor();
	public boolean running = false;
	/**
	 * Must be true before a rewrite for the rewritten playlist to be stored for serve; it is
	 * cleared after one store.
	 */
	public boolean playlistPending = false;
	public TerminalInfoDatas playInfo = null;
	private ChildrenApplication app= null;
	public String terminalUrl=null;
	public String playUrl = null;
	public List<Mediacontents> mediaContents = null;
	private Context context = null;
	/**
	 * Position in mediaContents; resolvePlayUrl moves it forward past entries that yield no URL.
	 */
	public int index=0;
	private List<String> supportedSites=null;

	public M3u8ProxyServer(Context context, String host, int port) {
		super(host, port);
		this.context=context;
		this.port = port;
		this.host = host;
		app =ChildrenApplication.getInstance();
		String[] supportWebStr={"YK","IQY","MG","LE"};
		supportedSites=new ArrayList<String>();
		// The stored value is split on '|' and spaces are stripped, so "YK | MG" gives YK and MG;
		// an empty result falls back to the four defaults.
		String supportWebName=new IndexDB(context).getValue("videoPlaySupportWeb");
		if (supportWebName!=null&&!TextUtils.isEmpty(supportWebName)&&supportWebName.length()>0) {
			String[] webStr=supportWebName.split("\\|");
			if (webStr!=null&&webStr.length>0) {
				for (int i = 0; i < webStr.length; i++) {
					supportedSites.add(webStr[i].replaceAll(" ", ""));
				}
			}
		}
		if (supportedSites!=null&&supportedSites.size()==0) {
			for (int i = 0; i < supportWebStr.length; i++) {
				supportedSites.add(supportWebStr[i]);
			}
		}
	}
	/**
	 * Matching is exact and case-sensitive against the configured site codes.
	 */
	public final boolean isSupportedSite(String tpurl){
		if (tpurl==null||TextUtils.isEmpty(tpurl)) {
			return false;
		}
		for (int i = 0; i < supportedSites.size(); i++) {
			if (tpurl.equals(supportedSites.get(i))) {
				return true;
			}
		}
		return false;
	}

	private String getBaseUrl() {
		return "http://" + host + ":" + port;
	}

	private String getProxyPrefix() {
		return getBaseUrl() + "/m3u8proxy/";
	}

	private StringBuffer playlistBuffer = new StringBuffer();

	/**
	 * Sleeps, refreshes and then resubmits itself, so it occupies the executor's only thread. If
	 * running turns false during the sleep, one more refresh still runs before the next pass
	 * exits.
	 */
	public Runnable keepAliveTask = new Runnable() {
		public void run() {
			if (running) {
				try {
					Thread.sleep(refreshIntervalMs);
				} catch (InterruptedException e2) { }
				playNext();
				executor.submit(this);
			}
		}
	};

	/**
	 * Synchronized because it runs both from keepAliveTask and from serve's request threads.
	 */
	public final synchronized void playNext() {
		if(mediaContents==null||mediaContents.size()<=0){
			fetchPlayUrl();
			return;
		}
		String tmpPlayUrl =resolvePlayUrl();
		if(tmpPlayUrl == null){
			fetchPlayUrl();
		}else{
			if (index<mediaContents.size()) {
				TerminalInfoDatas nextInfo = new TerminalInfoDatas();
				nextInfo.setPlaylogUrl(mediaContents.get(index).getPlaylogUrl());
				List<PlayUrlobj> urlobjs = new ArrayList<PlayUrlobj>();
				PlayUrlobj urlObj = new PlayUrlobj();
				urlObj.setId(mediaContents.get(index).getId());
				urlObj.setOldplayUrl(mediaContents.get(index).getPlayurl());
				urlObj.setType(mediaContents.get(index).getSource());
				urlObj.setPlayUrl(tmpPlayUrl);
				urlobjs.add(urlObj);
				nextInfo.setUrlobj(urlobjs);
				// playInfo must be set before proxyPlaylist, which reads the first entry's type to
				// decide whether to rewrite.
				this.playInfo = nextInfo;
				proxyPlaylist(tmpPlayUrl);
			}else{
				fetchPlayUrl();
			}
		}
	}

	/**
	 * Tries the entry at index and recurses forward until one yields a URL or the last entry is
	 * reached. For example, if entry 0 fails and entry 1 works, index ends at 1. Any exception,
	 * including an index past the end, gives null.
	 */
	private String resolvePlayUrl() {
		String pUrl=null;
		try {
			String tpUrl = mediaContents.get(index).getPlayurl();
				pUrl = extractPlayUrl(tpUrl);
			if(null == pUrl || TextUtils.isEmpty(pUrl)){
				if (index<mediaContents.size()-1) {
					index++;
					pUrl=resolvePlayUrl();
				}
			}
		} catch (Exception e) {
			pUrl=null;
		}
		return pUrl;
	}

	private void fetchPlayUrl() {
		try {
			if (terminalUrl == null) {
				this.playUrl = null;
			} else {
				int mediaId = 0;
				if (this.playInfo != null && this.playInfo.getUrlobj() != null) {
					this.playInfo.getUrlobj().size();
				}

				// Percent signs already in terminalUrl are doubled so String.format keeps them
				// literal; "a%20b" becomes "a%%20b" and is formatted back to "a%20b".
				String uri = String.format(CommonUtils.appendUrlParam(terminalUrl.replace("%", "%%"),
						"usertoken=%1$s&mid=%2$d&type=AndroidMobile"), app.getUserToken(), mediaId).trim();

				String playUrl = null;
				HttpURLConnection conn = openConnection(uri, 15000);
				try {
					if (conn != null && conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						try {
							GsonBuilder gb = new GsonBuilder();
							Gson gson = gb.setPrettyPrinting().enableComplexMapKeySerialization().disableHtmlEscaping().serializeNulls().create();
							// Only the first line of the reply is parsed as JSON.
							String videoText = reader.readLine();
							TerminalInfoDatas playInfo = gson.fromJson(videoText, TerminalInfoDatas.class);
							// playInfo is replaced even when parsing yields null.
							this.playInfo = playInfo;
							if (playInfo != null && playInfo.getUrlobj() != null && playInfo.getUrlobj().size() > 0) {
								playUrl = playInfo.getUrlobj().get(0).getPlayUrl();
							}
						} finally {
							reader.close();
							in.close();
						}
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (playUrl == null) {
					this.playUrl = null;
				} else {
					proxyPlaylist(playUrl);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	private void proxyPlaylist(String playUrl) {
		// Rewriting is skipped when the first entry's type is not "YK" (in any case) and the URL
		// contains none of the four m3u8 markers. The URL is then played directly.
		if(playInfo
				!=null&&playInfo
				.getUrlobj()!=null
				&&playInfo.getUrlobj().size
				()>0&&!"YK".equalsIgnoreCase
				(playInfo.getUrlobj().get(0)
						.getType())&&(!playUrl
				.contains("/m3u8")&&!playUrl
				.contains("/M3U8")&&!playUrl
				.contains(".m3u8")&&!playUrl
				.contains(".M3U8"))){
			this.playUrl = playUrl;
			return;
		}
		BufferedReader reader = null;
		InputStreamReader ir = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			// playUrl points at the proxy prefix from the start and is reset to null below if no
			// stream opens; exceptions while opening are swallowed.
			this.playUrl = getProxyPrefix();
			conn = openConnection(playUrl, 5000);
			if (conn != null) {
				in = conn.getInputStream();
			}
		} catch (Exception e) {}

		if (in == null) {
			this.playUrl = null;
			if (conn != null) {
				conn.disconnect();
			}
			return;
		}
		ir = new InputStreamReader(in);
		reader = new BufferedReader(ir);
		String line;
		// The shared buffer is emptied so each playlist is built from scratch.
		playlistBuffer.delete(0, playlistBuffer.length());
		try {
			int segIndex = 0;
			// Comment lines are kept; every other non-blank line is mapped to a local proxy address
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#") && !line.startsWith("http://")) {
					playlistBuffer.append(line + " \n");
				} else if (line.trim().length() > 0) {
					String newUrlPrefix = getBaseUrl();
					newUrlPrefix += "/" + segIndex + "/";
					segIndex++;
					segmentUrls.put(newUrlPrefix, (line.startsWith("http://") || line.startsWith("https://")) ? line : (playUrl.substring(0, playUrl.lastIndexOf("/") + 1) + line));
					playlistBuffer.append(newUrlPrefix + " \n");
				}
			}
			if (playlistPending) {
				// Stored under the proxy prefix, which is the key serve builds for a request to
				// "/m3u8proxy/".
				playlistCache.put(getProxyPrefix(), playlistBuffer.toString());
				playlistPending = false;
			}
		} catch (IOException e) {}

		try {
			if (ir != null) {
				ir.close();
				ir = null;
			}
		} catch (IOException ioe) {
		}

		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}
		} catch (IOException ioe) {}

		try {
			if (in != null) {
				in.close();
				in = null;
			}
		} catch (IOException ioe) {}

		// The readers and stream are closed before the connection is released.
		if (conn != null) conn.disconnect();
	}

	// Resolves the stream address through the parser library loaded from the app's jar file
	private String extractPlayUrl(String playUrl) {
		// A fixed path inside app data; without the jar, no URL can be resolved.
		String filePath="data/data/com.belmenex.childrensapp/jarLibFile/playjarlib.jar";
		File f = new File(filePath);
		if (!f.exists()) {
			return null;
		}else{
			Context ctx =context.getApplicationContext();
			// The private "Jar" directory receives the optimized dex output the loader needs.
			File cacheDir = ctx.getDir("Jar", ctx.MODE_PRIVATE);
			String optDir = cacheDir.getAbsolutePath();

			DexClassLoader cl = new DexClassLoader(filePath,optDir,null, getClass().getClassLoader());
			Class<?> libProviderClazz;
			String vp=null;
			try {

				// Reflection expects a public no-arg constructor and a parserList(String) method
				// returning a list of URL strings.
				libProviderClazz = cl.loadClass("org.youtubedl.YoutubeDL");
				Object instance = libProviderClazz.getConstructor().newInstance();
				java.lang.reflect.Method method = libProviderClazz.getDeclaredMethod("parserList", String.class);
				method.setAccessible(true);
				List<String> psurls = (List<String>)method.invoke(instance, playUrl);
				if(psurls!=null&&psurls.size()>0) {
					// The second URL is preferred whenever the parser returns more than one.
					if(psurls.size()>1){
						vp=psurls.get(1);
					}else {
						vp=psurls.get(0);
					}
					return vp;
				}else {
					vp=null;
					return vp;
				}
			} catch (Exception e) {
				e.printStackTrace();
				vp=null;
			}
			return vp;
		}
	}

	@Override
	public final Response serve(IHTTPSession session) {
		String segUrl = getBaseUrl() + session.getUri();
		if (playlistCache.containsKey(segUrl)) {
			return newFixedLengthResponse(Response.Status.OK, "text/html", playlistCache.get(segUrl));
		} else if (segmentUrls.containsKey(segUrl)) {
			String realSeg = segmentUrls.get(segUrl);
			// An unreachable segment triggers a refresh and a re-read of the mapping; the redirect
			// uses whatever address is mapped afterwards.
			if (!isUrlReachable(realSeg)) {
				playNext();
				realSeg = segmentUrls.get(segUrl);
			}
			Response res = newFixedLengthResponse(Response.Status.TEMPORARY_REDIRECT, "text/html", redirectBody);
			res.addHeader("Location", realSeg);
			return res;
		} else {
			// Other URIs get NanoHTTPD's default response.
			return super.serve(session);
		}
	}

	/**
	 * Connects before returning; timeOut sets only the connect timeout, while the read timeout is
	 * always 15000 ms.
	 */
	private static HttpURLConnection openConnection(String uriStr, int timeOut) throws IOException {
		URL url = new URL(uriStr);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setRequestProperty("accept", "*/*");
		httpURLConnection.setRequestProperty("connection", "Keep-Alive");
		httpURLConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		httpURLConnection.setConnectTimeout(timeOut);
		httpURLConnection.setReadTimeout(15000);
		httpURLConnection.connect();
		return httpURLConnection;
	}

	private static boolean isUrlReachable(String uriStr) {
		HttpURLConnection httpURLConnection = null;
		try {
			httpURLConnection = openConnection(uriStr, 15000);
			// Only status 200 counts as reachable, and any IOException counts as unreachable.
			return httpURLConnection.getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
				httpURLConnection = null;
			}
		}
	}
}
