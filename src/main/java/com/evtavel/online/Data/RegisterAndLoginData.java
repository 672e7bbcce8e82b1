/*
 * Backend reply holding one user account: ID, name, phone, the IsVIP and IsAllowMsg flags, notice
 * time, end time, monthly fee and creation time. The flags are strings, not booleans, so any check
 * on them compares text. EndTime lacks the Str suffix of the other two times but is also a String.
 */
package com.evtavel.online.Data;

public class RegisterAndLoginData extends BaseData {
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private String ID;
        private String UserName;
        private String Telephone;
        private String IsVIP;
        private String IsAllowMsg;
        private String NoticeTimeStr;
        private String EndTime;
        private String MonthFee;
        private String CreateTimeStr;

        public String getID() {
            return ID;
        }

        public String getUserName() {
            return UserName;
        }

        public String getTelephone() {
            return Telephone;
        }

        public String getIsVIP() {
            return IsVIP;
        }

        public String getIsAllowMsg() {
            return IsAllowMsg;
        }

        public String getNoticeTimeStr() {
            return NoticeTimeStr;
        }

        public String getEndTime() {
            return EndTime;
        }

        public String getMonthFee() {
            return MonthFee;
        }

        public String getCreateTimeStr() {
            return CreateTimeStr;
        }
    }
}
