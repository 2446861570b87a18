package com.pelrerex.hrbrid.topic.bean.rsp;

/**
 * Response payload of device/downloadUpgradePacket: the firmware file.
 */
public class DownloadUpgradePacketRspData extends ResponseData {

    /**
     * The whole firmware file, held in memory as one array.
     */
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
