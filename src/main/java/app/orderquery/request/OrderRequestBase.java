/*
 * Base for request classes, giving each subclass default market and account strings.
 */
package app.orderquery.request;

public class OrderRequestBase {
    public String defaultMarket = "9999";
    public String defaultAccount = "012873";
}
