package core.quote.event;

/**
 * 交易数据（持仓、可用）有变化，行情页的快速下单重新查询可买卖数量（粘性事件）
 */
public class TradeRefreshEvent {
}
