package com.garletix.sytt.utils;

/**
 * The game server's reply to getGameUrl, as Gson reads it.
 */
public class AdressBean {

    private int code;

    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private String url;

        private String version;

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }
    }
}
