/*
 * Flat stock entry with index, byte market, name and code; the three-argument constructor leaves
 * index at 0, and the empty constructor leaves every field at its default.
 */
package app.stockdata;

public class StockRecord {
    public int index;
    public byte market;
    public String name;
    public String code;

    public StockRecord() {
    }

    public StockRecord(String name, byte market, String code) {
        this.name = name;
        this.market = market;
        this.code = code;
    }
}
