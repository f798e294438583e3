/*
 * One content block of a post, either text or an image, with its view type fixed at construction
 * for a multi-type adapter.
 */
package com.drarivel.pomegranate.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PublishItem implements MultiItemEntity {
    public static final int TEXT = 1;
    public static final int IMG = 2;
    /**
     * Meant to be TEXT or IMG. The constructor stores any int without checking.
     */
    private int itemType;
    public String img;
    public String content;

    public PublishItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

}
