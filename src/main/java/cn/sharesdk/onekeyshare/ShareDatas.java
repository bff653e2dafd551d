package cn.sharesdk.onekeyshare;

import java.io.Serializable;

/**
 * @ClassName: ShareDatas
 * @Description: 分享的内容
 */

public class ShareDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String mTitle = null;

    private String mTitleUrl = null;

    private String mText = null;

    private String mUrl = null;

    private String mSite = null;

    private String mSiteUrl = null;

    private String mImagePath = null;

    private String mImageUrl = null;

    private String mComment = null;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmTitleUrl() {
        return mTitleUrl;
    }

    public void setmTitleUrl(String mTitleUrl) {
        this.mTitleUrl = mTitleUrl;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmSite() {
        return mSite;
    }

    public void setmSite(String mSite) {
        this.mSite = mSite;
    }

    public String getmSiteUrl() {
        return mSiteUrl;
    }

    public void setmSiteUrl(String mSiteUrl) {
        this.mSiteUrl = mSiteUrl;
    }

    public void setmImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getmComment() {
        return mComment;
    }

    public void setmComment(String mComment) {
        this.mComment = mComment;
    }
}
