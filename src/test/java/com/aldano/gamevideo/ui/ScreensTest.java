package com.aldano.gamevideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.server.entry.Game;
import com.aldano.gamevideo.server.entry.ImageInfo;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.server.entry.Video;
import com.aldano.gamevideo.ui.activity.*;
import com.aldano.gamevideo.ui.widget.imagepick.ui.ImageGridActivity;
import com.aldano.gamevideo.wxapi.WXEntryActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens every screen once, with the Intent its caller builds, so a missing view, resource or manifest entry shows. */
public class ScreensTest extends AppTestCase {

    @Test
    public void everyScreenOpens() throws Exception {
        Video video = new Gson().fromJson(StandIn.api("http://gvapi.example/video/video_detail", "vid", "1001", "uid", "")
                .getJSONObject("data").toString(), Video.class);
        User user = new Gson().fromJson(StandIn.api("http://gvapi.example/user/user_info", "uid", "", "buid", "10002")
                .getJSONObject("data").getJSONObject("user").toString(), User.class);
        Game game = new Gson().fromJson(StandIn.api("http://gvapi.example/game/game_list", "uid", "")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).toString(), Game.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        open(new Intent(app, SplashActivity.class));
        MainActivity.start(host);
        open(next(host));
        LoginActivity.start(host);
        open(next(host));
        open(new Intent(app, RegisterActivity.class));
        FindPasswordActivity.launch(host, app.getString(R.string.find_password));
        open(next(host));
        BindPhoneActivity.start(host);
        open(next(host));
        FeedbackActivity.start(host);
        open(next(host));
        SetupActivity.start(host);
        open(next(host));
        AboutActivity.start(host);
        open(next(host));
        UserInfoEditActivity.start(host);
        open(next(host));
        open(new Intent(app, GetPhotoActivity.class).setAction("pick_photo").putExtra("need_crop", true));
        open(new Intent(app, ImageCropActivity.class).putExtra("image_pick_path", "/nonexistent.png"));
        open(new Intent(app, ImageGridActivity.class));
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(new ImageInfo());
        open(new Intent(app, PicPreviewActivity.class).putExtra("IMAGE_INFO", images).putExtra("CURRENT_ITEM", 0));
        MyFollowActivity.start(host, "10001");
        open(next(host));
        MyCollectionActivity.start(host);
        open(next(host));
        MyVideoActivity.start(host);
        open(next(host));
        VideoHistoryActivity.start(host);
        open(next(host));
        PersonalActivity.start(host, user);
        open(next(host));
        VideoListActivity.start(host, 1, "热门推荐");
        open(next(host));
        VideoFilterActivity.start(host, game);
        open(next(host));
        VideoRelateActivity.start(host, video);
        open(next(host));
        VideoDetailActivity.start(host, video);
        open(next(host));
        WebLoadActivity.start(host, video);
        open(next(host));
        CategoryManagerActivity.start(host);
        open(next(host));
        open(new Intent(app, SearchVideoActivity.class));
        GeneralWebActivity.startWithTitle(host, app.getString(R.string.app_protocol), "http://user.center.example/protocol.html");
        open(next(host));
        open(new Intent(app, WXEntryActivity.class));
    }

    private static Intent next(Activity host) {
        Intent i = shadowOf(host).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        waitFor(cls.getSimpleName(), () -> true);
        assertEquals(cls, c.get().getClass());
        c.pause().stop().destroy();
    }
}
