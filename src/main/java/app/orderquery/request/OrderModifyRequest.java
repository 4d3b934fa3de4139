/*
 * Modify request data; it declares its own default market and account strings rather than
 * inheriting them.
 */
package app.orderquery.request;

public class OrderModifyRequest {
    public String stockCode;
    public String accountCode;
    public String defaultMarket = "9999";
    public String defaultAccount = "012873";
}
