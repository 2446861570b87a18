/*
 * Contract for a BLE topic that can connect and handle raw bytes from the device.
 */
package com.pelrerex.h5framework.interfs;

public interface ITopicBle {
    void connect();

    void handleBleData(byte[] bleData);
}
