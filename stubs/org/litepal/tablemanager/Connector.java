// Stand-in for LitePal (org.litepal.tablemanager.Connector): opens the app's SQLite database. The
// name comes from <dbname value="..."/> in assets/litepal.xml when that file exists, otherwise
// "litepal.db". Tables are created by DataSupport when a model class is first used.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Connector {

    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    private Connector() {
    }

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (helper == null || helperContext != context) {
            helperContext = context;
            helper = new SQLiteOpenHelper(context, databaseName(context), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static String databaseName(Context context) {
        String name = "litepal";
        InputStream in = null;
        try {
            in = context.getAssets().open("litepal.xml");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            Matcher matcher = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(out.toString("UTF-8"));
            if (matcher.find()) {
                name = matcher.group(1).trim();
            }
        } catch (IOException ignored) {
            // no litepal.xml: default name
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return name.endsWith(".db") ? name : name + ".db";
    }
}
