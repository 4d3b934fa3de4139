package app.cache.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 创业板代码字典标识的内存缓存，按证券代码存放；字典更新时清空。
 */
public class DictPreferenceManager {
    private static final DictPreferenceManager instance = new DictPreferenceManager();
    private final Map<String, Object> records = new HashMap<>();

    public static DictPreferenceManager getInstance() {
        return instance;
    }

    public synchronized void clear() {
        records.clear();
    }
}
