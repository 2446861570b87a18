package com.pelrerex.h5framework.interfs;

/**
 * H5与APP数据互传
 */
public interface IJsCallback {
    /**
     * H5发送指令到ble硬件，并返回对应的数据
     * @param jsonData 相关数据
     */
    void dataReceived(String jsonData);

    /**
     * h5请求安卓返回到主页面
     */
    void back2sleepHelper();

    /**
     * 原生发送指令到ble硬件
     * @param jsonData 相关数据
     */
    void receiveDataFromJS(String jsonData);
}
