/*
 * Runs a local NanoHTTPD server that sits between a video player and a remote HLS playlist. init
 * stores a terminal URL and calls updateProxyInfo. That method asks the terminal URL, with the
 * user token, for JSON terminal info and takes the first play URL. It then either hands that URL
 * out for direct play, or fetches the playlist and rewrites every media line into a numbered local
 * URL. The rewritten playlist is kept in m3u8Map and the local-to-real pairs in mediaMap; serve
 * answers playlist requests from the first and redirects media requests using the second.
 * scheduleUpdate starts a single-thread loop that repeats updateProxyInfo every sleepTimes ms
 * until cancelScheduleUpdate or release.
 */
package com.belmenex.childrensapp.m3u8agency;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.TerminalInfoDatas;
import com.belmenex.childrensapp.util.CommonUtil;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class M3U8Proxy extends NanoHTTPD implements Constans
{
    private static final String TAG = M3U8Proxy.class.getSimpleName();

    /**
     * Maps the proxy playlist URL from getM3U8ProxyUrl to the rewritten playlist text;
     * synchronized because serve runs on server threads while updateProxyInfo writes from the
     * caller or the refresh thread.
     */
    private Map<String, String> m3u8Map = Collections.synchronizedMap(new HashMap<String, String>());
    private Map<String, String> mediaMap = Collections.synchronizedMap(new HashMap<String, String>());

    private String hostName = "127.0.0.1";
    private int port = 0;

    /**
     * Delay between scheduled refreshes in milliseconds: 5 * 60 * 1000 = 300000, five minutes,
     * unless setUpdatTime changes it.
     */
    private int sleepTimes = 5 * 60 * 1000;
    /**
     * One worker thread, so at most one refresh loop runs at a time; release shuts it down for
     * good.
     */
    private ExecutorService ses = Executors.newSingleThreadExecutor();

    /**
     * update asks the loop to continue; looping records that a loop task is queued or running.
     * Both are handled under loopLock, except for the plain writes to update in init,
     * cancelScheduleUpdate and release.
     */
    private boolean update = false;
    /**
     * Set by init and cleared once a playlist read has been published to m3u8Map.
     */
    private boolean change = false;
    private boolean looping = false;
    private final Object loopLock = new Object();

    private static final String HTTP_PREFIX = "http://";
    private static final String CONTENT_TYPE = "text/html";
    private static final String LOCATION_HEADER = "Location";

    private static final String LF = "\n";
    /**
     * Body for the redirect response, which carries only the Location header.
     */
    private static final String NULL_STRING = null;

    /**
     * Last terminal info parsed by getPlayUrl, set to null when parsing fails; updateProxyInfo
     * reads it to decide whether the play URL needs proxying.
     */
    private TerminalInfoDatas terminalInfoDatas = null;

    private ChildrenApplication childrenApplication = null;

    private String mTerminalUrl = null;
    /**
     * 播放链接
     */
    private String videoPlayUrl = null;


    /**
     * Scratch buffer for the rewritten playlist, reused on every refresh; updateProxyInfo is
     * synchronized, so two rewrites never write into it at once.
     */
    private StringBuffer sb = new StringBuffer();

    /**
     * hostname and port go to NanoHTTPD for binding and are also kept to build every proxy URL;
     * serve rebuilds the same URLs from the request path to look up entries.
     */
    public M3U8Proxy(String hostname, int port)
    {
        super(hostname, port);

        this.port = port;
        this.hostName = hostname;
        childrenApplication = ChildrenApplication.getInstance();
    }

    public void init(String url)
    {
        // Clearing update ends a running loop the same way cancelScheduleUpdate does.
        this.update = false;
        // Forces the playlist read below to be published even if one was already published for an
        // earlier URL.
        this.change = true;

        mTerminalUrl = url;

        // Runs on the caller's thread, so the caller blocks for the network calls.
        updateProxyInfo();
    }

    /**
     * Milliseconds the loop sleeps before each refresh; the new value takes effect at the next
     * sleep.
     */
    public void setUpdatTime(int mills)
    {
        this.sleepTimes = mills;
    }

    private String getEgpUrl()
    {
        String tEGPUrl = "%1$s&usertoken=%2$s&mid=%3$d&type=AndroidMobile";

        if (mTerminalUrl != null)
        {
            if (mTerminalUrl.contains("?"))
            {
                tEGPUrl = tEGPUrl.replace("?", "&");
            }
            else
            {
                if (!tEGPUrl.contains("?") && tEGPUrl.startsWith("%1$s&"))
                {
                    tEGPUrl = tEGPUrl.replace("%1$s&", "%1$s?");
                }
            }
        }

        if (terminalInfoDatas != null && terminalInfoDatas.getUrlobj() != null && terminalInfoDatas.getUrlobj().size() > 0)
        {
            tEGPUrl = String.format(tEGPUrl, mTerminalUrl, childrenApplication.getUserToken(), 0).trim();
            tEGPUrl = CommonUtil.urlFormat(tEGPUrl);
        }
        else
        {
            tEGPUrl = String.format(tEGPUrl, mTerminalUrl, childrenApplication.getUserToken(), 0).trim();
            tEGPUrl = CommonUtil.urlFormat(tEGPUrl);
        }

        return tEGPUrl;
    }

    /**
     * tag M3U8Proxy<br>
     * desc 获取代理服务器的域名和端口<br>
     *
     * @return String
     */
    private String getProxyDomain()
    {
        return HTTP_PREFIX + hostName + ":" + port;
    }

    public String getVideoPlayUrl()
    {
        return videoPlayUrl;
    }

    public void setVideoPlayUrl(String videoPlayUrl)
    {
        this.videoPlayUrl = videoPlayUrl;
    }

    /**
     * 获取代理中M3U8的播放链接
     *
     * @return String
     */
    private String getM3U8ProxyUrl()
    {
        // A fixed path, so one playlist is proxied at a time and each init publishes under the
        // same key.
        return getProxyDomain() + "/m3u8proxy/";
    }

    /**
     * Refreshes the proxy state in order: play URL from getPlayUrl, then the direct-or-proxy
     * decision, then the playlist fetch and rewrite. Synchronized because init, the refresh loop
     * and serve can all call it, and they share sb and the maps.
     */
    private synchronized void updateProxyInfo()
    {
        String tPlayUrl = null;
        boolean tIsSuccess = false;

        InputStream tInputStream = null;
        HttpURLConnection tHttpURLConnection = null;

        int tConnectTimeout = 3000;
        int tReadTimeout = 3000;

        IOException tIoException = null;

        try
        {
            // Without a terminal URL nothing can be requested, so the player gets no URL.
            if (mTerminalUrl == null)
            {
                // m3u8 代理里无M3U8
                setVideoPlayUrl(null);
                return;
            }

            tPlayUrl = getPlayUrl();
            if (tPlayUrl == null)
            {
                // m3u8 代理里无M3U8
                setVideoPlayUrl(null);
                return;
            }

            // Direct play happens only when terminal info has at least one entry, the first
            // entry's type is not YK in any case, and the URL names no m3u8 path or extension.
            // Otherwise the URL is proxied, including when terminal info is missing.
            if (terminalInfoDatas != null && terminalInfoDatas.getUrlobj() != null && terminalInfoDatas.getUrlobj().size() > 0
                    && !"YK".equalsIgnoreCase(terminalInfoDatas.getUrlobj().get(0).getType())
                    && !tPlayUrl.contains("/m3u8") && !tPlayUrl.contains("/M3U8") && !tPlayUrl.contains(".m3u8") && !tPlayUrl.contains(".M3U8"))
            {
                // 不需要代理 不是M3U8文件
                setVideoPlayUrl(tPlayUrl);
                return;
            }

            setVideoPlayUrl(getM3U8ProxyUrl());

            // The playlist fetch uses 3 s timeouts for both connect and read.
            tHttpURLConnection = openConnection(tPlayUrl, tConnectTimeout, tReadTimeout);

            if (tHttpURLConnection != null)
            {
                tInputStream = tHttpURLConnection.getInputStream();
            }

            tIsSuccess = true;
        }
        catch (IOException e)
        {
            tIoException = e;
        }

        // Getting here with tIsSuccess false means an IOException was caught; the early returns
        // above leave the method before this point.
        if (!tIsSuccess)
        {
            tIoException.printStackTrace();
        }

        if (tInputStream != null)
        {
            InputStreamReader is = new InputStreamReader(tInputStream);
            BufferedReader br = new BufferedReader(is);
            String strTemp = "";

            sb.delete(0, sb.length());
            // Proxy paths are numbered from 0 on every refresh, so the playlist's nth media line
            // always maps to /n/ and a refresh overwrites the same keys.
            int index = 0;

            try
            {
                while ((strTemp = br.readLine()) != null)
                {
                    // https 也需要代理
                    boolean tIsMediaUrl = strTemp.startsWith(HTTP_PREFIX) || strTemp.startsWith("https://");
                    if ((!strTemp.startsWith("#") | tIsMediaUrl) && strTemp.trim().length() > 0)
                    {
                        String mediaProxyUrl = getProxyDomain() + "/" + (index++) + "/";
                        mediaMap.put(mediaProxyUrl, tIsMediaUrl ? strTemp : tPlayUrl.substring(0, tPlayUrl.lastIndexOf("/") + 1) + strTemp);
                        sb.append(mediaProxyUrl + LF);
                    }
                    else
                    {
                        sb.append(strTemp + LF);
                    }
                }

                // Only the first read after init publishes the playlist text. Later refreshes only
                // retarget mediaMap, and their keys still match the published text because
                // numbering restarts at 0.
                if (change)
                {
                    m3u8Map.put(getM3U8ProxyUrl(), sb.toString());
                    change = false;
                }

            }
            catch (IOException e)
            {
            }

            try
            {
                is.close();
            }
            catch (IOException e)
            {
            }

            try
            {
                br.close();
            }
            catch (IOException e)
            {
            }
        }

        if (tInputStream != null)
        {
            try
            {
                tInputStream.close();
            }
            catch (IOException e)
            {
            }
        }

        if (tHttpURLConnection != null)
        {
            tHttpURLConnection.disconnect();
        }
    }

    /**
     * Requests periodic refresh. The loop task is submitted only when none is queued or running
     * and the executor is still open, so repeated calls never start parallel loops.
     */
    public void scheduleUpdate()
    {
        synchronized (loopLock)
        {
            update = true;

            if (!looping && !ses.isShutdown())
            {
                looping = true;
                ses.submit(task);
            }
        }
    }

    /**
     * Copies update into looping under the lock and returns it. When update is false this marks
     * the loop as stopped, so a later scheduleUpdate can submit a new task.
     */
    private boolean keepLooping()
    {
        synchronized (loopLock)
        {
            looping = update;
            return looping;
        }
    }

    /**
     * A task already sleeping still refreshes once and resubmits itself; the resubmitted run then
     * sees update false and ends.
     */
    public void cancelScheduleUpdate()
    {
        update = false;
    }

    /**
     * Stops refreshes for good: shutdownNow interrupts a sleeping task, and after shutdown
     * scheduleUpdate submits nothing. The HTTP server itself is not stopped here.
     */
    public void release()
    {
        update = false;

        if (!ses.isShutdown())
        {
            ses.shutdownNow();
        }
    }

    private Runnable task = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs as a self-resubmitting loop on the single worker thread: sleep, refresh, queue
            // itself again. Clearing update stops it after the current cycle. shutdownNow
            // interrupts the sleep and ends the loop.
            if (keepLooping())
            {
                try
                {
                    Thread.sleep(sleepTimes);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    return;
                }

                updateProxyInfo();
                ses.submit(this);
            }
        }
    };

    /**
     * Asks the getEgpUrl address for terminal info (3 s connect, 15 s read) and returns the first
     * entry's play URL. It returns null on a non-200 status, an unparsable body or no entries.
     * Only the first line of the body is read as JSON. On a 200 response terminalInfoDatas is
     * replaced, with null if parsing failed; on other statuses it keeps its previous value.
     * IOExceptions propagate to updateProxyInfo.
     */
    private String getPlayUrl() throws IOException
    {
        HttpURLConnection tHttpURLConnection = null;
        InputStream tInputStream = null;

        String tPlayUrl = null;
        int tConnectTimeout = 3000;
        int tReadTimeout = 15000;

        try
        {
            tHttpURLConnection = openConnection(getEgpUrl(), tConnectTimeout, tReadTimeout);

            if (tHttpURLConnection != null && tHttpURLConnection.getResponseCode() == 200)
            {
                tInputStream = tHttpURLConnection.getInputStream();

                BufferedReader sr = new BufferedReader(new InputStreamReader(tInputStream));
                if (sr != null)
                {
                    String tJson = sr.readLine();
                    TerminalInfoDatas tTerminalInfoDatas;
                    try
                    {
                        tTerminalInfoDatas = GsonUtil.fromJson(tJson, TerminalInfoDatas.class);
                    }
                    catch (RuntimeException e)
                    {
                        tTerminalInfoDatas = null;
                    }

                    setTerminalInfoDatas(tTerminalInfoDatas);

                    if (tTerminalInfoDatas == null || tTerminalInfoDatas.getUrlobj() == null || tTerminalInfoDatas.getUrlobj().size() <= 0)
                    {
                        tPlayUrl = null;
                    }
                    else
                    {
                        tPlayUrl = tTerminalInfoDatas.getUrlobj().get(0).getPlayUrl();
                    }

                    sr.close();
                    tInputStream.close();

                    tHttpURLConnection.disconnect();
                }
            }
        }
        finally
        {
            if (tInputStream != null)
            {
                try
                {
                    tInputStream.close();
                }
                catch (IOException e)
                {
                }
            }

            if (tHttpURLConnection != null)
            {
                tHttpURLConnection.disconnect();
            }
        }

        return tPlayUrl;
    }

    /**
     * Looks up the full proxy URL in the playlist map first, then in the media map; other paths
     * get NanoHTTPD's default response. The URL is rebuilt from the configured host and port plus
     * the request path, such as /m3u8proxy/ or /3/.
     */
    @Override
    public Response serve(IHTTPSession session)
    {
        Response resp = null;
        String url = getProxyDomain() + session.getUri();

        if (m3u8Map.containsKey(url))
        {
            // The playlist text is sent whole as a fixed-length body.
            resp = newFixedLengthResponse(Response.Status.OK, CONTENT_TYPE, m3u8Map.get(url));
        }
        else if (mediaMap.containsKey(url))
        {
            String tRealUrl = mediaMap.get(url);

            // 判断地址是否可用
            if (!testUrlEnable(tRealUrl))
            {
                updateProxyInfo();
                tRealUrl = mediaMap.get(url);
            }

            // 307 redirect: the player fetches the media itself from the real URL, so no media
            // bytes pass through the proxy.
            resp = newFixedLengthResponse(Response.Status.TEMPORARY_REDIRECT, CONTENT_TYPE, NULL_STRING);
            resp.addHeader(LOCATION_HEADER, tRealUrl);
        }
        else
        {
            resp = super.serve(session);
        }

        return resp;
    }

    /**
     * desc 打开HTTP连接<br>
     *
     * @param url
     * @param tConnectTimeout
     * @param tReadTimeout
     * @throws IOException
     */
    private HttpURLConnection openConnection(String url, int tConnectTimeout, int tReadTimeout) throws IOException
    {
        URL realUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

        // 设置通用的请求属性
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("connection", "Keep-Alive");
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");

        conn.setConnectTimeout(tConnectTimeout);
        conn.setReadTimeout(tReadTimeout);
        // 建立实际的连接
        conn.connect();

        return conn;
    }

    /**
     * tag M3U8Proxy<br>
     * desc 测试网络地址 是否可以打开<br>
     *
     * @param url
     * @return
     */
    private boolean testUrlEnable(String url)
    {
        HttpURLConnection tHttpURLConnection = null;
        boolean tIsSuccess = false;

        int tConnectTimeout = 3000;
        int tReadTimeout = 3000;

        try
        {
            tHttpURLConnection = openConnection(url, tConnectTimeout, tReadTimeout);

            if (tHttpURLConnection.getResponseCode() == 200)
            {
                tIsSuccess = true;
            }
            else
            {
                tIsSuccess = false;
            }
        }
        catch (IOException e)
        {
            return tIsSuccess;
        }
        finally
        {
            if (tHttpURLConnection != null)
            {
                tHttpURLConnection.disconnect();
            }
        }

        return tIsSuccess;
    }

    public TerminalInfoDatas getTerminalInfoDatas()
    {
        return terminalInfoDatas;
    }

    public void setTerminalInfoDatas(TerminalInfoDatas terminalInfoDatas)
    {
        this.terminalInfoDatas = terminalInfoDatas;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Changes only the port used in proxy URLs and lookup keys, not the port the server was
     * constructed with. Changing it after a refresh makes serve miss the entries built with the
     * old port.
     */
    public void setPort(int port)
    {
        this.port = port;
    }


}
