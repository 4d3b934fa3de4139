/*
 * A Realm-stored record of one stock deal or holding row. HoldingStockRepository.saveHoldings
 * fills it, and its queries read it back. Every value is kept as text except status and quantity.
 * Each field has a single-letter getter and setter.
 */
package holding;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class HoldingStock extends RealmObject {

    public String market;
    public String code;
    public String name;
    public String dealDate;
    public String dealTime;
    /**
     * Kept as text, which the repository parses when it is non-empty: dealVolume with
     * Long.parseLong and tradeType with Integer.parseInt, so non-numeric text throws there.
     */
    public String dealVolume;
    public String dealPrice;
    public String tradeType;
    /**
     * Holds the holdType the record was saved with; the repository deletes and queries by it,
     * together with market and code.
     */
    public int status;
    public int quantity;
    public String totalQty;
    public String costPrice;

    /**
     * Realm builds a generated proxy subclass for managed objects, and only those run the context
     * injection. A plain new HoldingStock() stays unmanaged until it is inserted.
     */
    public HoldingStock() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Some letters name a getter and a setter for different fields. For example, o() reads name
     * while o(String) writes dealPrice, and l() reads dealDate while l(String) writes tradeType.
     */
    public String B() {
        return code;
    }

    public void C(String costPrice) {
        this.costPrice = costPrice;
    }

    public String D() {
        return tradeType;
    }

    public String K() {
        return market;
    }

    public String M() {
        return dealPrice;
    }

    public String S() {
        return totalQty;
    }

    public void d(int status) {
        this.status = status;
    }

    public void e(int quantity) {
        this.quantity = quantity;
    }

    public void e(String name) {
        this.name = name;
    }

    public void f(String totalQty) {
        this.totalQty = totalQty;
    }

    public String g() {
        return costPrice;
    }

    public String j() {
        return dealVolume;
    }

    public String l() {
        return dealDate;
    }

    public void l(String tradeType) {
        this.tradeType = tradeType;
    }

    public void m(String dealDate) {
        this.dealDate = dealDate;
    }

    public String o() {
        return name;
    }

    public void o(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public void s(String dealTime) {
        this.dealTime = dealTime;
    }

    public String t() {
        return dealTime;
    }

    public void t(String dealVolume) {
        this.dealVolume = dealVolume;
    }

    public void u(String code) {
        this.code = code;
    }

    public void x(String market) {
        this.market = market;
    }

    public int y() {
        return status;
    }

    public int z() {
        return quantity;
    }
}
