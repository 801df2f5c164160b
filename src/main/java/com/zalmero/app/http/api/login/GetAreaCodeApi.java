/*
 * Fetches area codes from "login/getAreaCode" as groups, where each CodesBean has a group name t
 * and its entries in l. Each entry carries display text, a label, the code value and a choose
 * flag, so one reply can both fill a picker and preselect a code.
 */
package com.zalmero.app.http.api.login;

import com.hjq.http.config.IRequestApi;

import java.util.List;

// Phone area codes, in groups ("common" = the short list)
public class GetAreaCodeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "login/getAreaCode";
    }

    public static class DataBean {

        private List<CodesBean> codes;

        public List<CodesBean> getCodes() {
            return codes;
        }

        public static class CodesBean {

            private String t;
            private List<LBean> l;

            public String getT() {
                return t;
            }

            public List<LBean> getL() {
                return l;
            }

            // name1: list text; name: label; value: the code ("" = switch to the full list); choose 1 = default
            public static class LBean {

                private String name1;
                private String name;
                private String value;
                private int choose;

                public String getName1() {
                    return name1;
                }

                public String getName() {
                    return name;
                }

                /**
                 * The value is kept as a string, so a code keeps its exact text and is never
                 * converted to a number.
                 */
                public String getValue() {
                    return value;
                }

                public int getChoose() {
                    return choose;
                }
            }
        }
    }
}
