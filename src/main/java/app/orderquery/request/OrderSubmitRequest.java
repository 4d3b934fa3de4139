/*
 * Submit request data with preset values: market, side, price type, validity and the remaining int
 * fields start at fixed numbers until a caller overwrites them. accountCode starts equal to the
 * inherited defaultAccount.
 */
package app.orderquery.request;

public class OrderSubmitRequest extends OrderRequestBase {
    public String accountCode = "012873";
    public String stockCode;
    public String stockName;
    public int market = 1;
    public int count;
    public int orderSide = 3;
    public int priceType = 2;
    public int price;
    public int validity = 3;
    public int channel = 1;
    public int bizType = 1;
    public int flag = 1;
    public int status = 0;
    public int ext = 0;
    public String remark;

}
