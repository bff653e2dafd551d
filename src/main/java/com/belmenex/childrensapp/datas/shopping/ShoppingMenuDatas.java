/*
 * Holds one channel or category entry for the shop and home screens: display fields, playback and
 * layout mode codes, and the URLs for loading its programs. Because it implements Serializable, it
 * can be passed whole between screens. Every member is a plain field with a getter and setter, and
 * none of them checks its input.
 */
package com.belmenex.childrensapp.datas.shopping;

import java.io.Serializable;

public class ShoppingMenuDatas implements Serializable {
	/**
	 * The UID is fixed at 1, so changing the fields without changing it can make old serialized
	 * copies load with mismatched data.
	 */
	private static final long serialVersionUID = 1L;

	private int id = 0;// 频道ID
	
	private String name = null;// 频道名称
	
	private String poster = null;// 频道海报
	
	private String logo = null;// 频道角标
	
	/**
	 * 0 is landscape and 1 is portrait; the default of 0 means landscape until set.
	 */
	private int imgDirection = 0;// 图片显示方向(0: 横版 1: 竖版)
	
	/**
	 * Only 0 to 3 have meanings; for example, 2 plays the list in a loop.
	 */
	private int listplay        = 0;// 频道列表播放模式：0单集顺序播放，1列表顺序播放，2列表循环播放，3单集循环播放
	
	private int showtype = 0;// 频道的问候语音显示类型，0 不显示，1展开显示，2折叠显示
	
	private String templatecode = null;// 频道模板编码
	
	private String uitemplate = null;// UI频道模板文件
	
	/**
	 * When 1 and another channel's content is empty, that content comes from this channel.
	 */
	private int defaultflag = 0;// 是否数据模板节目单，当频道内容为空时，取值该频道。0：不是，1是
	
	private String code = null;//商品 编号
	
	/**
	 * Kept as a String rather than a number, so convert it before doing arithmetic.
	 */
	private String programsum = null;//节目集数，仅对rtp地址生效。
	
	private String hpbcUrl                              = null;// 首页频道 接口url 
	
	private String subCategoryUrl                 		= null;// 子专辑接口url
	
	private String programListUrl                       = null;// 节目单列表 接口url 
	
	private String getMoreUrl                           = null;// 首页 点击全部 进入 更多 接口url
	
	private String programsAnDepisodesUrl               = null;// 首页 点击更多节目和选集 获取连续剧信息 跟随系列节目信息接口url 
	
	/**
	 * A String code, not an int: compare it with equals("1") or equals("2"), because == on strings
	 * checks identity.
	 */
	private String type                                 = "1";// 1:请求频道 2  请求推荐 
	
	/**
	 * 0 is home, 1 is VIP and 2 is the local campus channel; the default of 0 means home.
	 */
	private int categoryType = 0;// 0  首页        1 VIP                  2 本地校园台
	
	/**
	 * A boxed Long, so the setter can store null, and unboxing a null from the getter throws
	 * NullPointerException.
	 */
	private Long favorites_id  = 0L;// 收藏表 主键id 
	
	/**
	 * Starts at -1, which is neither 0 nor 1, so by the field's own note an unset entry counts as
	 * the home page "more" case.
	 */
	private int shopType = -1;// 为了区分 主页和vip 首页 的item 点击跳转不一样 ，0： vip首页，1：本地校园台， 其他 为首页点击更多
	
	/**
	 * Several labels are held in one string, so callers must split it on commas to get each label.
	 */
	private String labels = null;//标签：用逗号隔开的多个标签

	
	//get and set method
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getImgDirection() {
		return imgDirection;
	}

	public void setImgDirection(int imgDirection) {
		this.imgDirection = imgDirection;
	}

	public int getListplay() {
		return listplay;
	}

	public void setListplay(int listplay) {
		this.listplay = listplay;
	}

	public int getShowtype() {
		return showtype;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public String getTemplatecode() {
		return templatecode;
	}

	public void setTemplatecode(String templatecode) {
		this.templatecode = templatecode;
	}

	public String getUitemplate() {
		return uitemplate;
	}

	public void setUitemplate(String uitemplate) {
		this.uitemplate = uitemplate;
	}

	public int getDefaultflag() {
		return defaultflag;
	}

	public void setDefaultflag(int defaultflag) {
		this.defaultflag = defaultflag;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getProgramsum() {
		return programsum;
	}

	public void setProgramsum(String programsum) {
		this.programsum = programsum;
	}

	public String getHpbcUrl() {
		return hpbcUrl;
	}

	public void setHpbcUrl(String hpbcUrl) {
		this.hpbcUrl = hpbcUrl;
	}

	public String getSubCategoryUrl() {
		return subCategoryUrl;
	}

	public void setSubCategoryUrl(String subCategoryUrl) {
		this.subCategoryUrl = subCategoryUrl;
	}

	public String getProgramListUrl() {
		return programListUrl;
	}

	public void setProgramListUrl(String programListUrl) {
		this.programListUrl = programListUrl;
	}

	public String getGetMoreUrl() {
		return getMoreUrl;
	}

	public void setGetMoreUrl(String getMoreUrl) {
		this.getMoreUrl = getMoreUrl;
	}

	public String getProgramsAnDepisodesUrl() {
		return programsAnDepisodesUrl;
	}

	public void setProgramsAnDepisodesUrl(String programsAnDepisodesUrl) {
		this.programsAnDepisodesUrl = programsAnDepisodesUrl;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	public Long getFavorites_id() {
		return favorites_id;
	}

	public void setFavorites_id(Long favorites_id) {
		this.favorites_id = favorites_id;
	}

	public int getShopType() {
		return shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}
	
	
	
	
	
}
