/*
 * Fills a detail panel from the Video stored in its arguments and lets the user ask for it to be
 * hidden. newInstance stores the Video as a Serializable under "video_object"; onCreateView binds
 * the views and click listeners, and onActivityCreated, which runs after it, reads the Video and
 * fills the texts. The fragment does not remove itself when tapped; it only sends an event for
 * other code to act on.
 */
package com.aldano.gamevideo.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.ClickUtil;

/**
 * Shows the title, tags and description of the Video passed in arguments. Tapping the title bar or
 * arrow sends EVENT_HIDE_VIDEO_FRAGMENT.
 */
public class VideoDetailFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "VideoDetailFragment";

    private View rootView;
    private Video video;
    private TextView titleView, tagView, introView;
    private ImageButton arrowButton;
    private RelativeLayout titleLayout;


    public static VideoDetailFragment newInstance(Video video) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_object", video);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated on every call, so each new view is filled again in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_video_detail, container, false);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        tagView = (TextView) rootView.findViewById(R.id.tv_tag);
        introView = (TextView) rootView.findViewById(R.id.tv_intro);
        arrowButton = (ImageButton) rootView.findViewById(R.id.ib_arrow);

        titleLayout.setOnClickListener(this);
        arrowButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Without that key video is null, and the text views keep whatever the layout sets.
        video = (Video) bundle.getSerializable("video_object");
        if (video != null) {
            titleView.setText(video.getTitle());
            if (!TextUtils.isEmpty(video.getTags())) {
                // A comma list such as "moba,esports" is shown as "moba/esports"; null or empty
                // tags leave tagView unchanged.
                tagView.setText(video.getTags().replaceAll(",", "/"));
            }

            introView.setText(video.getVdesc());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title:
            case R.id.ib_arrow:
                // Quick repeated taps are filtered so the hide event is not sent twice for one
                // gesture.
                if (!ClickUtil.isFastDoubleClick()) {
                    EventManager.ins().sendEvent(EventCodes.EVENT_HIDE_VIDEO_FRAGMENT, 0, 0, null);
                }
                break;
        }
    }


    @Override
    public boolean isVisible(Context context) {
        // True only while the fragment is added, not hidden, has a view, and that view is VISIBLE;
        // any one failing gives false.
        return this.isAdded() && !this.isHidden() && getView() != null && getView().getVisibility() == View.VISIBLE;
    }
}
