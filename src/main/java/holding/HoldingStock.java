package holding;

import io.realm.c0;
import io.realm.internal.m;
import io.realm.s;

/**
 * Single-letter overrides map to fields: D tradeType, M dealPrice, j dealVolume, l dealDate, t
 * dealTime, g costPrice, o name, B code, K market, S totalQty, y status, z quantity.
 */
public class HoldingStock extends s implements c0 {

    public String market;
    public String code;
    public String name;
    public String dealDate;
    public String dealTime;
    public String dealVolume;
    public String dealPrice;
    public String tradeType;
    public int status;
    public int quantity;
    public String totalQty;
    public String costPrice;

    public HoldingStock() {
        if (this instanceof m) {
            ((m) this).c();
        }
    }

    @Override
    public String B() {
        return code;
    }

    @Override
    public void C(String costPrice) {
        this.costPrice = costPrice;
    }

    @Override
    public String D() {
        return tradeType;
    }

    @Override
    public String K() {
        return market;
    }

    @Override
    public String M() {
        return dealPrice;
    }

    @Override
    public String S() {
        return totalQty;
    }

    @Override
    public void d(int status) {
        this.status = status;
    }

    @Override
    public void e(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Overload of e(int): this one sets name, not quantity.
     */
    @Override
    public void e(String name) {
        this.name = name;
    }

    @Override
    public void f(String totalQty) {
        this.totalQty = totalQty;
    }

    @Override
    public String g() {
        return costPrice;
    }

    @Override
    public String j() {
        return dealVolume;
    }

    @Override
    public String l() {
        return dealDate;
    }

    /**
     * Shares the name of getter l() but sets tradeType, not dealDate.
     */
    @Override
    public void l(String tradeType) {
        this.tradeType = tradeType;
    }

    @Override
    public void m(String dealDate) {
        this.dealDate = dealDate;
    }

    @Override
    public String o() {
        return name;
    }

    /**
     * Sets dealPrice, while o() returns name.
     */
    @Override
    public void o(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    @Override
    public void s(String dealTime) {
        this.dealTime = dealTime;
    }

    @Override
    public String t() {
        return dealTime;
    }

    /**
     * Sets dealVolume, while t() returns dealTime.
     */
    @Override
    public void t(String dealVolume) {
        this.dealVolume = dealVolume;
    }

    @Override
    public void u(String code) {
        this.code = code;
    }

    @Override
    public void x(String market) {
        this.market = market;
    }

    @Override
    public int y() {
        return status;
    }

    @Override
    public int z() {
        return quantity;
    }
}
