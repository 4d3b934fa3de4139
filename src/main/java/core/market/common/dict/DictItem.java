/*
 * Plain holder with a single public, mutable suffix string.
 */
package core.market.common.dict;

/**
 * 代码字典中一只股票的名称后缀（挂牌股票名称后追加）
 */
public class DictItem {
    public String suffix;
}
