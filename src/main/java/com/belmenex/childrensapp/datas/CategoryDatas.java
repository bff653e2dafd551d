/*
 * Serializable record for one content category: id, name, images, display and template settings, a
 * program count string, several URL strings and a type. Most fields have a plain getter and
 * setter. returnCode and type start with non-null defaults while the others start at null or 0.
 * categoryType and labels can only be read, since no setter exists for them.
 */
package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: CategoryDatas
*/
public class CategoryDatas implements Serializable {

	/**
	 * Fixed at 1 so serialized instances stay readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Starts as "0" rather than null, so an instance never filled from a response already reports
     * that code.
     */
    private String returnCode = "0";
    private int id = 0;
    private String name = null;
    private String poster = null;
    private String logo = null;
    private int imgDirection = 0;
    private int listplay = 0;
    private int showtype = 0;
    private String templatecode = null;
    private String uitemplate = null;
    private int defaultflag = 0;
    private String code = null;
    /**
     * A count kept as text; numeric use needs parsing and a null check.
     */
    private String programsum = null;
    private String hpbcUrl = null;
    private String subCategoryUrl = null;
    /**
     * URL fields, like the other Strings here, are stored exactly as given with no validation.
     */
    private String programListUrl = null;
    private String getMoreUrl = null;
    private String programsAnDepisodesUrl = null;

    /**
     * Defaults to "1" and is a String, so comparisons against it must be textual.
     */
    private String type = "1";

    /**
     * 0 首页, 1 VIP, 2 本地校园台
     */
    private int categoryType = 0;

    /**
     * 用逗号隔开的多个标签
     */
    private String labels = null;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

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

	/**
	 * No setter exists here, so this class's accessors alone never move it from 0.
	 */
	public int getCategoryType() {
		return categoryType;
	}

	/**
	 * Returns the raw text unsplit; with no setter it stays null through these accessors.
	 */
	public String getLabels() {
		return labels;
	}
}
