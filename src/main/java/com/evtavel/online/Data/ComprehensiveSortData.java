/*
 * Read from an asset like CarTypeData, so it lacks BaseData's fields. Each option's Order is the
 * value ComprehensiveAdapter puts into SearchConditionData.
 */
package com.evtavel.online.Data;

import java.util.List;

/**
 * The asset comprehensiveSort.txt: the sort options.
 */
public class ComprehensiveSortData {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private String Text;
        private String Order;

        public String getText() {
            return Text;
        }

        public String getOrder() {
            return Order;
        }
    }
}
