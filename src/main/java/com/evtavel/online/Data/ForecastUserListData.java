/*
 * Backend reply with the ranking list. Each entry holds the user's ID and name plus ForecastCount
 * and AccuracyRate as strings, which ForecastReportListAdapter shows directly as text.
 */
package com.evtavel.online.Data;

import java.util.List;

public class ForecastUserListData extends BaseData {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private String UserID;
        private String UserName;
        private String ForecastCount;
        private String AccuracyRate;

        public String getUserID() {
            return UserID;
        }

        public String getUserName() {
            return UserName;
        }

        public String getForecastCount() {
            return ForecastCount;
        }

        public String getAccuracyRate() {
            return AccuracyRate;
        }
    }
}
