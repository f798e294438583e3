/*
 * System message with a read flag and a timestamp shown as a formatted date.
 */
package com.drarivel.pomegranate.entity;

import android.text.format.DateFormat;

public class Message extends BaseEntity {
    public String title;
    public String img;
    public String content;
    public long date;
    public boolean read;

    public CharSequence getDate() {
        // Formats epoch milliseconds as year, month and day with Chinese unit characters.
        return DateFormat.format("yyyy年MM月dd日", date);
    }
}
