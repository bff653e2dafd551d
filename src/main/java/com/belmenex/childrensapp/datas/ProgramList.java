/*
 * Describes one program or series entry in a listing: its ids, name, numeric type codes, counters,
 * episode strings, images, a charge list and several URL strings for follow-up requests. Each
 * field has a getter and setter that pass values through unchanged, with no checks. Numeric fields
 * start at 0, the category id, duration and episode counts start as the string "0", and all other
 * references start null. Unlike several neighbouring data classes it does not implement
 * Serializable, so Java object streams reject it with a NotSerializableException.
 */
package com.belmenex.childrensapp.datas;

import java.util.List;

/**
 * @ClassName: ProgramList
 * @Description: 节目列表
 */

public class ProgramList {
    /**
     * ID
     */
    private int id = 0;

    /**
     * 节目或剧集的分类id
     */
    private String categoryid = "0";

    /**
     * 节目名称
     */
    private String name = null;

    /**
     * 节目类型
     */
    private int type = 0;

    /**
     * 节目或者剧集图片
     */
    private String imageUrl = null;

    /**
     * 媒体类型
     */
    private int mediaType = 0;

    /**
     * 显示类型
     */
    private int showtype = 0;

    /**
     * 播放次数
     */
    private int playcount = 0;

    /**
     * 序号
     */
    private int sequence = 0;

    /**
     * 视频时长
     */
    private String duration = "0";

    /**
     * 总集数
     */
    private String sumseries = "0";

    /**
     * 更新到第几集
     */
    private String newseries = "0";

    /**
     * @Field: charge 返回的套餐计费的集合
     */
    private List<Charge> charge = null;

    /**
     * 包名
     */
    private String packagename = null;

    /**
     * apk的启动配置
     */
    private String apkconfig = null;

    /**
     * 是否支持预约
     */
    private String playReserve = null;

    /**
     * 预约的URL
     */
    private String playReserverUrl = null;

    /**
     * @Field:  detailUrl:获取当前节目详情地址
     */
    private String detailUrl = null;

    /**
     * @Field:  seriesPageUrl:该视频播放页面->交互界面的地址
     */
    private String seriesPageUrl = null;

    /**
     * @Field:  terminalStateUrl:	当前视频的状态
     */
    private String terminalStateUrl = null;

    /**
     * 图片 集合
     */
    private List<ImageList> imageList = null;

    /**
     * 视频更新时间
     */
    private long sequencetime = 0;

    /**
     * 获取剧集列表
     */
    private String programListUrl = null;

    /**
     * The id is an int while categoryid is a String, so comparing an entry's id with a category id
     * needs an explicit conversion.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the category id as text, "0" until set; the setter accepts any string, including
     * null or non-numeric text, so parsing it needs care.
     */
    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * type, mediaType and showtype are raw int codes with no constants defined here; all default
     * to 0 and accept any int.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public int getPlaycount() {
        return playcount;
    }

    public void setPlaycount(int playcount) {
        this.playcount = playcount;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Duration is kept as text, defaulting to "0"; no unit or format is enforced by this class.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Total and latest episode counts are both Strings defaulting to "0"; comparing them needs
     * parsing first, because as text "10" sorts before "9".
     */
    public String getSumseries() {
        return sumseries;
    }

    public void setSumseries(String sumseries) {
        this.sumseries = sumseries;
    }

    public String getNewseries() {
        return newseries;
    }

    public void setNewseries(String newseries) {
        this.newseries = newseries;
    }

    /**
     * Returns the live list or null; an empty list and a null list are distinct states that this
     * class does not normalize.
     */
    public List<Charge> getCharge() {
        return charge;
    }

    public void setCharge(List<Charge> charge) {
        this.charge = charge;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getApkconfig() {
        return apkconfig;
    }

    public void setApkconfig(String apkconfig) {
        this.apkconfig = apkconfig;
    }

    /**
     * Reservation support is a String, not a boolean, and is null until set, so callers decide
     * which text values mean supported.
     */
    public String getPlayReserve() {
        return playReserve;
    }

    public void setPlayReserve(String playReserve) {
        this.playReserve = playReserve;
    }

    public String getPlayReserverUrl() {
        return playReserverUrl;
    }

    public void setPlayReserverUrl(String playReserverUrl) {
        this.playReserverUrl = playReserverUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getProgramListUrl() {
        return programListUrl;
    }

    public void setProgramListUrl(String programListUrl) {
        this.programListUrl = programListUrl;
    }

    public String getSeriesPageUrl() {
        return seriesPageUrl;
    }

    public void setSeriesPageUrl(String seriesPageUrl) {
        this.seriesPageUrl = seriesPageUrl;
    }

    public String getTerminalStateUrl() {
        return terminalStateUrl;
    }

    public void setTerminalStateUrl(String terminalStateUrl) {
        this.terminalStateUrl = terminalStateUrl;
    }

    public List<ImageList> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageList> imageList) {
        this.imageList = imageList;
    }

    /**
     * Update time is held as a long defaulting to 0; no unit is applied or checked here.
     */
    public long getSequencetime() {
        return sequencetime;
    }

    public void setSequencetime(long sequencetime) {
        this.sequencetime = sequencetime;
    }

}
