/*
 * Static flag that any code in the process can read or set.
 */
package app.options.ui;

/**
 * 单腿平仓下单页（SingleOrderActivity）是否开着：页面打开时置 true，点返回关闭时置 false。
 */
public class OrderWindowState {
    public static boolean isOpen = false;
}
