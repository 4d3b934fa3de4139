package app.event;

/**
 * 下单页选定了另一个合约（粘性事件）。
 */
public class ContractChangedEvent {
}
