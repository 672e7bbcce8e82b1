/*
 * Backend reply carrying a single shop as Data: its ID, the owner's UserID, shop name, city,
 * phone, address and remark, all as strings. The fields carry the same capitalised names as the
 * reply's JSON keys.
 */
package com.evtavel.online.Data;

public class BtShopData extends BaseData {
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private String ID;
        private String UserID;
        private String ShopName;
        private String City;
        private String Telephone;
        private String Address;
        private String Remark;

        public String getID() {
            return ID;
        }

        public String getUserID() {
            return UserID;
        }

        public String getShopName() {
            return ShopName;
        }

        public String getCity() {
            return City;
        }

        public String getTelephone() {
            return Telephone;
        }

        public String getAddress() {
            return Address;
        }

        public String getRemark() {
            return Remark;
        }
    }
}
