/*
 * Article data as plain public fields, with update_date serving as its timestamp.
 */
package com.drarivel.pomegranate.entity;

import java.util.List;

public class Article extends BaseEntity {
    public String id;
    public String author;
    public String title;
    public List<String> imgs;
    public String poster;
    public String text;
    public String content;
    public long update_date;
    public String category;
    public int recommendation;
    public List<String> fav_user;
    public String status;
    public int share_count;

    /**
     * Overrides BaseEntity's date hook so callers that work with longDate use the article's update
     * time.
     */
    @Override
    public long longDate() {
        return update_date;
    }
}
