/*
 * Asks the "checkMissInfo" endpoint which fields are still missing for a given type. The reply
 * gives a title, the showBox flag and a list of fields, each keyed by k. Those keys, paired with
 * the user's values, form the JSON content that AddMissInfoApi sends back for the same type.
 */
package com.zalmero.app.http.api;

import com.hjq.http.config.IRequestApi;

import java.util.List;

// The info still missing for type (showBox 1 = ask for it)
public class CheckMissInfoApi implements IRequestApi {

    private String type;

    @Override
    public String getApi() {
        return "checkMissInfo";
    }

    public CheckMissInfoApi setType(String type) {
        this.type = type;
        return this;
    }

    public static class DataBean {

        private int showBox;
        private String title;
        private List<ItemBean> list;

        public int getShowBox() {
            return showBox;
        }

        public String getTitle() {
            return title;
        }

        public List<ItemBean> getList() {
            return list;
        }

        // A field to fill: k key, n label, v current value
        public static class ItemBean {

            private String k;
            private String n;
            private String v;

            public String getK() {
                return k;
            }

            public String getN() {
                return n;
            }

            public String getV() {
                return v;
            }
        }
    }
}
