/*
 * Event carrying one of the three int codes defined in Type.
 */
package app.options.mode.event;

/**
 * 下单页的模式事件：刷新、重载或重置当前合约。
 */
public class ModeEvent {

    public static final class Type {
        public static final int REFRESH = 1;
        public static final int RELOAD = 2;
        public static final int RESET = 3;

        private Type() {
        }
    }

    /**
     * Holds a Type constant; the field is public and mutable, and nothing here checks its range.
     */
    public int type;

    public ModeEvent(int type) {
        this.type = type;
    }
}
