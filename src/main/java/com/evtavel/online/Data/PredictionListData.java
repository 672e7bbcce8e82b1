/*
 * Backend reply listing forecasts for PredictionListAdapter. Each entry has the ID passed on to
 * PredictionEditActivity, the stock code and name, IsUp, the forecast day and Result, all strings
 * shown as received.
 */
package com.evtavel.online.Data;

import java.util.List;

public class PredictionListData extends BaseData {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private String ID;
        private String StockCode;
        private String StockName;
        private String IsUp;
        private String ForecastDayStr;
        private String Result;

        public String getID() {
            return ID;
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

        public String getResult() {
            return Result;
        }
    }
}
