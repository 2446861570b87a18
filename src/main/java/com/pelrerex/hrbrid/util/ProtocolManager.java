/*
 * Maps a protocol type byte to its device manager: 0 gives the heart-breath manager singleton, and
 * any other value gives null.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;

import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.interfs.IDeviceManager;

public class ProtocolManager {

    public static IDeviceManager getDeviceManager(Context context, byte protocolType) {
        IDeviceManager manager = null;
        switch (protocolType) {
            case 0:
                manager =  HeartBreathDeviceManager.getInstance(context);
                break;
        }

        return manager;
    }
}
