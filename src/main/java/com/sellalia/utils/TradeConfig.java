/*
 * Reads INI-style configuration text from assets or from the app's private files directory and
 * keeps it as section-to-key-to-value maps for lookup. Bytes go through readAll and then decode,
 * which chooses a charset from the leading bytes, before parse splits lines and fills the maps.
 * Parsing merges into what is already held, so several texts can be loaded into one instance and a
 * later key overwrites an earlier one. getString and getInt return the caller's default when a
 * section, key or number is missing.
 */
package com.sellalia.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * INI 配置文件读取（qlmobile.cfg、hq_server.ini、trade_server.ini、brokers.cfg …）
 * <p>
 * 格式：{@code [section]} 开始一节，其后每行 {@code key=value}。键、值两端空白去掉，值两端成对的
 * 双引号也去掉；以 ';' 或 '#' 开头的行为注释。同一节中重复的键以后出现的为准。
 * <p>
 * 文本编码按 BOM 判断：FF FE / FE FF 为 UTF-16，EF BB BF 为 UTF-8；单独一个 0xFF 开头（
 * QlMobileApp.saveConfigFile 写入的 BOM 低字节）跳过后按 UTF-8；无 BOM 时按 UTF-8。
 * <p>
 * readAsset/readFile/openAsset/getConfigPath 只读出文本，需再调 parse/load；构造方法
 * (Context, name) 与 readLocalFile 读出后直接解析。
 */
public class TradeConfig {

    private static final String TAG = "TradeConfig";

    /**
     * Section order is not kept, while each section's LinkedHashMap keeps its keys in file order.
     */
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public TradeConfig() {
    }

    /**
     * 读取并解析 assets 下的配置文件
     */
    public TradeConfig(Context context, String fileName) {
        // A failed read gives "", so the instance is simply left empty.
        parse(readAsset(context, fileName));
    }

    /**
     * 读取 assets 下的文件文本，文件不存在时返回 ""
     */
    public String readAsset(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return decode(readAll(in));
        } catch (IOException e) {
            // Any IOException, a missing file included, is logged and returned as "", so callers
            // see no difference between a missing file and an empty one.
            Log.w(TAG, "readAsset--->" + fileName + " " + e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Forwards to readAsset, as do openAsset and getConfigPath: all three return decoded text, not
     * a path, and none parses it.
     */
    public String readFile(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    public String openAsset(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    public String getConfigPath(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    /**
     * 读取应用私有目录（getFilesDir）下的文件并解析，返回读到的文本；文件不存在时返回 ""
     */
    public String readLocalFile(Context context, String fileName) {
        // Starts as "" so a failed read still reaches parse, which then adds nothing.
        String text = "";
        InputStream in = null;
        try {
            in = new FileInputStream(new File(context.getFilesDir(), fileName));
            text = decode(readAll(in));
        } catch (IOException e) {
            Log.w(TAG, "readLocalFile--->" + fileName + " " + e);
        } finally {
            close(in);
        }
        // Unlike readAsset, the text is parsed into this instance before being returned.
        parse(text);
        return text;
    }

    /**
     * 解析配置文本，解析结果与之前已解析的内容合并
     */
    public void parse(String text) {
        if (text == null) {
            return;
        }
        Map<String, String> current = null;
        // Splitting on CRLF, CR or LF lets files with any line ending parse the same.
        String[] lines = text.split("\r\n|\r|\n");
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            // A header reuses an existing map for that name, so a section repeated in the same or
            // a later text has its keys merged.
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1).trim();
                current = sections.get(name);
                if (current == null) {
                    current = new LinkedHashMap<>();
                    sections.put(name, current);
                }
                continue;
            }
            int eq = line.indexOf('=');
            // Lines before any section header, lines without '=' and lines with an empty key are
            // skipped.
            if (current == null || eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            // Only the first '=' splits, so values may contain '='; a value wrapped in a pair of
            // double quotes keeps only its inside, while a lone quote character is left as is.
            String value = line.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // put overwrites, so the last occurrence of a key in a section wins.
            current.put(key, value);
        }
    }

    public void load(String text) {
        parse(text);
    }

    /**
     * 取字符串值，节或键不存在时返回 defaultValue
     */
    public String getString(String section, String key, String defaultValue) {
        Map<String, String> values = sections.get(section);
        if (values == null) {
            return defaultValue;
        }
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public String readString(String section, String key, String defaultValue) {
        return getString(section, key, defaultValue);
    }

    /**
     * 取整数值，不存在或不是整数时返回 defaultValue
     */
    public int getInt(String section, String key, int defaultValue) {
        // The null default tells a missing key apart from stored text; a stored value that is not
        // an integer also falls back to defaultValue.
        String value = getString(section, key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int readInt(String section, String key, int defaultValue) {
        return getInt(section, key, defaultValue);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(byte[] bytes) {
        int len = bytes.length;
        // Order matters: the two-byte UTF-16 marks are tested before the lone 0xFF case, otherwise
        // UTF-16LE text starting FF FE would lose one byte and be read as UTF-8.
        if (len >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
            return new String(bytes, 2, len - 2, Charset.forName("UTF-16LE"));
        }
        if (len >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
            return new String(bytes, 2, len - 2, Charset.forName("UTF-16BE"));
        }
        if (len >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            return new String(bytes, 3, len - 3, Charset.forName("UTF-8"));
        }
        // A leading 0xFF not followed by 0xFE is dropped and the rest read as UTF-8.
        if (len >= 1 && (bytes[0] & 0xFF) == 0xFF) {
            return new String(bytes, 1, len - 1, Charset.forName("UTF-8"));
        }
        // Without a BOM the bytes are read as UTF-8; empty input gives "".
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * Close failures are ignored so they cannot replace the result or the exception of the read.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
