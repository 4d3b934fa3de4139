/*
 * Market rules; a market counts as long-session only when its product type is 2 or 3.
 */
package market.quote.rules;

import com.sellalia.utils.ProductTypes;

/**
 * 市场交易规则
 */
public class MarketRules {

    /**
     * 交易时长超过沪深 241 分钟的市场：港股、美股（产品类型 2、3）
     */
    public static boolean isLongSessionMarket(int market, int stockType) {
        int productType = ProductTypes.getProductType(market);
        return productType == 2 || productType == 3;
    }
}
