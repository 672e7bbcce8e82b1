/*
 * Response whose Data payload is a single string, read through getData.
 */
package com.evtavel.online.Data;

public class StringData extends BaseData {
    private String Data;

    public String getData() {
        return Data;
    }
}
