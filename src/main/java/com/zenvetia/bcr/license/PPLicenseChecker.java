package com.zenvetia.bcr.license;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Device identifier for purchases when there is no Google account (AccountUtil.getBuyAccount,
 * AppPreferenceManager.getIAPAccount). It checks no licence.
 */
public class PPLicenseChecker {

    private static final String UNKNOWN_MAC_ADDRESS = "02:00:00:00:00:00";

    /** The Wi-Fi MAC address ("02:00:00:00:00:00" where Android hides it), never null. */
    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String address = info == null ? null : info.getMacAddress();
            return address != null && address.length() > 0 ? address : UNKNOWN_MAC_ADDRESS;
        } catch (RuntimeException e) {
            return UNKNOWN_MAC_ADDRESS;
        }
    }
}
