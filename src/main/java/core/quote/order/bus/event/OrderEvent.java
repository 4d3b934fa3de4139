/*
 * An event with a type and an untyped payload whose meaning depends on the type.
 */
package core.quote.order.bus.event;

/**
 * 下单页事件：OPEN_PAGE 为从行情页打开下单页
 */
public class OrderEvent {

    public enum Type {
        OPEN_PAGE
    }

    public final Type type;
    public final Object data;

    public OrderEvent(Type type, Object data) {
        this.type = type;
        this.data = data;
    }
}
