/*
 * Shows the profile tab: the signed-in user's avatar, name, intro and follow and video counts, a
 * sideways strip of watched videos, and rows that open other screens. onCreateView inflates and
 * wires the view once and keeps it in rootView for reuse. onActivityCreated fills it from
 * UserManager and the history DAO. The shared eventListener redraws the same views later when
 * login, logout, profile or history events arrive. Listeners added on first view creation are
 * removed only in onDestroy, and clicks on every row except settings send a signed-out user to
 * login instead.
 */
package com.aldano.gamevideo.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.db.dao.DaoFactory;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.adapter.HistoryUserVideoAdapter;
import com.aldano.gamevideo.ui.activity.FeedbackActivity;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.activity.MyCollectionActivity;
import com.aldano.gamevideo.ui.activity.MyFollowActivity;
import com.aldano.gamevideo.ui.activity.MyVideoActivity;
import com.aldano.gamevideo.ui.activity.SetupActivity;
import com.aldano.gamevideo.ui.activity.UserInfoEditActivity;
import com.aldano.gamevideo.ui.activity.VideoHistoryActivity;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.PhoneUtil;
import com.aldano.library.util.SystemBarHelper;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.List;

public class HomeUserFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "HomeUserFragment";
    /**
     * Inflated once and returned on every later onCreateView call; onDestroyView detaches it from
     * its parent so it can be added again.
     */
    private View rootView;
    //标题
    private RelativeLayout titleLayout;
    //可滑动布局
    private NestedScrollView scrollView;
    //用户信息
    private RelativeLayout userLayout;
    private RoundedImageView avatarView;
    private TextView usernameView;
    private TextView introView;
    //关注,视频
    private TextView followCountView;
    private TextView videoCountView;
    private LinearLayout followLayout;
    private LinearLayout videoLayout;
    //历史
    private LinearLayout historyLayout;
    private WrapRecyclerView historyList;
    private HistoryUserVideoAdapter videoAdapter;
    /**
     * Read from the DAO in onActivityCreated and on EVENT_HISTORY_CHANGED; each read replaces the
     * list and is handed to a new adapter.
     */
    private List<Video> videos;
    //收藏,设置
    private RelativeLayout collectionLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout setupLayout;
    private int scrollY = 0;
    /**
     * Pixel distance over which the title bar fades from transparent to opaque, set from 100dp in
     * onCreateView.
     */
    private int scrollThreshold;
    private boolean statusBarDark = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up, listeners attached and events registered only on first creation;
        // later calls skip all of this and return the same view with its state intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_user, container, false);
            //标题
            titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
            scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
            //用户信息
            userLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user);
            avatarView = (RoundedImageView) rootView.findViewById(R.id.iv_avatar);
            usernameView = (TextView) rootView.findViewById(R.id.tv_username);
            introView = (TextView) rootView.findViewById(R.id.tv_intro);
            //关注和视频
            followCountView = (TextView) rootView.findViewById(R.id.tv_follow_count);
            videoCountView = (TextView) rootView.findViewById(R.id.tv_video_count);
            followLayout = (LinearLayout) rootView.findViewById(R.id.ll_follow);
            videoLayout = (LinearLayout) rootView.findViewById(R.id.ll_video);
            //历史记录
            historyLayout = (LinearLayout) rootView.findViewById(R.id.ll_history);
            historyList = (WrapRecyclerView) rootView.findViewById(R.id.rv_history);
            // Horizontal so the watch history is shown as a single sideways strip.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            historyList.setLayoutManager(layoutManager);
            //其它功能
            collectionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_collection);
            feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.rl_feedback);
            setupLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setup);
            // At a screen density of 3 this is 300 px, the scroll distance after which the title
            // is fully opaque.
            scrollThreshold = PhoneUtil.dipToPixel(100, getContext());
            //事件
            userLayout.setOnClickListener(this);
            followLayout.setOnClickListener(this);
            videoLayout.setOnClickListener(this);
            historyLayout.setOnClickListener(this);
            collectionLayout.setOnClickListener(this);
            feedbackLayout.setOnClickListener(this);
            setupLayout.setOnClickListener(this);
            //默认深色状态栏
            setStatusBarMode(true);
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    HomeUserFragment.this.scrollY = scrollY;
                    // Title alpha follows the scroll linearly up to the threshold: with a 300 px
                    // threshold, scrollY 150 gives alpha 0.5 and scrollY 0 leaves the title
                    // invisible; negative offsets are clamped to 0.
                    if (scrollY <= scrollThreshold) {
                        float precent = ((float) scrollY / (float) scrollThreshold);
                        if (precent < 0) {
                            precent = 0;
                        }
                        titleLayout.setAlpha(precent);
                    } else {
                        // Past the threshold alpha is pinned at 1, and only set when it isn't
                        // already, so continued scrolling doesn't reset it on each callback.
                        if (titleLayout.getAlpha() < 1)
                            titleLayout.setAlpha(1);
                    }
                }
            });
            //事件
            EventManager.ins().registListener(EventCodes.EVENT_LOGIN, eventListener);
            EventManager.ins().registListener(EventCodes.EVENT_LOGOUT, eventListener);
            EventManager.ins().registListener(EventCodes.EVENT_USER_INFO_CHANGED, eventListener);
            EventManager.ins().registListener(EventCodes.EVENT_HISTORY_CHANGED, eventListener);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read on every onActivityCreated call, so the strip reflects the history stored at that
        // moment.
        videos = DaoFactory.getVideoDao().getHistoryVideos();
        refreshStatusBarMode();
        // Signed in: draws from the locally held user first so the header isn't blank, then calls
        // refreshUserInfo. Signed out: placeholder name, empty intro and zero counts.
        if (UserManager.getInstance().isLoggedIn()) {
            //刷新界面
            ImageLoader.getInstance().loadImage(getActivity(), UserManager.getInstance().getHeadPic(), R.drawable.ic_def_avatar, avatarView);
            usernameView.setText(UserManager.getInstance().getNickname());
            // TextUtils.isEmpty is true for both null and "", so either case shows the placeholder
            // intro instead of a blank line.
            if (TextUtils.isEmpty(UserManager.getInstance().user.getDes())) {
                introView.setText(getString(R.string.personal_intro_empty));
            } else {
                introView.setText(UserManager.getInstance().user.getDes());
            }
            followCountView.setText("" + UserManager.getInstance().user.getAttentionNum());
            videoCountView.setText("" + UserManager.getInstance().user.getVideoNum());
            //请求刷新接口
            UserManager.getInstance().refreshUserInfo();
        } else {
            //刷新界面
            usernameView.setText(getString(R.string.personal_not_login));
            introView.setText("");
            followCountView.setText("0");
            videoCountView.setText("0");
        }
        // A null or empty history hides the strip entirely instead of showing an empty list.
        if (videos != null && videos.size() > 0) {
            historyList.setVisibility(View.VISIBLE);
            videoAdapter = new HistoryUserVideoAdapter(getActivity(), videos);
            historyList.setAdapter(videoAdapter);
        } else {
            historyList.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached rootView so the next onCreateView can return it; a view that still
        // has a parent can't be added to a new container.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending requests tagged with this fragment's TAG, then unregisters the four
        // listeners added in onCreateView.
        HttpUtils.ins().cancelTag(TAG);
        EventManager.ins().removeListener(EventCodes.EVENT_LOGIN, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_LOGOUT, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_USER_INFO_CHANGED, eventListener);
        EventManager.ins().removeListener(EventCodes.EVENT_HISTORY_CHANGED, eventListener);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user:
                if (isLoggedIn()) {
                    UserInfoEditActivity.start(getActivity());
                }
                break;
            case R.id.ll_follow:
                if (isLoggedIn()) {
                    MyFollowActivity.start(getActivity(), UserManager.getInstance().getUid());
                }
                break;
            case R.id.ll_video:
                if (isLoggedIn()) {
                    MyVideoActivity.start(getActivity());
                }
                break;
            case R.id.ll_history:
                if (isLoggedIn()) {
                    VideoHistoryActivity.start(getActivity());
                }
                break;
            case R.id.rl_collection:
                if (isLoggedIn()) {
                    MyCollectionActivity.start(getActivity());
                }
                break;
            case R.id.rl_feedback:
                if (isLoggedIn()) {
                    FeedbackActivity.start(getActivity());
                }
                break;
            // Settings is the only row that opens without a login check.
            case R.id.rl_setup:
                SetupActivity.start(getActivity());
                break;
        }
    }

    /**
     * Has a side effect: when signed out it also starts LoginActivity, so callers just do nothing
     * on false.
     */
    private boolean isLoggedIn() {
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginActivity.start(getActivity());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Acts only on Android 4.4 and later. MIUI 6+, Flyme 4+ and Android M+ get the mode through
     * SystemBarHelper, and on M+ the decor flags are also rewritten to lay out behind a stable,
     * sticky-immersive status bar, adding the light-status-bar flag when modeDark is true. Other
     * systems get immersiveStatusBar with 0.
     */
    private void setStatusBarMode(boolean modeDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SystemBarHelper.isMIUI6Later() || SystemBarHelper.isFlyme4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemBarHelper.setStatusBarDarkMode(getActivity(), modeDark);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    if (modeDark) {
                        flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                    // setSystemUiVisibility replaces the whole flag set, so flags set elsewhere on
                    // the decor view are dropped by each call.
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(flag);
                }
            } else {
                SystemBarHelper.immersiveStatusBar(getActivity(), 0);
            }
        }
    }

    /**
     * Public entry that always reapplies dark mode; onActivityCreated also calls it.
     */
    public void refreshStatusBarMode() {
        setStatusBarMode(true);
    }

    /**
     * One listener handles all four event codes and writes straight into the view fields, which
     * exist because it is registered only after they are looked up in onCreateView.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int msgType, int arg1, int arg2, Object obj) {
            switch (msgType) {
                case EventCodes.EVENT_LOGIN:
                case EventCodes.EVENT_USER_INFO_CHANGED:
                    // EVENT_LOGIN and EVENT_USER_INFO_CHANGED share the same redraw from UserManager; only EVENT_LOGIN also
                    // requests refreshUserInfo.
                    if (msgType == EventCodes.EVENT_LOGIN) {
                        UserManager.getInstance().refreshUserInfo();
                    }
                    usernameView.setText(UserManager.getInstance().getNickname());
                    if (TextUtils.isEmpty(UserManager.getInstance().user.getDes())) {
                        introView.setText(getString(R.string.personal_intro_empty));
                    } else {
                        introView.setText(UserManager.getInstance().user.getDes());
                    }
                    followCountView.setText("" + UserManager.getInstance().user.getAttentionNum());
                    videoCountView.setText("" + UserManager.getInstance().user.getVideoNum());
                    //刷新头像
                    ImageLoader.getInstance().loadImage(getActivity(), UserManager.getInstance().getHeadPic(), R.drawable.ic_def_avatar, avatarView);
                    break;
                // Resets to the same placeholders used for a signed-out start and puts the default
                // avatar drawable back.
                case EventCodes.EVENT_LOGOUT:
                    //恢复未登录状态
                    usernameView.setText(getString(R.string.personal_not_login));
                    introView.setText("");
                    followCountView.setText("0");
                    videoCountView.setText("0");
                    avatarView.setImageResource(R.drawable.ic_def_avatar);
                    break;
                case EventCodes.EVENT_HISTORY_CHANGED://历史变化了
                    // Re-reads history and builds a fresh adapter on each change, following the
                    // same empty-hides-the-strip rule as onActivityCreated.
                    videos = DaoFactory.getVideoDao().getHistoryVideos();
                    if (videos != null && videos.size() > 0) {
                        historyList.setVisibility(View.VISIBLE);
                        videoAdapter = new HistoryUserVideoAdapter(getActivity(), videos);
                        historyList.setAdapter(videoAdapter);
                    } else {
                        historyList.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

}
