/*
 * Shared singleton keeping a code-keyed map of records, read through typed getters and emptied by
 * clear. The lock is the one instance, so callers need no locking of their own.
 */
package app.cache.manager;

import com.market.core.dict.StockFlagInfo;

import core.market.common.dict.DictItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 科创板代码字典标识的内存缓存，按证券代码存放；字典更新时清空。
 */
public class KcbSha1Manager {
    private static final KcbSha1Manager instance = new KcbSha1Manager();
    /**
     * A code maps to at most one object, so a code holding a DictItem gives null from getFlagInfo
     * and that item from getItem.
     */
    private final Map<String, Object> records = new HashMap<>();

    public static KcbSha1Manager getInstance() {
        return instance;
    }

    public synchronized void clear() {
        records.clear();
    }

    /**
     * 该代码的字典标识，没有时为 null
     */
    public synchronized StockFlagInfo getFlagInfo(String code) {
        Object record = records.get(code);
        return record instanceof StockFlagInfo ? (StockFlagInfo) record : null;
    }

    /**
     * 该代码的字典项（名称后缀），没有时为 null
     */
    public synchronized DictItem getItem(String code) {
        Object record = records.get(code);
        return record instanceof DictItem ? (DictItem) record : null;
    }
}
