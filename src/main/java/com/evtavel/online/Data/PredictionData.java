/*
 * Backend reply holding one forecast: its author, the stock code and name, IsUp as a string, the
 * forecast day and a remark. Unlike a PredictionListData entry, it carries the author and the
 * remark but no Result.
 */
package com.evtavel.online.Data;

public class PredictionData extends BaseData {
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private String ID;
        private String UserID;
        private String UserName;
        private String StockCode;
        private String StockName;
        private String IsUp;
        private String ForecastDayStr;
        private String Remark;

        public String getID() {
            return ID;
        }

        public String getUserID() {
            return UserID;
        }

        public String getUserName() {
            return UserName;
        }

        public String getStockCode() {
            return StockCode;
        }

        public String getStockName() {
            return StockName;
        }

        public String getIsUp() {
            return IsUp;
        }

        public String getForecastDayStr() {
            return ForecastDayStr;
        }

        public String getRemark() {
            return Remark;
        }
    }
}
