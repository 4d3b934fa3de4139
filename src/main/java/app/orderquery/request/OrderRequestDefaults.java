/*
 * Holds the same default market and account strings as OrderRequestBase, but as a standalone
 * class.
 */
package app.orderquery.request;

public class OrderRequestDefaults {
    public String defaultMarket = "9999";
    public String defaultAccount = "012873";
}
