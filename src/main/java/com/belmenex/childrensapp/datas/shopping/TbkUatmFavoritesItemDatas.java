package com.belmenex.childrensapp.datas.shopping;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: TbkUatmFavoritesItemDatas
 * @Description: 选品库的商品列表
 */

public class TbkUatmFavoritesItemDatas implements Serializable {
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

        private List<TbkFavoritesItem> uatm_tbk_item = null;

        public List<TbkFavoritesItem> getUatm_tbk_item() {
            return uatm_tbk_item;
        }
    }
}
