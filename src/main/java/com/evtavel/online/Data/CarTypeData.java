/*
 * Read from a local asset rather than a backend reply, so it does not extend BaseData and has no
 * Status or ErrorMessage. Each option pairs a Status value with its display Text.
 */
package com.evtavel.online.Data;

import java.util.List;

/**
 * The asset typeSort.txt: the city options.
 */
public class CarTypeData {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private String Status;
        private String Text;

        public String getStatus() {
            return Status;
        }

        public String getText() {
            return Text;
        }
    }
}
