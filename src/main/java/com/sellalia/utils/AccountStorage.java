/*
 * Stores an Account as Gson JSON in preferences under a key the caller supplies, and reads it
 * back. The stored text may be plain JSON or a Base64-wrapped copy of that JSON. saveAccount
 * writes plain JSON. loadAccount tries Base64 decoding first and parses the raw text when decoding
 * fails or does not check out.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sellalia.common.bean.Account;

public class AccountStorage {

    public static void saveAccount(Account account, Gson gson, PreferenceHelper prefs, String defaultName) {
        String appid = gson.toJson(account);
        prefs.putString(defaultName, appid);
    }


    public static Account loadAccount(Gson gson, PreferenceHelper prefs, String defaultName) {
        String json = prefs.getString(defaultName, "");
        String base64;
        try {
            // If decoding throws, the stored text is parsed directly as JSON, and a parse failure
            // there returns null.
            base64 = Base64Utils.decodeBase64(json);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return gson.fromJson(json, Account.class);
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        if (TextUtils.isEmpty(base64)) {
            return gson.fromJson(json, Account.class);
        }
        // The decoded text is trusted only if encoding it again reproduces the stored string,
        // ignoring surrounding whitespace. Otherwise the stored string is parsed as plain JSON.
        String s = Base64Utils.encodeBase64(base64);
        return TextUtils.equals(json.trim(), s.trim()) ? gson.fromJson(base64, Account.class) : gson.fromJson(json, Account.class);
    }

    public static void removeAccount(PreferenceHelper prefs, String defaultName) {
        prefs.remove(defaultName);
    }

    public static Account getAccount(Gson gson, PreferenceHelper prefs, String defaultName) {
        return loadAccount(gson, prefs, defaultName);
    }
}
