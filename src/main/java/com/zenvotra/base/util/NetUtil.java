/*
 * Classifies the active connection as WIFI, WAP, NET or NONETWORK, with an int form of each, and
 * finds the HTTP proxy to use. getNetMode is the core: getNetType, isNetworkActive,
 * queryProxyAndPort and getDefaultProxy all build on it. When the connection gives no extra info,
 * the APN and proxy lookups read the first row of an APN content-provider cursor, and each caller
 * closes the cursors it opens. isNetworkAvailable is separate: it checks for a CONNECTED state
 * rather than classifying the network.
 */
package com.zenvotra.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import com.zenvotra.base.adapter.ApnManagerFactor;
import com.zenvotra.base.adapter.IApnManager;

import org.apache.http.HttpHost;

/**
 * 查询网络
 */
public class NetUtil {
    private static final String TAG = "NetUtil";

    public static final String WAP = "WAP";
    public static final String NET = "NET";
    public static final String WIFI = "WIFI";
    public static final String NONETWORK = "NONETWORK";

    public static final int WAP_INT = 0;
    public static final int NET_INT = 1;
    public static final int WIFI_INT  = 2;
    public static final int NONETWORK_INT = -1;

    /**
     * 获取当前网络状态
     * @param aContext Context
     * @return 网络状态：WAP，NET，WIFI，NONETWORK
     */
    public static String getNetMode(Context aContext) {
        ConnectivityManager connManager = (ConnectivityManager) aContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connManager.getActiveNetworkInfo();
        // Stays NONETWORK when there is no active network, and also when the APN fallback below
        // finds no "apn" value.
        String netMode = NONETWORK;

        if (ni != null) { 
            //判断是否在wifi环境
            if (ni.getTypeName().toUpperCase().equals(WIFI)) {
                netMode = WIFI;
            } else if (ni.getExtraInfo() != null) {
                // A case-insensitive substring match, so extra info of "abc.wap" becomes "ABC.WAP"
                // and is classed WAP; anything without "WAP" counts as NET.
                if (ni.getExtraInfo().toUpperCase().indexOf(WAP) != -1) {
                    netMode = WAP;
                } else {
                    netMode = NET;
                }
            } else {
                // 没有附加信息时，通过APN名称判断
                String apninfo = null;
                Cursor cursor = getApnCursor(aContext);
                // Only the first row's "apn" column is read; a null or empty cursor leaves apninfo
                // null.
                if (cursor != null && cursor.moveToFirst()) {
                    apninfo = cursor.getString(cursor.getColumnIndex("apn"));
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (apninfo != null) {
                    if (apninfo.toUpperCase().indexOf(WAP) != -1) {
                        netMode = WAP;
                    } else {
                        netMode = NET;
                    }
                }
            }
        }

        return netMode;
    }

    /**
     * 获取网络类型
     * @param context Context
     * @return 网络类型
     * @see {@link #WAP_INT}
     *      {@link #NET_INT}
     *      {@link #WIFI_INT}
     *      {@link #NONETWORK_INT}
     */
    public static int getNetType(Context context) {
        String netMode = getNetMode(context);

        // Any string outside the four known modes falls through to NONETWORK_INT.
        int netType = NONETWORK_INT;

        if (netMode.equals(NONETWORK))
            netType = NONETWORK_INT;
        else if (netMode.equals(WAP))
            netType = WAP_INT;
        else if (netMode.equals(NET))
            netType = NET_INT;
        else if (netMode.equals(WIFI))
            netType = WIFI_INT;

        return netType;
    }

    /**
     * 检测是否联网
     * @param aContext Context
     * @return true：网络可用		false：网络不可用
     */
    public static boolean isNetworkActive(Context aContext) {
        // This follows getNetMode's classification and does not check the connection state, so it
        // can differ from isNetworkAvailable, for example when a non-WiFi network has neither
        // extra info nor an APN row.
        return !getNetMode(aContext).equals(NONETWORK);
    }

    /**
     * 通过ApnManagerFactor查询
     * 获取APN对应的代理和端口
     * @param aContext Context
     * @return HttpHost
     */
    public static HttpHost queryProxyAndPort(Context aContext) {
        HttpHost proxy = null;
        // Only a WAP connection gets a proxy here; WIFI, NET and NONETWORK all return null.
        if (getNetType(aContext) == WAP_INT) {

            String p = null;
            int port = -1;

            Cursor mCursor = getApnCursor(aContext);
            if (mCursor != null  &&  mCursor.moveToFirst()) {
                p = mCursor.getString(mCursor.getColumnIndex("proxy"));
                port = mCursor.getInt(mCursor.getColumnIndex("port"));
            } else { // 系统提供的获取proxy的接口
                Cursor c = getDefaultApnCursor(aContext);
                if (c != null && c.moveToFirst()) {
                    p = c.getString(c.getColumnIndex("proxy"));
                    port = c.getInt(c.getColumnIndex("port"));
                }
                if (c != null) {
                    c.close();
                }
            }

            // Closed after the fallback in both branches, including when it was non-null but
            // empty.
            if (mCursor != null) {
                mCursor.close();
            }

            // Both parts must be usable: a null or empty host, or a port of 0 or less (such as the
            // initial -1), yields null.
            if (p != null && !p.equals("") && port > 0) {
                proxy = new HttpHost(p, port);
            }
        }

        return proxy;
    }

    /**
     * 获取ApnCursor
     * @param aContext Context
     * @return Cursor
     */
    private static Cursor getApnCursor(Context aContext) {
        Cursor mCursor = null;
        IApnManager mApnManager = ApnManagerFactor.getInstance(aContext).create();

        // Returns null when the manager supplies no URI; a non-null cursor must be closed by the
        // caller.
        if (mApnManager.getApnURI() != null) {
            Uri uri = Uri.parse(mApnManager.getApnURI());
            mCursor = aContext.getContentResolver().query(uri, null, null, null,
                    null);
        }
        return mCursor;
    }

    /**
     * 默认获取ApnCursor
     * @param aContext Context
     * @return Cursor
     */
    private static Cursor getDefaultApnCursor(Context aContext) {
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");
        Cursor c = aContext.getContentResolver().query(uri, null, null, null,
                null);
        return c;
    }

    /**
     * 获取本机当前是否有代理
     * @param aContext Context
     * @return 代理，没有时为null
     */
    public static final HttpHost getDefaultProxy(Context aContext) {
        HttpHost result = null;
        // Skipped only on WiFi; on WAP, NET and NONETWORK the system default host and port are
        // used.
        if (getNetType(aContext) != WIFI_INT) {
            String p = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (p != null && !p.equals("") && port > 0) {
                result = new HttpHost(p, port);
            }
        }
        return result;
    }

    /**
     * 检测是否有网络
     * @param context Context
     * @return true：网络可用		false：网络不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Requires the CONNECTED state, so a network that is still connecting reports false.
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
                return true;

        }
        return false;
    }

    /**
     * 测试查询本机所设置的代理
     * @param context Context
     */
    public static void test(Context context) {
        HttpHost proxy = NetUtil.getDefaultProxy(context);
        if (proxy != null)
            DLog.i(TAG, "getDefaultProxy=" + proxy.toString());
        else
            DLog.i(TAG, "getDefaultProxy=" + proxy);

        proxy = queryProxyAndPort(context);
        if (proxy != null)
            DLog.i(TAG, "queryProxyAndPort=" + proxy.toString());
        else
            DLog.i(TAG, "queryProxyAndPort=" + proxy);
    }
}
