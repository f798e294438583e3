/*
 * Bundles a Comment with a praise flag; constructors without the flag leave praise false, and the
 * no-arg one leaves comment null too.
 */
package com.drarivel.pomegranate.event;

import com.drarivel.pomegranate.entity.Comment;

public class CommentEvent {
    //是否点赞
    public boolean praise;
    //评论
    public Comment comment;

    public CommentEvent() {
    }

    public CommentEvent(Comment comment) {
        this.comment = comment;
    }

    public CommentEvent(Comment comment, boolean praise) {
        this.comment = comment;
        this.praise = praise;
    }
}
