/*
 * Generic response wrapper: error details, an id and a typed data payload.
 */
package com.drarivel.pomegranate.entity;

public class HttpResult<T> extends BaseEntity {

    public String error;
    public String fieldname;
    /**
     * Defaults to 0 when the response sets no errcode.
     */
    public int errcode = 0;
    public String id;
    public T data;
}
