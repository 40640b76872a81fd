/*
 * Mutable event about a comment change: a comm id, a type code, a comment id and a list of Comment
 * beans. setCommentList stores the list reference as passed and does not copy it.
 */
package com.belrerio.mema.eventbus;

import com.belrerio.mema.network.bean.Comment;
import java.util.List;

/**
 * 评论变化，type 1 为删除评论
 */
public class CommentEvent {
    private int commId;
    private int type;
    private int commentId;
    private List<Comment> commentList;

    public void setCommId(int commId) {
        this.commId = commId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }
}
