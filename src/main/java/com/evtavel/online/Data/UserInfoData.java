/*
 * Response whose Data holds a nested bean exposing AccuracyRateAllDay as a string, read through
 * getData.
 */
package com.evtavel.online.Data;

public class UserInfoData extends BaseData {
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private String AccuracyRateAllDay;

        public String getAccuracyRateAllDay() {
            return AccuracyRateAllDay;
        }
    }
}
