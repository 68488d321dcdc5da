/*
 * Shows one comment as a header above its replies and loads those replies from API_Comment, twenty
 * at a time. The comment comes from the arguments set by newInstance, or later from setComment.
 * Either path binds the header, tells the adapter the owner's uid and asks for the first page
 * through replyCallback, which replaces the list. Pull-to-refresh, the empty-layout retry and
 * EVENT_REPLY_SENT reuse that callback. Scrolling to the end goes through onLoadMore and
 * loadMoreCallback, which append. Taps become EventManager events for the host, and the praise
 * toggle changes the shared comment object in place once the server answers.
 */
package com.aldano.gamevideo.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_Comment;
import com.aldano.gamevideo.server.entry.Comment;
import com.aldano.gamevideo.ui.activity.LoginActivity;
import com.aldano.gamevideo.ui.adapter.CommentReplyAdapter;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.ClickUtil;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.EmptyLayout;
import com.aldano.library.widget.loadmore.LoadMoreContainer;
import com.aldano.library.widget.loadmore.LoadMoreHandler;
import com.aldano.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.refresh.PtrClassicFrameLayout;
import com.aldano.library.widget.refresh.PtrDefaultHandler;
import com.aldano.library.widget.refresh.PtrFrameLayout;
import com.aldano.library.widget.refresh.PtrHandler;
import com.aldano.library.widget.roundimg.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoReplyFragment extends BaseFragment implements View.OnClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, PtrHandler {
    private static final String TAG = "VideoReplyFragment";
    /**
     * Number of replies asked for per request; the load-more container treats a page of exactly
     * this size as a sign that more may follow.
     */
    private static final int PAGE_SIZE = 20;
    private View rootView;
    private View headerView;
    private RelativeLayout titleLayout;
    private ImageButton arrowButton;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    private WrapRecyclerView replyRecyclerView;
    private CommentReplyAdapter replyAdapter;
    /**
     * Backing list shared with replyAdapter; after it is created it is only cleared or appended in
     * place, so the adapter always reads the same list.
     */
    private List<Comment.CommentReplyListEntity> replyList;
    private RoundedImageView avatarImage;
    private TextView usernameText;
    private TextView timeText;
    private TextView praiseText;
    private TextView contentText;

    private EmptyLayout emptyLayout;

    /**
     * Comment whose replies are shown; every request reads its id, bindHeader reads its fields,
     * and the praise callbacks mutate it.
     */
    private Comment comment;
    /**
     * Start index for the next load-more request, taken from the list size just before that
     * request.
     */
    private int offset;

    /**
     * EVENT_REPLY_SENT reloads the first page of replies for the current comment. It assumes comment is
     * already set.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int event, int arg1, int arg2, Object obj) {
            switch (event) {
                case EventCodes.EVENT_REPLY_SENT:
                    API_Comment.ins().getReplyList(TAG, String.valueOf(comment.getCommentId()), 0, PAGE_SIZE, replyCallback);
                    break;
            }
        }
    };


    /**
     * Handles first-page loads: initial load, pull-to-refresh, retry, EVENT_REPLY_SENT and setComment.
     * Every reply ends the pull-to-refresh; otherwise only a 200 with a JSON body changes anything.
     * On error the list is untouched and the loading state stays up.
     */
    JsonResponseCallback replyCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject jsonObject, int errCode, String desc, int extra, boolean isCache) {
            // Ends a pull-to-refresh whatever the reply.
            refreshLayout.refreshComplete();
            if (errCode == 200 && jsonObject != null) {
                // Clearing first makes a first-page load replace the list instead of adding to it.
                if (replyList.size() > 0) {
                    replyList.clear();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Comment.CommentReplyListEntity entity = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), Comment.CommentReplyListEntity.class);
                        replyList.add(entity);
                    }
                }
                replyAdapter.notifyDataSetChanged();
                // The list was just cleared, so its size is the page length. With 20 replies it
                // passes (false, true), with fewer than 10 (say 7) it passes (true, false), and
                // with 10 to 19 it passes (false, false).
                if (replyList.size() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else if (replyList.size() < PAGE_SIZE / 2) {
                    loadMoreContainer.loadMoreFinish(true, false);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
                // Content is shown even when no replies came back, since the header row still
                // holds the comment itself.
                emptyLayout.showContent();
            }
            return false;
        }
    };

    /**
     * Appends the next page of replies to the end of replyList.
     */
    JsonResponseCallback loadMoreCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject jsonObject, int errCode, String desc, int extra, boolean isCache) {
            if (errCode == 200 && jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Comment.CommentReplyListEntity entity = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), Comment.CommentReplyListEntity.class);
                        replyList.add(entity);
                    }
                }
                replyAdapter.notifyDataSetChanged();
                // Uses the page length rather than the list size, because the list also holds
                // earlier pages. For example, offset 20 with 5 returned gives a list of 25 and
                // (false, false).
                if (jsonArray != null && jsonArray.length() == PAGE_SIZE) {
                    loadMoreContainer.loadMoreFinish(false, true);
                } else {
                    loadMoreContainer.loadMoreFinish(false, false);
                }
            } else {
                // The page is still wanted, so the next scroll to the end asks for it again.
                loadMoreContainer.loadMoreFinish(false, true);
            }
            return false;
        }
    };


    /**
     * The comment travels as a Serializable under "comment_object" and is read back in
     * onActivityCreated, so Comment must stay Serializable.
     */
    public static VideoReplyFragment newInstance(Comment comment) {
        VideoReplyFragment fragment = new VideoReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("comment_object", comment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_reply, container, false);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        arrowButton = (ImageButton) rootView.findViewById(R.id.ib_arrow);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
        loadMoreContainer = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
        replyRecyclerView = (WrapRecyclerView) rootView.findViewById(R.id.rv_reply);
        // The header is inflated without a parent and added through addHeaderView, so it scrolls
        // along with the replies.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_reply_head, null);
        avatarImage = (RoundedImageView) headerView.findViewById(R.id.iv_avatar);
        usernameText = (TextView) headerView.findViewById(R.id.tv_username);
        timeText = (TextView) headerView.findViewById(R.id.tv_time);
        praiseText = (TextView) headerView.findViewById(R.id.tv_praise);
        contentText = (TextView) headerView.findViewById(R.id.tv_content);
        replyRecyclerView.addHeaderView(headerView);
        // EmptyLayout wraps refreshLayout and switches it between the loading, empty and content
        // states.
        emptyLayout = new EmptyLayout(getActivity(), refreshLayout);
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyLayout.showLoading();
                // The retry shows loading, then asks for page 0 again; replyCallback switches the
                // view back to content on a 200.
                API_Comment.ins().getReplyList(TAG, String.valueOf(comment.getCommentId()), 0, PAGE_SIZE, replyCallback);
            }
        });
        refreshLayout.setPtrHandler(this);
        // The default footer is hidden, and auto load-more calls onLoadMore when the list reaches
        // its end.
        loadMoreContainer.useDefaultFooter(View.GONE);
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.setLoadMoreHandler(this);
        titleLayout.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
        praiseText.setOnClickListener(this);
        // Registered while the view is created, so EVENT_REPLY_SENT can trigger a reload.
        EventManager.ins().registListener(EventCodes.EVENT_REPLY_SENT, eventListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the argument set by newInstance. The list and adapter are set up either way, so
        // setComment can fill them later; with no comment, nothing is bound and no request is sent.
        comment = (Comment) getArguments().getSerializable("comment_object");
        // An existing list is kept, so if this method runs again on the same instance the adapter
        // is rebuilt over the replies already held.
        if (replyList == null) {
            replyList = new ArrayList<>();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        replyRecyclerView.setLayoutManager(linearLayoutManager);
        replyAdapter = new CommentReplyAdapter(getActivity(), replyList);
        replyAdapter.setOnItemClickListener(this);
        replyRecyclerView.setAdapter(replyAdapter);
        if (comment != null) {
            bindHeader();
            replyAdapter.setOwnerUid(comment.getUid());
            emptyLayout.showLoading();
            API_Comment.ins().getReplyList(TAG, String.valueOf(comment.getCommentId()), 0, PAGE_SIZE, replyCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener that onCreateView registered, so no reload event reaches this
        // fragment after it is destroyed.
        EventManager.ins().removeListener(EventCodes.EVENT_REPLY_SENT, eventListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title:
            case R.id.ib_arrow:
                // Fast repeated taps are dropped so EVENT_HIDE_REPLY_FRAGMENT goes out once per tap burst.
                if (!ClickUtil.isFastDoubleClick()) {
                    // The host decides what hiding means; this fragment only sends the event.
                    EventManager.ins().sendEvent(EventCodes.EVENT_HIDE_REPLY_FRAGMENT, 0, 0, null);
                }
                break;
            case R.id.tv_praise:
                // Praising needs a signed-in user; without one, LoginActivity opens and no request
                // is sent.
                if(UserManager.getInstance().isLoggedIn()){
                    // Which request goes out depends on the current praise state; the header only
                    // changes after a 200 reply.
                    if (comment.isPraise()) {
                        cancelPraise();
                    } else {
                        praiseComment();
                    }
                }else{
                    LoginActivity.start(getActivity());
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long itemId) {
        // The position indexes replyList directly, and the chosen reply is passed as the event
        // object so the host can start a reply to it.
        Comment.CommentReplyListEntity replyEntity = replyList.get(position);
        if (replyEntity != null) {
            EventManager.ins().sendEvent(EventCodes.EVENT_REPLY_TO_REPLY, 0, 0, replyEntity);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the recycler view rather than the passed content view, so a pull only starts once
        // the replies are scrolled to the top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, replyRecyclerView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Reloads page 0; replyCallback calls refreshComplete on any reply, which ends the pull.
        API_Comment.ins().getReplyList(TAG, String.valueOf(comment.getCommentId()), 0, PAGE_SIZE, replyCallback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Example: with 20 replies loaded, the next request starts at offset 20.
        offset = replyList.size();
        API_Comment.ins().getReplyList(TAG, String.valueOf(comment.getCommentId()), offset, PAGE_SIZE, loadMoreCallback);
    }

    @Override
    public boolean isVisible(Context context) {
        // True only when the fragment is added, not hidden, has a view, and that view is VISIBLE.
        return isAdded() && !isHidden() && getView() != null && getView().getVisibility() == View.VISIBLE;
    }

    private void bindHeader() {
        ImageLoader.getInstance().display(getActivity(), comment.getHeadpic(), R.drawable.ic_def_avatar_small, avatarImage);
        usernameText.setText(comment.getNickname());
        contentText.setText(comment.getContent());
        // ctime is multiplied by 1000L to turn seconds into milliseconds; the long literal keeps
        // the product from overflowing an int.
        timeText.setText(TimeUtil.formatCommentTime(getActivity(), comment.getCtime() * 1000L));
        if (comment.isPraise()) {
            praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_praise_yes, 0, 0, 0);
        } else {
            praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_praise_no, 0, 0, 0);
        }
        // A count of 0 or less shows the praise label instead of a number.
        if (comment.getGoodNum() > 0) {
            praiseText.setText("" + (comment.getGoodNum()));
        } else {
            praiseText.setText(getString(R.string.video_comment_praise));
        }
    }

    /**
     * Switches an existing fragment to another comment and reloads page 0; a null comment is
     * ignored. It needs onActivityCreated to have run, since it uses emptyLayout and replyAdapter.
     */
    public void setComment(Comment comment) {
        if (comment != null) {
            emptyLayout.showLoading();
            this.comment = comment;
            replyAdapter.setOwnerUid(comment.getUid());
            bindHeader();
            API_Comment.ins().getReplyList(TAG, String.valueOf(comment.getCommentId()), 0, PAGE_SIZE, replyCallback);
        }
    }

    private void praiseComment() {
        API_Comment.ins().commentPraise("http", UserManager.getInstance().getUid(), String.valueOf(comment.getCommentId()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonObject, int errCode, String desc, int extra, boolean isCache) {
                if (errCode == 200) {
                    // On success the comment is marked praised and its count goes up by one, for
                    // example 4 becomes 5. Other listeners then learn of it through
                    // EVENT_COMMENT_CHANGED.
                    comment.setGoodStatus(1);
                    comment.setGoodNum(comment.getGoodNum() + 1);
                    praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_praise_yes, 0, 0, 0);
                    praiseText.setText("" + (comment.getGoodNum()));
                    // EVENT_COMMENT_CHANGED goes out after a successful change.
                    EventManager.ins().sendEvent(EventCodes.EVENT_COMMENT_CHANGED, 0, 0, null);
                }
                return false;
            }
        });
    }

    private void cancelPraise() {
        API_Comment.ins().commentCancelPraise("http", UserManager.getInstance().getUid(), String.valueOf(comment.getCommentId()), new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonObject, int errCode, String desc, int extra, boolean isCache) {
                if (errCode == 200) {
                    // On success the count goes down by one; for example 1 becomes 0, which then
                    // shows the praise label instead of "0".
                    comment.setGoodStatus(0);
                    comment.setGoodNum(comment.getGoodNum() - 1);
                    praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_praise_no, 0, 0, 0);
                    praiseText.setText("" + (comment.getGoodNum() - 1));
                    if (comment.getGoodNum() > 0) {
                        praiseText.setText("" + (comment.getGoodNum()));
                    } else {
                        praiseText.setText(getString(R.string.video_comment_praise));
                    }
                    EventManager.ins().sendEvent(EventCodes.EVENT_COMMENT_CHANGED, 0, 0, null);
                }
                return false;
            }
        });
    }
}
