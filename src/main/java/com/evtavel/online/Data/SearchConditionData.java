package com.evtavel.online.Data;

/**
 * The filters of the shop message list: sort order, city type and keyword.
 */
public class SearchConditionData {
    private String Order;
    private String Type;
    private String Word;

    public String getOrder() {
        return Order;
    }

    public void setOrder(String order) {
        this.Order = order;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public void setWord(String word) {
        this.Word = word;
    }
}
