/*
 * Request payload with download settings: a source URL, a destination path with an int root path
 * type, an HTTP method, an id, a content type, headers and params. The two nested beans mirror the
 * header and param objects. Gson's @SerializedName maps the hyphenated header keys onto Java
 * fields. The getters and setters store and return values unchanged.
 */
package com.pelrerex.hrbrid.topic.bean.req;

import com.google.gson.annotations.SerializedName;

public class DownLoadFileReqData extends RequestData {

    /**
     * Only the int is stored here; nothing in this class gives meaning to its values, and the same
     * holds for rootPathType.
     */
    private int contentType;
    private String destinationPath;
    private HeaderBean header;
    private int id;
    private String method;
    private ParamBean param;
    private int rootPathType;
    private String sourceURL;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ParamBean getParam() {
        return param;
    }

    public void setParam(ParamBean param) {
        this.param = param;
    }

    public int getRootPathType() {
        return rootPathType;
    }

    public void setRootPathType(int rootPathType) {
        this.rootPathType = rootPathType;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public static class HeaderBean {
        /**
         * Accept-Language : zh-CN,en;q=0.8
         * Content-Type : application/json;charset=utf-8
         * Cookie :
         */

        @SerializedName("Accept-Language")
        private String AcceptLanguage;
        @SerializedName("Content-Type")
        private String ContentType;
        /**
         * Has no annotation, so under default Gson naming its key is the field name "Cookie", with
         * a capital C.
         */
        private String Cookie;

        public String getAcceptLanguage() {
            return AcceptLanguage;
        }

        public void setAcceptLanguage(String AcceptLanguage) {
            this.AcceptLanguage = AcceptLanguage;
        }

        public String getContentType() {
            return ContentType;
        }

        public void setContentType(String ContentType) {
            this.ContentType = ContentType;
        }

        public String getCookie() {
            return Cookie;
        }

        public void setCookie(String Cookie) {
            this.Cookie = Cookie;
        }
    }

    /**
     * Declares no fields, so Gson parses any object under "param" into an empty instance and drops
     * its contents; a field must be added here to keep a value.
     */
    public static class ParamBean {
    }
}
