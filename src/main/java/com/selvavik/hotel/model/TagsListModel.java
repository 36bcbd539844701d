/*
 * Holds a user's tags and a result list of tags. Each Tags entry extends TagU's kind and name with
 * a card id.
 */
package com.selvavik.hotel.model;

import java.util.List;

/**
 * 用户所关联的tags
 */
public class TagsListModel extends BaseModel {
    private List<TagU> usertags;

    public List<TagU> getUsertags() {
        return usertags;
    }

    public void setUsertags(List<TagU> usertags) {
        this.usertags = usertags;
    }

    private List<Tags> result;

    public List<Tags> getResult() {
        return result;
    }

    public void setResult(List<Tags> result) {
        this.result = result;
    }

    /**
     * Adds card_id to the kind and name inherited from TagU.
     */
    public static class Tags extends TagU {
        public String card_id;
    }

    public static class TagU implements InnModel {
        public String kind;
        public String name;
    }
}
