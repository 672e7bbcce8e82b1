/*
 * Backend reply whose Data field is one true-or-false value.
 */
package com.evtavel.online.Data;

public class BoolData extends BaseData {
    private boolean Data;

    public boolean getData() {
        return Data;
    }
}
