/*
 * Picks a display label from market and product type, falling back to "沪深" when no rule matches.
 */
package com.sellalia.utils;

public class ProductTypeLabels {

    public static String getProductTypeLabel(int nMarket, int productType, String code) {
        String typeLabel = "沪深";
        // Markets 1 and 2 with product type 5 give "基金"; otherwise the rules run in order, e.g.
        // market 3 with type 1 gives "指数".
        if ((nMarket != 1 && nMarket != 2) || productType != 5) {
            if (nMarket == 3 && (productType == 18 || productType == 19 || productType == 20)) {
                typeLabel = "基金";
            } else if (productType == 1 && (nMarket == 1 || nMarket == 2 || nMarket == 3 || nMarket == 10 || nMarket == 20)) {
                typeLabel = "指数";
            } else if (nMarket != 1 && nMarket != 2 && (nMarket == 19 || nMarket == 18)) {
                typeLabel = "期权";
            }
        } else {
            typeLabel = "基金";
        }
        return typeLabel;
    }
}
