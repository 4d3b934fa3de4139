/*
 * Persists one code-table entry as a Realm object. Its primary key joins code and market, so the
 * same code listed in two markets gives two separate rows. Fields are private and are read and
 * written through the realmGet$ and realmSet$ accessors. Several fields, including the key, have
 * only a setter in this class.
 */
package com.sellalia.common.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 码表在本地数据库中的一行（qlRealm.realm），主键为代码+市场
 */
public class OblaTraRealmItem extends RealmObject {
    /**
     * Nothing here builds the key from zqdm and market; the caller sets it through
     * realmSet$primaryKey. For example, code 600000 in market 1 gives the key 6000001.
     */
    @PrimaryKey
    private String primaryKey;     //主键：zqdm + market
    private int market;            //市场
    private String zqdm;           //证券代码
    private String zqmc;           //证券名称
    private String zj_realzqmc;    //真实代码（市场23用）
    private int zqlb;              //证券类别
    private String subMatter;      //标的名称
    private String subMatter_dm;   //标的代码
    private String mcIndex;        //名称拼音索引
    private int sortFlag;          //市场排序
    private int zqlbSortFlag;      //证券类别排序

    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int realmGet$market() {
        return market;
    }

    public void realmSet$market(int market) {
        this.market = market;
    }

    public String realmGet$zqdm() {
        return zqdm;
    }

    public void realmSet$zqdm(String zqdm) {
        this.zqdm = zqdm;
    }

    public String realmGet$zqmc() {
        return zqmc;
    }

    public void realmSet$zqmc(String zqmc) {
        this.zqmc = zqmc;
    }

    public String realmGet$zj_realzqmc() {
        return zj_realzqmc;
    }

    public void realmSet$zj_realzqmc(String zj_realzqmc) {
        this.zj_realzqmc = zj_realzqmc;
    }

    public void realmSet$zqlb(int zqlb) {
        this.zqlb = zqlb;
    }

    public void realmSet$subMatter(String subMatter) {
        this.subMatter = subMatter;
    }

    public String realmGet$subMatter_dm() {
        return subMatter_dm;
    }

    public void realmSet$subMatter_dm(String subMatter_dm) {
        this.subMatter_dm = subMatter_dm;
    }

    public void realmSet$mcIndex(String mcIndex) {
        this.mcIndex = mcIndex;
    }

    public void realmSet$sortFlag(int sortFlag) {
        this.sortFlag = sortFlag;
    }

    public void realmSet$zqlbSortFlag(int zqlbSortFlag) {
        this.zqlbSortFlag = zqlbSortFlag;
    }
}
