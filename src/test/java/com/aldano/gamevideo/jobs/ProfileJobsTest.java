/*
 * Drives the profile edit and avatar change flows end to end under Robolectric. Each test logs in,
 * opens the third tab of MainActivity, taps the user row and builds UserInfoEditActivity from the
 * intent that tap started. The edit test checks the input rules through toasts, then saves and
 * compares the server's user record and the main screen's labels with the new values. The avatar
 * tests feed a gallery result into GetPhotoActivity and crop the picture, then confirm that the
 * URL saved on the server serves the same bytes as the cropped file. Toast checks reset the
 * recorded toasts and idle the main looper, so only messages posted by the action are seen.
 */
package com.aldano.gamevideo.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.aldano.gamevideo.AppTestCase;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.StandIn;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.ui.activity.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J35-J36: editing the profile and changing the avatar. */
public class ProfileJobsTest extends AppTestCase {

    @Test
    public void j35EditProfile() throws Exception {
        login("13800000001", "abc123");
        MainActivity main = meTab();
        main.findViewById(R.id.rl_user).performClick();
        Intent toEdit = started(main);
        // Saving with nothing changed must close the page at once; a second instance is built from
        // the same intent for the real edits.
        UserInfoEditActivity unchanged = Robolectric.buildActivity(UserInfoEditActivity.class, toEdit).setup().get();
        unchanged.findViewById(R.id.btn_save).performClick();
        assertTrue(unchanged.isFinishing());

        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, toEdit).setup().get();
        EditText nick = edit.findViewById(R.id.et_nick), intro = edit.findViewById(R.id.et_intro);
        // The fields start from the logged-in account's data: this nickname, this intro and the
        // male gender.
        assertEquals("小明", nick.getText().toString());
        assertEquals("爱看游戏视频", intro.getText().toString());
        assertEquals(app.getString(R.string.personal_gender_male), text(edit, R.id.tv_gender));
        // Appending an emoji raises a toast, and the field goes back to its previous text.
        assertToast(R.string.personal_disable_emoji, () -> nick.append("\uD83D\uDE00"));
        assertEquals("小明", nick.getText().toString());
        // an emoji typed after a name that starts with spaces: the caret stays inside the cleaned text
        nick.setText("  小明");
        // Caret 4 is the end of the four-character text, but after cleaning only two characters
        // remain, so the position has to be pulled back.
        nick.setSelection(4);
        assertToast(R.string.personal_disable_emoji, () -> nick.append("\uD83D\uDE00"));
        assertEquals("小明", nick.getText().toString());
        // Eight characters exceed the nickname limit, so the old name stays.
        assertToast(R.string.personal_name_max_length, () -> nick.setText("一二三四五六七八"));
        assertEquals("小明", nick.getText().toString());
        // This is 31 characters, three runs of ten plus one letter, which exceeds the intro limit.
        assertToast(R.string.personal_intro_max_length, () -> intro.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十a"));
        assertEquals("爱看游戏视频", intro.getText().toString());
        nick.setText("");
        // An empty nickname blocks saving with its own toast instead of closing the page.
        assertToast(R.string.personal_name_not_empty, () -> edit.findViewById(R.id.btn_save).performClick());

        edit.findViewById(R.id.rl_gender).performClick();
        popup().getContentView().findViewById(R.id.btn_female).performClick();
        assertEquals(app.getString(R.string.personal_gender_female), text(edit, R.id.tv_gender));
        nick.setText("阿明");
        intro.setText("只看攻略");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor("saved", edit::isFinishing);
        assertEquals(app.getString(R.string.personal_save_success), toast());
        JSONObject user = user("10001");
        assertEquals("阿明", user.getString("nickname"));
        // Choosing the female button is stored on the server as sex 2.
        assertEquals(2, user.getInt("sex"));
        assertEquals("只看攻略", user.getString("des"));
        // The main screen that is already open shows the new values, so saving updates it without
        // rebuilding it.
        assertEquals("阿明", text(main, R.id.tv_username));
        assertEquals("只看攻略", text(main, R.id.tv_intro));
    }

    @Test
    public void j36AvatarFromGallery() throws Exception {
        login("13800000001", "abc123");
        UserInfoEditActivity edit = openEdit();
        GetPhotoActivity get = choose(edit, R.id.btn_photo, "pick_photo");
        // The gallery choice starts an ACTION_GET_CONTENT request for a result.
        ShadowActivity.IntentForResult gallery = shadowOf(get).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // the gallery app's part: the user picks a picture file
        File picture = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png"));
        // Answering with a file URI finishes GetPhotoActivity and starts the crop screen.
        shadowOf(get).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(get.isFinishing());

        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, started(get)).setup().get();
        crop.findViewById(R.id.tv_finish).performClick();
        waitFor("crop", crop::isFinishing);
        // Exactly one file with the IMG_ prefix must appear in the app's image folder, so the crop
        // writes a single output.
        File[] images = new File(GameVideoApp.imagePath).listFiles((d, n) -> n.startsWith("IMG_"));
        assertEquals(1, images.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(images[0].getPath(), size);
        // The 640 by 480 source comes out as a 300 by 300 square; only the bounds are decoded, not
        // the pixels.
        assertEquals(300, size.outWidth);
        assertEquals(300, size.outHeight);
        // Waits for the latest dialog to close, which marks the end of the upload.
        waitFor("upload", () -> !ShadowDialog.getLatestDialog().isShowing());

        edit.findViewById(R.id.btn_save).performClick();
        waitFor("saved", edit::isFinishing);
        String headpic = user("10001").getString("headpic");
        // The saved headpic must be an uploaded image URL and the value UserManager holds, and it
        // must serve the very bytes of the cropped file.
        assertTrue(headpic, headpic.startsWith("http://image.example/upload/"));
        assertEquals(headpic, UserManager.getInstance().getHeadPic());
        assertArrayEquals(Files.readAllBytes(images[0].toPath()), fetch(headpic));
    }

    @Test
    public void j36NoPictureOrCancelled() throws Exception {
        login("13800000001", "abc123");
        UserInfoEditActivity edit = openEdit();
        // a gallery answer with no file behind it
        GetPhotoActivity get = choose(edit, R.id.btn_photo, "pick_photo");
        Intent gallery = shadowOf(get).getNextStartedActivityForResult().intent;
        // A content URI that resolves to nothing raises the error_pic_get toast and still closes
        // the page.
        assertToast(R.string.error_pic_get, () -> shadowOf(get).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/4711"))));
        assertTrue(get.isFinishing());

        // the gallery left without a choice: the page closes quietly
        GetPhotoActivity cancelled = choose(edit, R.id.btn_photo, "pick_photo");
        // Clears the earlier error toast, so the check below sees only what the cancel produced.
        ShadowToast.reset();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Runs posted work, so any toast or finish caused by the cancel has happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        assertNull(toast());
    }

    private UserInfoEditActivity openEdit() {
        MainActivity main = meTab();
        main.findViewById(R.id.rl_user).performClick();
        return Robolectric.buildActivity(UserInfoEditActivity.class, started(main)).setup().get();
    }

    /** Taps the avatar, picks a source in the popup and opens the GetPhotoActivity that starts. */
    private GetPhotoActivity choose(UserInfoEditActivity edit, int button, String action) {
        // The picture is read from external storage, so read permission is granted before the
        // avatar is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.iv_avatar).performClick();
        popup().getContentView().findViewById(button).performClick();
        Intent i = started(edit);
        assertEquals(action, i.getAction());
        return Robolectric.buildActivity(GetPhotoActivity.class, i).setup().get();
    }

    private static File picture(File file) throws Exception {
        // Writes a solid blue 640 by 480 PNG at full quality, creating any missing parent folders
        // first.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static JSONObject user(String uid) throws Exception {
        // Looks the user up with uid and buid both set to the same id and returns data.user from
        // the reply.
        return StandIn.api("http://gvapi.example/user/user_info", "uid", uid, "buid", uid).getJSONObject("data").getJSONObject("user");
    }

    private static byte[] fetch(String url) throws Exception {
        // Fetches through an HTTP proxy on localhost at the port in the http.proxyPort system
        // property; if that property is missing, parseInt throws and the test fails.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("http.proxyPort"))));
        try (InputStream in = ((HttpURLConnection) new URL(url).openConnection(proxy)).getInputStream()) {
            return in.readAllBytes();
        }
    }

    private void assertToast(int message, Runnable action) {
        // Toasts are cleared first and the main looper is idled after the action, so only a toast
        // the action posted is compared.
        ShadowToast.reset();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(message), toast());
    }
}
