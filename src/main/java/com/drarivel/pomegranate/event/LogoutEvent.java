/*
 * Empty class; an instance carries no data beyond its type.
 */
package com.drarivel.pomegranate.event;

public class LogoutEvent {
}
