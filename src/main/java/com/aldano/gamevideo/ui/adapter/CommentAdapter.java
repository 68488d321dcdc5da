/*
 * Binds Comment entries into RecyclerView rows: each row shows the author's avatar, nickname,
 * content, relative time and praise state, plus an inline list of replies built by inflating one
 * view per reply. BaseRecyclerAdapter holds the data list and passes each item to
 * onBindViewHolder, which casts it and hands it to bindComment. Tapping the praise label either
 * opens login or sends a praise or cancel request. On a 200 result the callback updates the same
 * Comment object and the tapped TextView, so a later rebind shows the new count.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Comment;
import com.aldano.gamevideo.server.entry.Comment;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * Items are cast to Comment when bound, so the list given to the constructor must hold only
 * Comment objects.
 */
public class CommentAdapter extends BaseRecyclerAdapter {

    /**
     * Used to load images, resolve strings and colors, and start LoginActivity; it is held for as
     * long as the adapter lives.
     */
    private Context context;

    public CommentAdapter(Context context, List<Comment> data) {
        super(data);
        this.context = context;
    }

    /**
     * The row is inflated with no parent, so the root's XML layout params are not applied.
     */
    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_comment, null);
        CommentViewHolder viewHolder = new CommentViewHolder(view);
        return viewHolder;
    }

    /**
     * Items arrive as Object; anything other than a Comment would throw ClassCastException in this
     * cast.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final Object data) {
        bindComment((CommentViewHolder) holder, position, (Comment) data);
    }

    /**
     * A null comment returns at once, so a recycled holder keeps showing whatever it held from its
     * previous binding.
     */
    public void bindComment(CommentViewHolder holder, int position, final Comment comment) {
        if (comment == null) {
            return;
        }
        ImageLoader.getInstance().loadImage(this.context, comment.getHeadpic(), R.drawable.ic_def_avatar_small, holder.avatarImage);
        holder.usernameText.setText(comment.getNickname());
        holder.contentText.setText(comment.getContent());
        // getCtime holds seconds. It is a long, so the millisecond
        // value cannot overflow, e.g. 1,500,000,000 s * 1000 = 1.5e12 ms, far above the int
        // maximum of 2,147,483,647.
        holder.timeText.setText(TimeUtil.formatCommentTime(this.context, comment.getCtime() * 1000));

        //点赞
        if (comment.isPraise()) {
            //已赞
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_praise_yes, 0, 0, 0);
        } else {
            //未赞
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_praise_no, 0, 0, 0);
        }
        //设置点赞数
        if (comment.getGoodNum() > 0) {
            // A positive count is shown as the number, e.g. 12 becomes "12"; zero or a negative
            // count falls back to the video_comment_praise label.
            holder.praiseText.setText("" + comment.getGoodNum());
        } else {
            holder.praiseText.setText(this.context.getString(R.string.video_comment_praise));
        }

        //点击事件
        holder.praiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is set on every bind and captures this comment, so a recycled row
                // always acts on the comment it currently shows.
                if (UserManager.getInstance().isLoggedIn()) {
                    //已登录
                    if (comment.isPraise()) {
                        //取消点赞
                        cancelPraiseComment(((TextView) v), comment);
                    } else {
                        //评论点赞
                        praiseComment(((TextView) v), comment);
                    }
                } else {
                    //未登录
                    LoginActivity.start(context);
                }
            }
        });


        //评论回复列表
        holder.replyLayout.removeAllViews();
        // The removeAllViews call above clears replies left in a recycled row; without it, replies
        // from an earlier comment would pile up. With replies, tempView is hidden; with a null or
        // empty list the reply layout is hidden and tempView is shown.
        if (comment.getCommentReplyList() != null && comment.getCommentReplyList().size() > 0) {
            int len = comment.getCommentReplyList().size();
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.tempView.setVisibility(View.GONE);
            for (int i = 0; i < len; i++) {
                View view = LayoutInflater.from(this.context).inflate(R.layout.cell_comment_reply, null);
                TextView replyText = (TextView) view.findViewById(R.id.tv_reply);
                Comment.CommentReplyListEntity replyComment = comment.getCommentReplyList().get(i);
                // content and nameLength are built together, and nameLength marks the end of the
                // highlighted prefix. When toUid equals the comment author's uid, the prefix is
                // only the replier's nickname, e.g. "Ann: hi" highlights 3 characters. Otherwise
                // it is "Ann 回复 Bob", 10 characters, followed by ": " and the reply text.
                String content = null;
                //高亮部分的长度
                int nameLength = 0;
                //判断是否为一层回复
                if (TextUtils.equals(comment.getUid(), replyComment.getToUid())) {
                    //一层回复
                    content = replyComment.getNickname();
                    nameLength = content.length();
                    content += ": " + replyComment.getContent();
                } else {
                    //多层回复
                    content = replyComment.getNickname();
                    content += " 回复 " + replyComment.getToNickname();
                    nameLength = content.length();
                    content += ": " + replyComment.getContent();
                }
                SpannableString spannableString = new SpannableString(content);
                // Colors the characters from 0 up to nameLength with black_50; the rest of the
                // line keeps the TextView's own color.
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.black_50)), 0, nameLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                replyText.setText(spannableString);

                // An explicit MATCH_PARENT width is needed because the reply view was inflated
                // with no parent, so its XML layout params were dropped.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.replyLayout.addView(view, layoutParams);
            }
            //是否显示更多
            if (comment.getReplyNum() > 2) {
                //显示查看更多
                View view = LayoutInflater.from(this.context).inflate(R.layout.cell_comment_reply_more, null);
                // The "more" row is added after the replies whenever replyNum exceeds 2, however
                // many replies the list holds, and its text is formatted with the full replyNum.
                holder.replyLayout.addView(view);
                ((TextView) view).setText(GameVideoApp.getFormattedString(R.string.video_comment_reply_more, comment.getReplyNum()));
            }
        } else {
            holder.replyLayout.setVisibility(View.GONE);
            //设置占位
            holder.tempView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends a praise request for this comment as the current user. Only resultCode 200 changes
     * anything: goodStatus becomes 1, goodNum grows by one (e.g. 4 to 5), and the tapped label
     * shows the new number with the filled icon. Any other code leaves both the comment and the
     * view as they were.
     */
    private void praiseComment(final TextView textView, final Comment comment) {
        API_Comment.ins().commentPraise("http", UserManager.getInstance().getUid(), String.valueOf(comment.getCommentId()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int resultCode, String errorMsg, int extra, boolean fromCache) {
                if (resultCode == 200) {
                    //点赞成功
                    comment.setGoodStatus(1);
                    comment.setGoodNum(comment.getGoodNum() + 1);
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_praise_yes, 0, 0, 0);
                    textView.setText("" + comment.getGoodNum());
                }
                return false;
            }
        });
    }

    /**
     * Counterpart of praiseComment. On 200 it sets goodStatus to 0, lowers goodNum by one and
     * swaps in the empty icon. The label then shows the new count while it is above zero; e.g. 1
     * drops to 0, and the video_comment_praise text is shown instead.
     */
    private void cancelPraiseComment(final TextView textView, final Comment comment) {
        API_Comment.ins().commentCancelPraise("http", UserManager.getInstance().getUid(), String.valueOf(comment.getCommentId()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int resultCode, String errorMsg, int extra, boolean fromCache) {
                if (resultCode == 200) {
                    //取消点赞成功
                    comment.setGoodStatus(0);
                    comment.setGoodNum(comment.getGoodNum() - 1);
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_praise_no, 0, 0, 0);
                    textView.setText("" + (comment.getGoodNum()-1));
                    if (comment.getGoodNum() > 0) {
                        textView.setText("" + comment.getGoodNum());
                    } else {
                        textView.setText(CommentAdapter.this.context.getString(R.string.video_comment_praise));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Looks up the child views once per inflated row, so each bind reuses these references instead
     * of searching the tree again.
     */
    static class CommentViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        View lineView;
        View tempView;
        RoundedImageView avatarImage;
        TextView usernameText;
        TextView timeText;
        TextView praiseText;
        TextView contentText;
        LinearLayout replyLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            lineView = itemView.findViewById(R.id.line_view);
            tempView = itemView.findViewById(R.id.temp_view);
            avatarImage = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);
            usernameText = (TextView) itemView.findViewById(R.id.tv_username);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            praiseText = (TextView) itemView.findViewById(R.id.tv_praise);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            replyLayout = (LinearLayout) itemView.findViewById(R.id.ll_reply);
        }
    }
}
