/*
 * Extracts one field from a BLE advertising record and checks device names against an allowed
 * character set.
 */
package com.pelrerex.hrbrid.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleDeviceNameUtil {

    /**
     * @return device name, maybe null
     */
    public static String getBleDeviceName(int type, byte[] scanRecord) {
        byte[] name = null;
        // Walks length-type-data structures. For {0x05, 0x09, 'A', 'B', 'C', 'D'} with type 9, len
        // is 5, so the 4 data bytes give "ABCD". A structure that doesn't match advances i by len
        // + 1.
        for (int i = 0; i < scanRecord.length; ) {
            int len = scanRecord[i] & 0xff;
            int tp = scanRecord[i + 1] & 0xff;

            // Stops at a zero length, or at a structure that would end past byte 31; if no match
            // came first, null is returned.
            if ((i + len + 1 > 31) || len == 0) {
                break;
            }

            if (type == tp) {
                name = new byte[len - 1];
                for (int j = 0; j < len - 1; j++) {
                    name[j] = scanRecord[i + 2 + j];
                }

                break;
            } else {
                i += (len + 1);
            }
        }

        if (name != null) {
            return new String(name);
        }

        return null;
    }

    public static boolean checkDeviceName(String deviceName) {
        if(TextUtils.isEmpty(deviceName)) {
            return false;
        }
        // Accepts only ASCII letters, digits and hyphens: "Dev-01" passes, "Dev 01" does not.
        String regex = "[a-zA-Z0-9-]+";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(deviceName);
        return m.matches();
    }
}
