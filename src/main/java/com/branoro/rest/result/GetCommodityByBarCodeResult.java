package com.branoro.rest.result;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The goods found for a bar code (enable: found).
 */
public class GetCommodityByBarCodeResult {

    private boolean enable;
    private List<Data> data;

    public boolean isEnable() {
        return enable;
    }

    public List<Data> getData() {
        return data;
    }

    /** One article; its toString is its JSON. */
    public static class Data implements Serializable {
        private String itemCode;
        private String itemName;
        private String barCode;

        public String getItemName() {
            return itemName;
        }

        public String getBarCode() {
            return barCode;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
