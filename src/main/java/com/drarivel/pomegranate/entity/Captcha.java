/*
 * Holds the temporary id returned for an image captcha.
 */
package com.drarivel.pomegranate.entity;

/**
 * 图片验证码
 */
public class Captcha extends BaseEntity {

    public String tmpid;
}
