/*
 * Reads connection state from the ConnectivityManager's active network and the carrier name from
 * TelephonyManager. It walks the network interfaces to find an IPv4 address. Several methods are
 * second names that forward to these, and the no-argument forms use the App instance as context.
 * getDeviceId and sendRequest only pass on App.deviceId and HttpRequestUtil.sendRequest.
 */
package com.prisavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.android.volley.Response;
import com.prisavan.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Map;

/**
 * Network state (connected, type, carrier) and the device's own IPv4 address.
 */
public class NetworkUtils {

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // The service is taken from the application context. A missing service gives null, which
        // every caller here treats as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        return getActiveNetworkInfo(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network can be active while it is still connecting; only isConnected counts as
        // available.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** "WIFI", "MOBILE", ... for the connected network, null without one. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() ? info.getTypeName() : null;
    }

    public static String getNetworkType() {
        return getNetworkType(App.getInstance());
    }

    public static String getCarrierName() {
        TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the result is "".
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /** First non-loopback IPv4 address of this device, "" when there is none. */
    public static String getIpAddress() {
        try {
            // Interfaces and addresses are tried in the order the system lists them, so the first
            // IPv4 address found wins. IPv6 and loopback addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            AppLogger.logWarn("NetworkUtils", "no interfaces: " + e.getMessage());
        }
        return "";
    }

    public static String getIp() {
        return getIpAddress();
    }

    public static String getLocalIp() {
        return getIpAddress();
    }

    /**
     * Unlike getNetworkInfo(Context), this overload returns the IPv4 text from getIpAddress.
     */
    public static String getNetworkInfo() {
        return getIpAddress();
    }

    public static String getDeviceId() {
        return App.deviceId;
    }

    public static void sendRequest(Context context, String tag, String url, String name, Map<String, String> params,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        HttpRequestUtil.sendRequest(context, tag, url, name, params, listener, errorListener);
    }
}
