/*
 * Holds the body that McsAppClient.getCommodityByBarCode posts, with the item code and bar code
 * nested in a restParams object.
 */
package com.branoro.rest.param;

/**
 * Body of the goods-by-bar-code request.
 */
public class GetCommodityByBarCodeParams {

    private final RestParams restParams;

    public GetCommodityByBarCodeParams(RestParams restParams) {
        this.restParams = restParams;
    }

    /**
     * Has no getters, so its values are read only when the body is serialized.
     */
    public static class RestParams {
        private final String itemCode;
        private final String barCode;

        public RestParams(String itemCode, String barCode) {
            this.itemCode = itemCode;
            this.barCode = barCode;
        }
    }
}
