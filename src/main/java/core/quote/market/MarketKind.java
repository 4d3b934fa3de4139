/*
 * Classifies a market code as Hong Kong (product type 2) or US (product type 3) via ProductTypes.
 */
package core.quote.market;

import com.sellalia.utils.ProductTypes;

/**
 * 市场归属：港股、美股（按 ProductTypes 的产品类型 2、3）
 */
public class MarketKind {

    public static boolean isHk(int market) {
        return ProductTypes.getProductType(market) == 2;
    }

    public static boolean isUs(int market) {
        return ProductTypes.getProductType(market) == 3;
    }
}
