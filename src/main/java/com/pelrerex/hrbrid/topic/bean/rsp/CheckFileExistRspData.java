/*
 * Carries the result of a file-existence check as an array of DataBean entries. Each entry gives
 * an id, a root path type code, a file path and an int exist flag. No value is checked or
 * converted: every setter stores exactly what it receives.
 */
package com.pelrerex.hrbrid.topic.bean.rsp;

public class CheckFileExistRspData extends ResponseData {

    private DataBean[] data;

    public void setData(DataBean[] data) {
        this.data = data;
    }

    public DataBean[] getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private int rootPathType;
        private String filePath;
        private int exist;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRootPathType() {
            return rootPathType;
        }

        public void setRootPathType(int rootPathType) {
            this.rootPathType = rootPathType;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getExist() {
            return exist;
        }

        public void setExist(int exist) {
            this.exist = exist;
        }

    }
}
