/*
 * Saved state of a post being composed: type index, title, poster, place, dates, content blocks
 * and tags.
 */
package com.drarivel.pomegranate.entity;

import java.util.List;

public class PublishDraft extends BaseEntity {
    public int typeIndex;
    public String title;
    public String poster;
    public String addr;
    public String city;
    public long dateStart;
    public long dateEnd;
    /**
     * Ordered content blocks, each a PublishItem holding text or an image.
     */
    public List<PublishItem> data;
    public List<String> tags;
}
