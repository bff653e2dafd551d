/*
 * Serializable menu entry holding a name, two int logos, poster and logo strings, and the same id,
 * count and URL fields as CategoryDatas under m-prefixed names. Every accessor only reads or
 * writes its field, and all fields start at null or 0.
 */
package com.belmenex.childrensapp.datas;

import java.io.Serializable;

/**
 * @ClassName: HomeMenuDatas
*/
public class HomeMenuDatas implements Serializable {

	/**
	 * Fixed at 1 so serialized entries remain readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String mName = null;

	/**
	 * The two int logos are separate from the String mLogo below; 0 means unset.
	 */
	private int mDefaultLogo = 0;

	private int mFocusLogo = 0;

	private String mSubCategoryUrl = null;

	private String mProgramListUrl = null;

	/**
	 * An int like CategoryDatas.id, so an id copied across keeps its type.
	 */
	private int mId = 0;

	private String mPoster = null;

	private String mLogo = null;

	/**
	 * A count held as text, so it needs parsing before numeric use.
	 */
	private String mProgramsum = null;

	private String mHpbcUrl = null;

	private String mGetMoreUrl = null;

	private String mProgramsAnDepisodesUrl = null;

	/**
	 * Accessor names keep the m prefix (getmName), so bean introspection sees a property called
	 * mName, not name.
	 */
	public String getmName() {
		return mName;
	}

	public void setmName(String name) {
		this.mName = name;
	}

	public int getmDefaultLogo() {
		return mDefaultLogo;
	}

	public void setmDefaultLogo(int mDefaultLogo) {
		this.mDefaultLogo = mDefaultLogo;
	}

	public int getmFocusLogo() {
		return mFocusLogo;
	}

	public void setmFocusLogo(int mFocusLogo) {
		this.mFocusLogo = mFocusLogo;
	}

	public String getmSubCategoryUrl() {
		return mSubCategoryUrl;
	}

	public void setmSubCategoryUrl(String subCategoryUrl) {
		this.mSubCategoryUrl = subCategoryUrl;
	}

	public String getmProgramListUrl() {
		return mProgramListUrl;
	}

	public void setmProgramListUrl(String programListUrl) {
		this.mProgramListUrl = programListUrl;
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getmPoster() {
		return mPoster;
	}

	public void setmPoster(String mPoster) {
		this.mPoster = mPoster;
	}

	public String getmLogo() {
		return mLogo;
	}

	public void setmLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public String getmProgramsum() {
		return mProgramsum;
	}

	public void setmProgramsum(String mProgramsum) {
		this.mProgramsum = mProgramsum;
	}

	public String getmHpbcUrl() {
		return mHpbcUrl;
	}

	public void setmHpbcUrl(String mHpbcUrl) {
		this.mHpbcUrl = mHpbcUrl;
	}

	public String getmGetMoreUrl() {
		return mGetMoreUrl;
	}

	public void setmGetMoreUrl(String mGetMoreUrl) {
		this.mGetMoreUrl = mGetMoreUrl;
	}

	public String getmProgramsAnDepisodesUrl() {
		return mProgramsAnDepisodesUrl;
	}

	public void setmProgramsAnDepisodesUrl(String mProgramsAnDepisodesUrl) {
		this.mProgramsAnDepisodesUrl = mProgramsAnDepisodesUrl;
	}
}
