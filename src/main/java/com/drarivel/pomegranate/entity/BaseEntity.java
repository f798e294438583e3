package com.drarivel.pomegranate.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 实体基类：可序列化（放入 Intent/Bundle）。
 */
public class BaseEntity implements Serializable {

    /**
     * The time an entity is ordered by (CollectActivity); 0 for entities without one.
     */
    public long longDate() {
        return 0;
    }

    /**
     * The entity as JSON, for logs.
     */
    @Override
    public String toString() {
        try {
            return new Gson().toJson(this);
        } catch (Exception e) {
            return super.toString();
        }
    }
}
