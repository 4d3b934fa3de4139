/*
 * Cancel request fields as plain strings, inheriting default market and account strings from
 * OrderRequestBase.
 */
package app.orderquery.request;

public class OrderCancelRequest extends OrderRequestBase {
    public String accountCode;
    public String quantity;
    public String stockCode;
    public String price;
    public String remark;
}
