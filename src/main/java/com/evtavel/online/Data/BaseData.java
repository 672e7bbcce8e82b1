package com.evtavel.online.Data;

/**
 * Every backend reply: {"Status":200,"ErrorMessage":"…","Data":…}. Status 200 is success.
 */
public class BaseData {
    private int Status;
    private String ErrorMessage;

    public int getStatus() {
        return Status;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
