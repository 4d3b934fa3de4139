/*
 * Entry point for the code dictionary that holds three sources: the md5 flag goes straight to the
 * local preferences and the underlying lookup to the dictionary store.
 */
package sdk.base.data;

import app.oblatra.OblaTraStore;

/**
 * 代码字典的数据入口：远端（行情服务器）、本地（偏好设置中的各市场 md5 标识）与字典库。
 */
public class DataManager {
    private final RemoteDataSource remote;
    private final LocalDataSource local;
    private final OblaTraStore store;

    public DataManager(RemoteDataSource remote, LocalDataSource local, OblaTraStore store) {
        this.remote = remote;
        this.local = local;
        this.store = store;
    }

    /**
     * 保存某市场字典的 md5 标识，下次请求字典时带上，未变化则服务器不再下发。
     */
    public void saveMd5Flag(int market, String md5Flag) {
        // Passed on unchanged, with one flag per market number.
        local.saveMd5Flag(market, md5Flag);
    }

    /**
     * 期权合约的标的代码（T型报价菜单的 code），取自代码字典；字典中没有时为 ""。
     */
    public String getTMenuCode(byte market, String zqdm) {
        return store.getSubMatterDm(market, zqdm);
    }
}
