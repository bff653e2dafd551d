package com.belmenex.childrensapp.datas.shopping;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: TbkUatmFavoritesDatas
 * @Description: 选品库列表
 */

public class TbkUatmFavoritesDatas implements Serializable {
    /**
     * Fixed version id: changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int total_results = 0;

    private Results results = null;

    public int getTotal_results() {
        return total_results;
    }

    public Results getResults() {
        return results;
    }

    public static class Results implements Serializable {
        private static final long serialVersionUID = 1L;

        private List<TbkFavorites> tbk_favorites = null;

        public List<TbkFavorites> getTbk_favorites() {
            return tbk_favorites;
        }
    }
}
