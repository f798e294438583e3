/*
 * Carries one public, mutable id string, set once by the constructor.
 */
package com.drarivel.pomegranate.event;

public  class CollectArticleEvent {
    public String id;
    public CollectArticleEvent(String id) {
        this.id = id;
    }
}
