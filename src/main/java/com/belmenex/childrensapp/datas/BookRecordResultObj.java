/*
 * Holds one recorded story entry as plain fields with getters and setters: the story and user ids,
 * display strings, play and like counts, and the URLs used to page, delete and like the recording.
 * Setters store values as given with no checks, so flag fields may hold values outside their
 * documented meanings.
 */
package com.belmenex.childrensapp.datas;

public class BookRecordResultObj {
	
	private int id = 0;//id
	
	private int infoId = 0;//宝贝故事 id 
	
	private String infoName = null;//宝贝故事 名称 
	
	/**
	 * The user id is a String, unlike the int ids above, so compare it with equals rather than ==.
	 */
	private String userid = null;//原作者 id 
	
	private int playCount  = 0;//播放次数 
	
	private String recordPageUrl = null;//录制故事分页url 
	
	/**
	 * Kept as a long so the full time value fits; the unit is not set anywhere in this class.
	 */
	private long recordDate = 0;// 录制故事 记录时间 
	
	/**
	 * Starts at -1, which is neither documented value, so -1 means the server never set the field.
	 */
	private int originalAuthor = -1;//原作者 ，0 代表 不是 原作者 录制，1 代表 原作者 录制 
	
	private String avatar = null;//用户头像 
	
	private String contentImage = null;//目录中的图 
	
	private String nickname = null;//用户昵称 
	
	private int likeCount = 0;//点赞次数 
	
	private String delRecordPageUrl = null;// 删除录音url 
	
	/**
	 * Defaults to 1, so a record never given a value reads as published.
	 */
	private int isPublish = 1;// 是否发布到心愿 树， 1 发布 0 取消发布 
	
	private String favorLikeUrl = null;// 点赞url 
	
	/**
	 * Read together with likeCount and favorLikeUrl: 0 means the current user has not yet liked
	 * this record.
	 */
	private int clicked  = 0;//当前用户是否已经点过赞， 0 没有 1 已经 
	
	private String image = null; //封面图
	
	/**
	 * Like the other URL fields, this stays null until set, so check for null before using it.
	 */
	private String detailUrl = null;//故事详情
	
	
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

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public String getRecordPageUrl() {
		return recordPageUrl;
	}

	public void setRecordPageUrl(String recordPageUrl) {
		this.recordPageUrl = recordPageUrl;
	}

	public long getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(long recordDate) {
		this.recordDate = recordDate;
	}

	public int getOriginalAuthor() {
		return originalAuthor;
	}

	public void setOriginalAuthor(int originalAuthor) {
		this.originalAuthor = originalAuthor;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getDelRecordPageUrl() {
		return delRecordPageUrl;
	}

	public void setDelRecordPageUrl(String delRecordPageUrl) {
		this.delRecordPageUrl = delRecordPageUrl;
	}

	public int getIsPublish() {
		return isPublish;
	}

	public void setIsPublish(int isPublish) {
		this.isPublish = isPublish;
	}

	public String getFavorLikeUrl() {
		return favorLikeUrl;
	}

	public void setFavorLikeUrl(String favorLikeUrl) {
		this.favorLikeUrl = favorLikeUrl;
	}

	public int getClicked() {
		return clicked;
	}

	public void setClicked(int clicked) {
		this.clicked = clicked;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	
	
	
}
