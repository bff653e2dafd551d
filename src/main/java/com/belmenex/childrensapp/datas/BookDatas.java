package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * 录制宝贝 de 详细内容
 * 
 *
 */
public class BookDatas implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Full detail of one recording. The URL fields stay null until set, so callers should check
	 * them before making a request.
	 */
	private int id = 0;// 录制故事 记录id 
	
	/**
	 * Key for joining with the original author's story record, while id is this recording itself.
	 */
	private int infoId = 0;//故事信息id，与原作者信息表的 id 对应 
	
	private String infoName = null;//宝贝故事 名称 
	
	private String nickname = null;//用户昵称 
	
	private String image = null;//详情图 
	
	private String avatar = null;//用户头像地址 
	
	private String contentImage = null;//目录图 
	
	private String addRecordUrl = null;//添加播放日志url 
	
	private String delRecordPageUrl = null;// 删除录音url 
	
	private String detailUrl = null;// 录制宝贝故事详情 故事播放url 
	
	private String favorLikeUrl = null;//点赞url
	
	private String recordPageUrl = null;// 集赞页面 url 
	
	private String playLogUrl = null;// 播放 日志 url 
	
	private int playCount = 0;// 播放次数 
	
	private int likeCount = 0;//点赞次数 
	
	/**
	 * Defaults to 0, so an unset value reads as not the original author. BookRecordResultObj
	 * defaults the same field to -1 instead.
	 */
	private int originalAuthor = 0;//原作者 ，0 代表不是原作者 ，1 代表 原作者 
	
	/**
	 * Kept as long so a timestamp fits. No unit conversion is done here.
	 */
	private long recordDate = 0;// 录制故事 记录时间（时间戳） 
	
	/**
	 * 0 or 1, default 0, so an unset value reads as not recorded from a wish-tree story.
	 */
	private int screenStatus = 0;// 录制时是否心愿树故事 0 否，1 是 
	
	private int clicked = 0;//当前用户是否已经点过赞 0 没点， 1 已经 
	
	/**
	 * Author of this recording. BookRecordResultObj documents its userid as the original author,
	 * so the two may differ.
	 */
	private String userid = null;//现作者 id 
	
	private String description = null;
	
	private int isPublich = 0;// 是否发布, 1 发布 0 未发布
	
	private String pictureBookRecordUrl = null;
	
	private String mallUrl = null;
	
	
	//set and get method
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public String getName() {
		return infoName;
	}

	public void setName(String infoName) {
		this.infoName = infoName;
	}

	public String getNickName() {
		return nickname;
	}

	public void setNickName(String nickname) {
		this.nickname = nickname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContentImage() {
		return contentImage;
	}

	public void setContentImage(String contentImage) {
		this.contentImage = contentImage;
	}

	public String getAddRecordUrl() {
		return addRecordUrl;
	}

	public void setAddRecordUrl(String addRecordUrl) {
		this.addRecordUrl = addRecordUrl;
	}

	public String getDelRecordPageUrl() {
		return delRecordPageUrl;
	}

	public void setDelRecordPageUrl(String delRecordPageUrl) {
		this.delRecordPageUrl = delRecordPageUrl;
	}

	public String getPlayLogUrl() {
		return playLogUrl;
	}

	public void setPlayLogUrl(String playLogUrl) {
		this.playLogUrl = playLogUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getFavorLikeUrl() {
		return favorLikeUrl;
	}

	public void setFavorLikeUrl(String favorLikeUrl) {
		this.favorLikeUrl = favorLikeUrl;
	}

	public String getRecordPageUrl() {
		return recordPageUrl;
	}

	public void setRecordPageUrl(String recordPageUrl) {
		this.recordPageUrl = recordPageUrl;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getOriginalAuthor() {
		return originalAuthor;
	}

	public void setOriginalAuthor(int originalAuthor) {
		this.originalAuthor = originalAuthor;
	}

	public long getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(long recordDate) {
		this.recordDate = recordDate;
	}

	public int getScreenStatus() {
		return screenStatus;
	}

	public void setScreenStatus(int screenStatus) {
		this.screenStatus = screenStatus;
	}

	public int getClicked() {
		return clicked;
	}

	public void setClicked(int clicked) {
		this.clicked = clicked;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsPublich() {
		return isPublich;
	}

	public void setIsPublich(int isPublich) {
		this.isPublich = isPublich;
	}

	public String getPictureBookRecordUrl() {
		return pictureBookRecordUrl;
	}

	public void setPictureBookRecordUrl(String pictureBookRecordUrl) {
		this.pictureBookRecordUrl = pictureBookRecordUrl;
	}

	public void setMallUrl(String mallUrl) {
		this.mallUrl = mallUrl;
	}
}
