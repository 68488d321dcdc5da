/*
 * Builds the line of text shown for each reply under a comment: the replier's nickname, sometimes
 * followed by the target's nickname, then a colon and the reply content, with only the name part
 * tinted. RecyclerView binding goes through onBindViewHolder, which casts the item and hands it to
 * bindReply. The ownerUid given to setOwnerUid decides whether the target nickname is shown, so it
 * has to be set before rows bind to take effect.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Comment;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;

import java.util.List;

public class CommentReplyAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Null until setOwnerUid is called; TextUtils.equals treats two nulls as equal, so while it is
     * null only a reply whose toUid is also null counts as aimed at the owner.
     */
    private String ownerUid;

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Object item) {
        bindReply((CommentReplyViewHolder) holder, position, (Comment.CommentReplyListEntity) item);
    }

    public CommentReplyAdapter(Context context, List<Comment.CommentReplyListEntity> items) {
        super(items);
        this.context = context;
    }

    @Override
    public CommentReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_comment_reply, null);
        CommentReplyViewHolder holder = new CommentReplyViewHolder(view);
        return holder;
    }

    public void bindReply(CommentReplyViewHolder holder, int position, Comment.CommentReplyListEntity reply) {
        // A null item leaves the holder showing whatever text an earlier bind put in it.
        if (reply == null) return;
        String replyStr;
        // Example: uid A, toUid B, owner C gives "nickA 回复 nickB"; with toUid equal to A or to C
        // only "nickA" is shown.
        if (!TextUtils.equals(reply.getUid(), reply.getToUid()) &&
                !TextUtils.equals(reply.getToUid(), ownerUid)) {     //回复自己或回复评论作者时只显示昵称
            replyStr = reply.getNickname()+" 回复 "+reply.getToNickname();
        } else {
            replyStr = reply.getNickname();
        }
        String replyFullStr = replyStr+": "+reply.getContent();
        SpannableString spannableString = new SpannableString(replyFullStr);
        // The span runs from 0 to the end of the name part, so the ": content" tail keeps the
        // TextView's own colour; inclusive-exclusive means text inserted at the start takes the
        // tint and text at the boundary does not.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black_50)), 0, replyStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.replyText.setText(spannableString);
    }

    public void setOwnerUid(String uid) {
        ownerUid = uid;
    }

    static class CommentReplyViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        TextView replyText;

        public CommentReplyViewHolder(View view) {
            super(view);
            replyText = (TextView) view.findViewById(R.id.tv_reply);
        }
    }
}
