/*
 * Bundles a video's terminal state with its resume time, play-log URL, an encryption flag for the
 * play addresses, the charge list and the list of play URL objects. Getters and setters pass
 * values and list references through unchanged.
 */
package com.belmenex.childrensapp.datas;

import java.util.List;

/**
 * @ClassName: TerminalInfoDatas
 * @Description: 多种情况下的封装
 */

public class TerminalInfoDatas {

    /**
     * 终端状态
     */
    private int terminalState = 0;

    /**
     * 上次播放到的时间
     */
    private int lookatthetime = 0;

    /**
     * 播放记录的上报的url
     */
    private String playlogUrl = null;

    /**
     * 播放地址是否加密
     */
    private int playUrlEncrypt = 0;

    /**
     * @Field: charge 返回的套餐计费的集合
     */
    private List<Charge> charge = null;

    /**
     * @Field:  urlobj 播放地址集合（关联播放地址实体类）
     */
    private List<PlayUrlobj> urlobj = null;

    public int getTerminalState() {
        return terminalState;
    }

    public void setTerminalState(int terminalState) {
        this.terminalState = terminalState;
    }

    /**
     * Resume time is an int defaulting to 0; no unit is fixed here.
     */
    public int getLookatthetime() {
        return lookatthetime;
    }

    public void setLookatthetime(int lookatthetime) {
        this.lookatthetime = lookatthetime;
    }

    public String getPlaylogUrl() {
        return playlogUrl;
    }

    public void setPlaylogUrl(String playlogUrl) {
        this.playlogUrl = playlogUrl;
    }

    /**
     * playUrlEncrypt is an int flag, 0 by default; how to treat the urlobj entries when it is set
     * is left to callers.
     */
    public int getPlayUrlEncrypt() {
        return playUrlEncrypt;
    }

    public void setPlayUrlEncrypt(int playUrlEncrypt) {
        this.playUrlEncrypt = playUrlEncrypt;
    }

    public List<Charge> getCharge() {
        return charge;
    }

    public void setCharge(List<Charge> charge) {
        this.charge = charge;
    }

    public List<PlayUrlobj> getUrlobj() {
        return urlobj;
    }

    public void setUrlobj(List<PlayUrlobj> urlobj) {
        this.urlobj = urlobj;
    }
}
