/*
 * Backend reply with a list of entries. Each entry joins shop fields with the owner's UserID and
 * UserName and a message's Title, Content and CreateTimeStr. ShopListAdapter shows the shop
 * fields, and ShopMessageListFragmentAdapter also shows the message ones.
 */
package com.evtavel.online.Data;

import java.util.List;

public class BtShopListData extends BaseData {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private String ShopID;
        private String UserID;
        private String UserName;
        private String ShopName;
        private String City;
        private String Title;
        private String Content;
        private String CreateTimeStr;

        public String getUserID() {
            return UserID;
        }

        public String getUserName() {
            return UserName;
        }

        public String getShopName() {
            return ShopName;
        }

        public String getCity() {
            return City;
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
