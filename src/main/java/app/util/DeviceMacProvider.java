/*
 * Finds the wlan0 interface and formats its hardware address as colon-separated uppercase hex, so
 * bytes 0x0A and 0x1B give "0A:1B".
 */
package app.util;

import java.net.NetworkInterface;
import java.util.Collections;

/** The Wi-Fi MAC address, "02:00:00:00:00:00" when the device does not give it. */
class DeviceMacProvider {

    static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] mac = nif.getHardwareAddress();
                // When wlan0 has no address, the search stops and the fallback address is
                // returned.
                if (mac == null) break;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure while listing interfaces also ends in the fallback.
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
