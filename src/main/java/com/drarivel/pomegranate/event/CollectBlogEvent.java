/*
 * Pairs an id string with an isCollect flag; the no-arg constructor leaves them null and false.
 */
package com.drarivel.pomegranate.event;

public class CollectBlogEvent {
    public String id;
    public boolean isCollect;

    public CollectBlogEvent() {
    }

    public CollectBlogEvent(String id, boolean isCollect) {
        this.id = id;
        this.isCollect = isCollect;
    }
}
