/*
 * Profile header that binds a User to the avatar, name, intro, follow and video counts, and a
 * follow button. setData stores the user that every later click and follow request acts on, so
 * taps do nothing until it has been called. The follow button requires login, then calls API_User
 * to follow or unfollow and restyles itself when the server answers. Taps on the video area are
 * passed to a host-supplied VideoClickListener.
 */
package com.aldano.gamevideo.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.MyFollowActivity;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.widget.roundimg.RoundedImageView;

import org.json.JSONObject;

public class PersonalView extends LinearLayout implements View.OnClickListener {

    private RoundedImageView avatarView;
    private TextView nameView,introView,followCountView,videoCountView;
    private LinearLayout followLayout,videoLayout;
    private Button followButton;
    private User user;
    private VideoClickListener videoClickListener;

    public PersonalView(Context context) {
        super(context);
    }

    public PersonalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_username);
        introView = (TextView) findViewById(R.id.tv_intro);
        followCountView = (TextView) findViewById(R.id.tv_follow_count);
        videoCountView = (TextView) findViewById(R.id.tv_video_count);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        videoLayout = (LinearLayout) findViewById(R.id.ll_video);
        followButton = (Button) findViewById(R.id.btn_follow);
        // All three clickable areas share this view's onClick, which dispatches on the view id.
        followButton.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_follow:
                // When the user is not logged in, the tap goes to login and the follow state is
                // left unchanged.
                if(!UserManager.getInstance().isLoggedIn()){
                    LoginActivity.start(getContext());
                    return;
                }
                // The current follow flag of the stored user decides whether this tap follows or
                // unfollows.
                if(user!=null) {
                    if (user.isFollow()) {
                        cancelFollowUser();
                    } else {
                        followUser();
                    }
                }
                break;
            case R.id.ll_follow:
                if(user!=null) {
                    // Opens the follow list of the displayed user, not of the signed-in one.
                    MyFollowActivity.start(getContext(),user.getUid());
                }
                break;
            case R.id.ll_video:
                // Video-area taps are delegated to the host and are ignored while no listener is
                // set.
                if(videoClickListener!=null){
                    videoClickListener.onVideoClick();
                }
                break;
        }
    }

    /**
     * Null data is ignored and the previously shown user is kept.
     */
    public void setData(User data){
        if (data != null) {
            this.user = data;
            ImageLoader.getInstance().loadImage(getContext(),data.getHeadpic(), R.drawable.ic_def_avatar,avatarView);
            nameView.setText(data.getNickname());
            if (!TextUtils.isEmpty(data.getDes())) {
                introView.setText(data.getDes());
            } else {
                // A placeholder intro is shown when the description is null or empty.
                introView.setText(GameVideoApp.getString(R.string.personal_intro_empty));
            }

            // Concatenating with an empty string turns the counts into text; an int passed
            // straight to setText would be read as a string resource id.
            followCountView.setText(""+data.getAttentionNum());
            videoCountView.setText(""+data.getVideoNum());

            // The follow button is hidden on the signed-in user's own profile. TextUtils.equals
            // also counts two null ids as equal, which hides the button too.
            if (TextUtils.equals(data.getUid(), UserManager.getInstance().getUid())) {
                followButton.setVisibility(GONE);
            }else{
                followButton.setVisibility(VISIBLE);
                //关注情况
                if (data.isFollow()) {
                    followButton.setText(getContext().getString(R.string.follow_ok));
                    followButton.setBackgroundResource(R.drawable.bg_btn_round_gray);
                    followButton.setTextColor(ContextCompat.getColor(getContext(),R.color.def_purple_color));
                } else {
                    followButton.setText(getContext().getString(R.string.personal_follow_add));
                    followButton.setBackgroundResource(R.drawable.bg_btn_round_purple);
                    followButton.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                }
            }
        }
    }

    public void setOnVideoClickListener(VideoClickListener listener){
        this.videoClickListener = listener;
    }



    /**
     * 关注用户
     */
    private void followUser() {
        if(user!=null){
            API_User.ins().followUser("http", UserManager.getInstance().getUid(), user.getUid(), new JsonResponseCallback() {
                @Override public boolean onJsonResponse(JSONObject jsonObject, int code, String msg, int extra, boolean isCache) {
                    if (code == 200) {
                        // Only code 200 counts as success. It sets the stored user's focus status
                        // to 1, broadcasts EVENT_FOLLOW_CHANGED so other screens can refresh, and
                        // switches the button to the followed style. Any other code shows the
                        // server message and leaves the state as it was.
                        user.setFocusStatus(1);
                        EventManager.ins().sendEvent(EventCodes.EVENT_FOLLOW_CHANGED, 0, 0, null);
                        followButton.setText(getContext().getString(R.string.follow_ok));
                        followButton.setBackgroundResource(R.drawable.bg_btn_round_gray);
                        followButton.setTextColor(ContextCompat.getColor(getContext(),R.color.def_purple_color));
                    }else{
                        ToastUtil.showToast(msg);
                    }
                    return false;
                }
            });
        }
    }

    private void cancelFollowUser() {
        if(user!=null){
            API_User.ins().cancelFollow("http", UserManager.getInstance().getUid(), user.getUid(), new JsonResponseCallback() {
                @Override public boolean onJsonResponse(JSONObject jsonObject, int code, String msg, int extra, boolean isCache) {
                    if (code == 200) {
                        // Mirror of followUser: on 200 the focus status is set to 0, the change is
                        // broadcast and the button returns to the add-follow style.
                        user.setFocusStatus(0);
                        EventManager.ins().sendEvent(EventCodes.EVENT_FOLLOW_CHANGED, 0, 0, null);
                        followButton.setText(getContext().getString(R.string.personal_follow_add));
                        followButton.setBackgroundResource(R.drawable.bg_btn_round_purple);
                        followButton.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    }else{
                        ToastUtil.showToast(msg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 视频点击回调
     */
    public interface VideoClickListener{
        void onVideoClick();
    }

}
