/*
 * Pairs a raceId string with an isCollect flag, both set by the single constructor.
 */
package com.drarivel.pomegranate.event;

public class CollectEvent {
    public String raceId;
    public boolean isCollect;

    public CollectEvent(String raceId, boolean isCollect) {
        this.raceId = raceId;
        this.isCollect = isCollect;
    }
}
