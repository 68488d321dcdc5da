/*
 * Binds a list of User entries to fixed-size rows that show a nickname, an optional description,
 * an avatar and a follow toggle, and sends follow or unfollow requests from those rows. bindItem
 * styles the button from user.isFollow(). A tap on the button or on the layout around it opens
 * login when no one is logged in; otherwise it calls unfollowUser or followUser, depending on the
 * state at tap time. On code 200, those methods change the User's focus status and restyle the
 * same button in place, so the model and the button stay in step without rebinding the row.
 */
package com.aldano.gamevideo.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * @des 关注用户列表Adapter
 */

public class FollowUserAdapter extends BaseRecyclerAdapter {
    /**
     * Used for strings, colors, image loading and launching the login screen.
     */
    private Context context;
    /**
     * Full screen width, set once in the constructor and applied to every row.
     */
    private int itemWidth;
    /**
     * A height of 75 dp converted to pixels by PhoneUtil.dipToPixel. All rows share this height.
     */
    private int itemHeight;
    /**
     * Read only after a successful unfollow, where it decides whether the logged-in user's info is
     * refreshed. A successful follow never triggers the refresh.
     */
    private boolean refreshOnChange = false;

    public FollowUserAdapter(Context context, List<User> list, boolean refreshOnChange) {
        super(list);
        this.context = context;
        this.refreshOnChange = refreshOnChange;
        itemWidth = GameVideoApp.getScreenWidth();
        itemHeight = PhoneUtil.dipToPixel(75, context);
    }

    @Override
    public FollowUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout's own layout params, which is why bindItem
        // sets explicit RecyclerView.LayoutParams on every bind.
        FollowUserViewHolder viewHolder = new FollowUserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_my_follow, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, Object data) {
        // These casts assume the holder came from onCreateViewHolder above and that the list holds
        // User objects.
        FollowUserViewHolder viewHolder = (FollowUserViewHolder) holder;
        User item = (User) data;
        bindItem(viewHolder, position, item);
    }

    /**
     * If user is null, all binding is skipped and the holder keeps whatever it showed before.
     */
    public void bindItem(final FollowUserViewHolder viewHolder, final int position, final User user) {
        if (user != null) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, itemHeight);
            viewHolder.itemView.setLayoutParams(params);
            viewHolder.nameText.setText(user.getNickname());
            // Both branches set the visibility because holders are reused: a row hidden for an
            // empty description must be shown again for the next user that has one.
            if (TextUtils.isEmpty(user.getDes())) {
                viewHolder.introText.setVisibility(View.GONE);
            } else {
                viewHolder.introText.setVisibility(View.VISIBLE);
                viewHolder.introText.setText(user.getDes());
            }
            ImageLoader.getInstance().display(context, user.getHeadpic(), R.drawable.ic_def_avatar_small, viewHolder.avatar);
            // These two styles are repeated in the success branches of followUser and
            // unfollowUser. Changing the look here means changing it there as well.
            if (user.isFollow()) {
                viewHolder.followButton.setText(context.getString(R.string.follow_ok));
                viewHolder.followButton.setBackgroundResource(R.drawable.bg_btn_round_gray);
                viewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.def_purple_color));
            } else {
                viewHolder.followButton.setText(context.getString(R.string.personal_follow_add));
                viewHolder.followButton.setBackgroundResource(R.drawable.bg_btn_round_purple);
                viewHolder.followButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            // The listener is rebuilt on each bind so it captures this row's user. isFollow() is
            // read at tap time, so a toggle that already succeeded on this row is taken into
            // account.
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        LoginActivity.start(context);
                    } else {
                        if (user.isFollow()) {
                            unfollowUser(user, (Button) v);
                        } else {
                            followUser(user, (Button) v);
                        }
                    }
                }
            });
            // Tapping the wider follow area does the same as tapping the button. It passes the
            // holder's button because v here is the layout, not the Button that must be restyled.
            viewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        LoginActivity.start(context);
                    } else {
                        if (user.isFollow()) {
                            unfollowUser(user, viewHolder.followButton);
                        } else {
                            followUser(user, viewHolder.followButton);
                        }
                    }
                }
            });

        }
    }

    /**
     * 取消关注
     */
    private void unfollowUser(final User user, final Button btn) {
        // Sends the current uid and the target uid to cancelFollow. The callback changes the same
        // User object and the Button it was given, not the row's current data.
        API_User.ins().cancelFollow("http", UserManager.getInstance().getUid(), user.getUid(), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonData, int errCode, String errMsg, int tag, boolean isCache) {
                // Only 200 counts as success. Any other code shows the server's errMsg as a toast
                // and leaves both the model and the button unchanged.
                if (errCode == 200) {
                    user.setFocusStatus(0);
                    btn.setText(context.getString(R.string.personal_follow_add));
                    btn.setBackgroundResource(R.drawable.bg_btn_round_purple);
                    btn.setTextColor(ContextCompat.getColor(context, R.color.white));
                    // A successful unfollow asks UserManager to reload the logged-in user's info
                    // when the adapter was built with refreshOnChange.
                    if (refreshOnChange) {
                        UserManager.getInstance().refreshUserInfo();
                    }
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    /**
     * 关注
     */
    private void followUser(final User user, final Button btn) {
        // Mirrors unfollowUser but sets focus status 1 and applies the followed style. Unlike
        // unfollowUser, it never refreshes user info.
        API_User.ins().followUser("http", UserManager.getInstance().getUid(), user.getUid(), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonData, int errCode, String errMsg, int tag, boolean isCache) {
                if (errCode == 200) {
                    user.setFocusStatus(1);
                    btn.setText(context.getString(R.string.follow_ok));
                    btn.setBackgroundResource(R.drawable.bg_btn_round_gray);
                    btn.setTextColor(ContextCompat.getColor(context, R.color.def_purple_color));
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does no further lookups.
     */
    public class FollowUserViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RoundedImageView avatar;
        RelativeLayout followLayout;
        Button followButton;
        TextView nameText;
        TextView introText;

        public FollowUserViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);
            followLayout = (RelativeLayout) itemView.findViewById(R.id.rl_follow);
            followButton = (Button) itemView.findViewById(R.id.btn_follow);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            introText = (TextView) itemView.findViewById(R.id.tv_intro);
        }
    }
}
