/*
 * Carries a single title string, public and mutable, set by the constructor.
 */
package com.drarivel.pomegranate.event;

public class RegisterTitleChangeEvent {

    public String title;


    public RegisterTitleChangeEvent(String title) {
        this.title=title;
    }
}
