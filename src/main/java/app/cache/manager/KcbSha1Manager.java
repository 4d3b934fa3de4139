package app.cache.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 科创板代码字典标识的内存缓存，按证券代码存放；字典更新时清空。
 */
public class KcbSha1Manager {
    private static final KcbSha1Manager instance = new KcbSha1Manager();
    private final Map<String, Object> records = new HashMap<>();

    public static KcbSha1Manager getInstance() {
        return instance;
    }

    public synchronized void clear() {
        records.clear();
    }
}
