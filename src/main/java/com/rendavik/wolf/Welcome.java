/*
 * Serializable wrapper around one data object that holds three URLs. It can travel whole as an
 * Intent extra; only getters are given, so the fields are filled by deserialisation.
 */
package com.rendavik.wolf;

import java.io.Serializable;

/**
 * SpecialActivity 的启动参数（extra "data"）：底部各栏目打开的网址。
 */
public class Welcome implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Also Serializable, because serialising Welcome writes its data field too.
     */
    public static class DataBean implements Serializable {
        private String home_url;    // 首页
        private String service_url; // 客服，可能带 "&amp;"
        private String kc_url;

        public String getHome_url() {
            return home_url;
        }

        public String getService_url() {
            return service_url;
        }

        public String getKc_url() {
            return kc_url;
        }
    }
}
