/*
 * Backend reply with a list of messages, each an ID, title, content and server-formatted creation
 * time. ShopMessageListAdapter shows all of these except the ID.
 */
package com.evtavel.online.Data;

import java.util.List;

public class BtShopMessageListData extends BaseData {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private String ID;
        private String Title;
        private String Content;
        private String CreateTimeStr;

        public String getID() {
            return ID;
        }

        public String getTitle() {
            return Title;
        }

        public String getContent() {
            return Content;
        }

        public String getCreateTimeStr() {
            return CreateTimeStr;
        }
    }
}
