package com.branoro.map.sdk.rest.result;

import java.util.List;

/**
 * The splash-ad reply: whether an ad is on, and its contents.
 */
public class AdEntity {

    private boolean enable;
    private Data data;

    public boolean isEnable() {
        return enable;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<AdContent> ads;

        public List<AdContent> getAds() {
            return ads;
        }
    }

    public static class AdContent {
        private String name;
        private String contentUrl;
        private String contentType;

        public String getName() {
            return name;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public String getContentType() {
            return contentType;
        }
    }
}
