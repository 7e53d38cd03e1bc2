/*
 * Stand-in for the maker's native store library (com.zenvetia.supermarket), which can't be had:
 * the order field keys, the store's order URL (the system property "supermarket.server.url" points
 * it elsewhere, e.g. at loopback) and the URL encoding of an order, done here as a form field
 * "data=" holding the URL-safe Base64 of the bytes, without padding.
 */
package com.zenvetia.supermarket;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class JNISDK_SUPERMARKET {
    public static final String PP_INFO_CMD = "cmd";
    public static final String PP_CMD_order = "order";
    public static final String PP_INFO_ProductName = "product";
    public static final String PP_INFO_Price = "price";
    public static final String PP_INFO_BuyCount = "count";
    public static final String PP_INFO_UserName = "name";
    public static final String PP_INFO_UserMobile = "mobile";
    public static final String PP_INFO_Need_UN = "need_un";
    public static final String PP_INFO_UN = "un";
    public static final String PP_INFO_UN_Title = "un_title";
    public static final String PP_INFO_StoreNo = "store";
    public static final String PP_INFO_Info = "info";
    public static final String PP_INFO_UserMemo = "memo";

    /** The order URL; it already carries a query string, callers append "&..." parameters. */
    public static final String SERVER_URL_EZ =
            System.getProperty("supermarket.server.url", "https://store.example/order?ez=1");

    /** Encodes the first len bytes of in into out (at most 10 + 2 * len bytes); returns the count written, 0 if none. */
    public static int UrlEasyEncodeEx_Bin(byte[] in, int len, byte[] out) {
        if (in == null || out == null || len <= 0 || len > in.length) {
            return 0;
        }
        byte[] data = ("data=" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(Arrays.copyOf(in, len))).getBytes(StandardCharsets.US_ASCII);
        if (data.length > out.length) {
            return 0;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        return data.length;
    }
}
