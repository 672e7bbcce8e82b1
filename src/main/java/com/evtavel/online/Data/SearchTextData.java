package com.evtavel.online.Data;

/**
 * The labels of the chosen sort order and city.
 */
public class SearchTextData {
    private String OrderText;
    private String TypeText;

    public void setOrderText(String orderText) {
        this.OrderText = orderText;
    }

    public void setTypeText(String typeText) {
        this.TypeText = typeText;
    }
}
