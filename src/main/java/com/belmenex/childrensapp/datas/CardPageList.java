/*
 * Plain bean for one card entry: name, picture URL and description strings plus integer id,
 * status, scores, cpspid and buyStatus, each with a getter and setter that just read or write the
 * field. It is not Serializable, unlike AAAReturnDatas, and stores cpspid as an int where
 * AAAReturnDatas uses a String.
 */
package com.belmenex.childrensapp.datas;

public class CardPageList {

	private int id = 0;

	private String cardName = null;

	private int status = 0;

	private int scores = 0;

	private String cardPictureUrl = null;

	private String description = null;

	private int cpspid = 0;

	private int buyStatus = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getScores() {
		return scores;
	}

	public void setScores(int scores) {
		this.scores = scores;
	}

	public String getCardPictureUrl() {
		return cardPictureUrl;
	}

	public void setCardPictureUrl(String cardPictureUrl) {
		this.cardPictureUrl = cardPictureUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCpspid() {
		return cpspid;
	}

	public void setCpspid(int cpspid) {
		this.cpspid = cpspid;
	}

	public int getBuyStatus() {
		return buyStatus;
	}

	public void setBuyStatus(int buyStatus) {
		this.buyStatus = buyStatus;
	}
}
