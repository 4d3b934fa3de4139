/*
 * Collects device and network details as strings, each read on its own from the platform. The
 * network-interface methods walk the interface list and take the first match. Each telephony
 * getter reads one TelephonyManager value. Every failure, null or exception becomes an empty
 * string, except in isNetworkAvailable, which returns false.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 设备与网络信息（登录请求里上报的 IMEI、IMSI、ICCID、手机号、MAC、IP 等）
 * <p>
 * 取不到的值（无权限、无 SIM 卡、无网卡）返回 ""。
 */
public class DeviceUtils {

    // ========== 网络 ==========

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and an active network that is still connecting both count as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * 本机 IP 地址：ipv4 为 true 取 IPv4，否则取 IPv6；跳过回环地址
     */
    public static String getLocalIp(boolean ipv4) {
        try {
            // Returns the first non-loopback address of the requested family in the order the
            // system lists interfaces; any exception ends the search with an empty string.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (ipv4 && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                    if (!ipv4 && address instanceof Inet6Address) {
                        String host = address.getHostAddress();
                        int scope = host.indexOf('%');
                        // IPv6 link-local addresses carry a scope suffix after %, which is cut
                        // off, so "fe80::1%wlan0" becomes "fe80::1".
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 本机 IPv4 地址
     */
    public static String getIpAddress() {
        return getLocalIp(true);
    }

    public static String getIp() {
        return getIpAddress();
    }

    /**
     * 网卡 MAC 地址（优先 wlan0），形如 "AA:BB:CC:DD:EE:FF"
     */
    public static String getMacAddress(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            // Holds the first hardware address seen, which is returned only if no interface is
            // named wlan0.
            String fallback = "";
            for (NetworkInterface networkInterface : interfaces) {
                byte[] mac = networkInterface.getHardwareAddress();
                // Interfaces without a hardware address are skipped and never reach the fallback.
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // With a Byte argument, %02X prints the unsigned value, so a byte of -85
                    // becomes "AB".
                    builder.append(String.format("%02X", b));
                }
                if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    return builder.toString();
                }
                if (fallback.isEmpty()) {
                    fallback = builder.toString();
                }
            }
            return fallback;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMac(Context context) {
        return getMacAddress(context);
    }

    // ========== 电话卡 ==========

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = telephony(context);
            // Any exception, such as a SecurityException when the phone-state permission is
            // missing, and a null value both give "".
            String value = manager == null ? null : manager.getDeviceId();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = telephony(context);
            // Follows the same pattern as getImei for the subscriber id; getIccid and
            // getLineNumber repeat it for the SIM serial and line number.
            String value = manager == null ? null : manager.getSubscriberId();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccid(Context context) {
        try {
            TelephonyManager manager = telephony(context);
            String value = manager == null ? null : manager.getSimSerialNumber();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getLineNumber(Context context) {
        try {
            TelephonyManager manager = telephony(context);
            String value = manager == null ? null : manager.getLine1Number();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    // ========== 设备、应用 ==========

    /**
     * 由设备型号信息生成的稳定标识（同一型号、同一系统版本的设备相同），不需要权限
     */
    public static String getDeviceId() {
        String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.DISPLAY;
        // nameUUIDFromBytes builds a name-based (MD5) UUID, so identical Build fields always yield
        // the same id.
        return UUID.nameUUIDFromBytes(info.getBytes()).toString();
    }

    /**
     * 应用版本名，取不到时返回 ""
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package without a version name gives "" just like a package that cannot be found.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        // May return null, which each telephony getter checks before use.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
