/*
 * Backend reply whose Data holds one value, the current month's income, kept as a string.
 */
package com.evtavel.online.Data;

public class MyIncomeData extends BaseData {
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private String CurrMonthIncome;

        public String getCurrMonthIncome() {
            return CurrMonthIncome;
        }
    }
}
