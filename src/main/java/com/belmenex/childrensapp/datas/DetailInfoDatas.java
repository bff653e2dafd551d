package com.belmenex.childrensapp.datas;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: DetailInfoDatas
 * @Description: 节目详情
 */

public class DetailInfoDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 返回码, 数值形式 (与 202 比较)
     */
    private int returnCode = 0;

    private int id = 0;

    private String name = null;

    private String description = null;

    private String image = null;

    /**
     * "series" 表示剧集
     */
    private String type = null;

    /**
     * 单集节目获取播放地址的URL
     */
    private String terminalStateUrl = null;

    /**
     * 剧集分页列表的URL
     */
    private String seriesPageUrl = null;

    private List<Mediacontents> mediacontents = null;

    private List<Charge> charge = null;

    /**
     * 剧集列表
     */
    private SeriesData seriesList = null;

    public int getReturnCode() {
        return returnCode;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getTerminalStateUrl() {
        return terminalStateUrl;
    }

    public String getSeriesPageUrl() {
        return seriesPageUrl;
    }

    public List<Mediacontents> getMediacontents() {
        return mediacontents;
    }

    public List<Charge> getCharge() {
        return charge;
    }

    public SeriesData getSeriesList() {
        return seriesList;
    }

    /**
     * 剧集列表: 总数和本页的各集
     */
    public static class SeriesData implements Serializable {
        private static final long serialVersionUID = 1L;

        private int totalNum = 0;

        private List<SeriesList> list = null;

        public int getTotalNum() {
            return totalNum;
        }

        public List<SeriesList> getList() {
            return list;
        }
    }
}
