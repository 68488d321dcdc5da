/*
 * Lets the signed-in user edit their avatar, nickname, intro and gender, then sends the changes to
 * the server. initView binds the views and click handlers, sets a 300×300 crop on the shared
 * ImagePicker, attaches text watchers and registers for photo-picked events; initData then fills
 * the fields from the UserManager user. Choosing an avatar opens a popup that starts ImagePicker,
 * and the picked file arrives later as an event that triggers an upload; the server path it
 * returns is kept in avatarPath. Saving compares the fields with the stored user and, if anything
 * differs, calls updateUserInfo, then updates and persists the local user and broadcasts a change
 * event. Every request carries TAG, so onDestroy can cancel them by that tag, and it removes the
 * event listener there too.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.ImagePicker;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.server.api.API_SDK;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.popup.GenderPopup;
import com.aldano.gamevideo.ui.popup.PicSourcePopup;
import com.aldano.gamevideo.util.ImageLoader;
import com.aldano.gamevideo.util.KeyboardUtil;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.log.DLOG;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.StringUtil;
import com.aldano.library.widget.roundimg.RoundedImageView;

import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity {
    private static final String TAG = "UserInfoEditActivity";

    private LinearLayout contentLayout;
    private ImageButton backButton;
    private Button saveButton;

    private RoundedImageView avatarView;
    private EditText nickEdit;
    private EditText introEdit;
    private EditText phoneEdit;
    private RelativeLayout genderLayout;
    private TextView genderText;

    /**
     * Last trimmed text taken by the watchers or by saveUserInfo; both start null until one of
     * them assigns it.
     */
    private String nickname;
    private String intro;
    /**
     * Caret position recorded in beforeTextChanged, used to place the caret after emoji are
     * stripped from the nickname.
     */
    private int nickCursor;
    private int introCursor;
    /**
     * Latest trimmed nickname whose byte count was within nickByteLimit, restored when an edit
     * pushes the text past the limit.
     */
    private String lastValidNick = "";
    private String lastValidIntro = "";

    /**
     * 1 stands for male and 2 for female, matching the gender popup and the labels set in
     * initData.
     */
    private int sex = 1;

    /**
     * nickCharLimit is the length used to cut an over-long stored nickname for display, while
     * nickByteLimit and introByteLimit are compared against StringUtil.getTotalBytes of the
     * trimmed text.
     */
    private final int nickCharLimit = 7;
    private final int nickByteLimit = 14;
    private final int minLimit = 30;
    private final int introByteLimit = 60;
    private boolean exitAllowed = false;
    /**
     * Stays empty until an avatar upload succeeds; an empty value means the avatar was not
     * changed, both in the no-change check and when deciding whether to set the local headpic.
     */
    private String avatarPath = "";

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_edit;
    }

    @Override
    public void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        saveButton = (Button) findViewById(R.id.btn_save);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        nickEdit = (EditText) findViewById(R.id.et_nick);
        introEdit = (EditText) findViewById(R.id.et_intro);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        genderLayout = (RelativeLayout) findViewById(R.id.rl_gender);
        genderText = (TextView) findViewById(R.id.tv_gender);
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setCropWidth(300);
        imagePicker.setCropHeight(300);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        bindInputWatchers();
        EventManager.ins().registListener(EventCodes.EVENT_PHOTO_PICKED, eventListener);
    }

    @Override
    public void initData() {
        // Shows the stored head picture, falling back to the default avatar drawable.
        ImageLoader.getInstance().displayImage(this, UserManager.getInstance().getHeadPic(), R.drawable.ic_def_avatar, avatarView);
        if (!TextUtils.isEmpty(UserManager.getInstance().getNickname())) {
            String cnname = StringUtil.getSubStringByCNlength(UserManager.getInstance().getNickname(), nickCharLimit);
            // A stored nickname over 14 bytes is shown cut by getSubStringByCNlength to
            // nickCharLimit, with the caret at its end; a shorter one is shown whole.
            if (StringUtil.getTotalBytes(UserManager.getInstance().getNickname()) > nickByteLimit) {
                nickEdit.setText(cnname);
                nickEdit.setSelection(cnname.length());
            } else {
                nickEdit.setText(UserManager.getInstance().getNickname());
                nickEdit.setSelection(UserManager.getInstance().getNickname().length());
            }
            nickEdit.setTextColor(ContextCompat.getColor(this, R.color.black_50));
        }
        sex = UserManager.getInstance().user.getSex();
        // Any stored value other than 1 or 2 leaves the label as laid out and forces sex to 1. For
        // example, a stored sex of 0 becomes 1 here, so saveUserInfo sees a difference and sends
        // an update even if the user touched nothing.
        if (sex == 1) {
            genderText.setText(getString(R.string.personal_gender_male));
        } else if (sex == 2) {
            genderText.setText(getString(R.string.personal_gender_female));
        } else {
            sex = 1;
        }
        genderText.setTextColor(ContextCompat.getColor(this, R.color.black_50));

        introEdit.setText(UserManager.getInstance().user.getDes());
        introEdit.setTextColor(ContextCompat.getColor(this, R.color.black_50));
        nickEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                saveUserInfo();
                break;
            case R.id.iv_avatar:
                // The soft keyboard is hidden before each bottom popup opens.
                KeyboardUtil.hideKeyboard(v);
                showAvatarPicker();
                break;
            case R.id.rl_gender:
                KeyboardUtil.hideKeyboard(v);
                showGenderPicker();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        KeyboardUtil.hideKeyboard(nickEdit);
        super.onDestroy();
        // The upload and update requests were issued with TAG, so this cancels any still pending
        // for this screen.
        HttpUtils.ins().cancelTag(TAG);
        // Pairs with the registration in initView, so the listener is detached once the screen is
        // destroyed.
        EventManager.ins().removeListener(EventCodes.EVENT_PHOTO_PICKED, eventListener);
    }

    private void bindInputWatchers() {
        nickEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change, so lastValidNick always holds the most recent text
                // that still fitted in 14 bytes.
                if (StringUtil.getTotalBytes(nickEdit.getText().toString().trim()) <= nickByteLimit) {
                    lastValidNick = nickEdit.getText().toString().trim();
                }
                // The caret is only remembered while the text is emoji-free, so after stripping it
                // points where the edit that introduced the emoji began.
                if (!StringUtil.checkEmojText(nickEdit.getText().toString().trim())) {
                    nickCursor = nickEdit.getSelectionStart();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String nickText = nickEdit.getText().toString().trim();
                // Text containing "..." skips both the emoji and the length handling.
                if (nickText.contains("...")) {
                    return;
                }
                if (StringUtil.checkEmojText(nickText)) {
                    ToastUtil.showToast(getString(R.string.personal_disable_emoji));
                    nickText = StringUtil.replaceEmojText(nickText);
                    // setText re-fires this watcher; the nested pass sees the replaced text, and
                    // the caret is kept inside it.
                    nickEdit.setText(nickText);
                    nickEdit.setSelection(Math.min(nickCursor, nickText.length()));
                } else {
                    // The branch depends on the previous value of nickname. When that value was
                    // already over the limit, the new text is only flagged with an error. When it
                    // was within the limit, an over-long result is reverted instead.
                    if (StringUtil.getTotalBytes(nickname) > nickByteLimit) {
                        nickname = nickEdit.getText().toString().trim();
                        if (StringUtil.getTotalBytes(nickname) > nickByteLimit) {
                            nickEdit.setError(getString(R.string.personal_name_max_length));
                        }
                    } else {
                        nickname = nickEdit.getText().toString().trim();
                        // Too long: restore the last text that fit within the limit
                        if (StringUtil.getTotalBytes(nickname) > nickByteLimit) {
                            // Example: the field holds a 14-byte name and one more 1-byte
                            // character makes it 15. nickname becomes the 15-byte text and setText
                            // restores the 14-byte lastValidNick. The nested watcher pass then
                            // takes the first branch because nickname is still 15 bytes, reassigns
                            // it to the restored text and raises no error.
                            nickEdit.setText(lastValidNick);
                            nickEdit.setSelection(lastValidNick.length());
                            ToastUtil.showToast(getString(R.string.personal_name_max_length));
                        }
                    }
                    // Black marks a field the user has edited; initData shows loaded values in
                    // black_50.
                    nickEdit.setTextColor(ContextCompat.getColor(UserInfoEditActivity.this, R.color.black));
                }
            }
        });
        introEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same bookkeeping as the nickname watcher, using the 60-byte intro limit.
                if (StringUtil.getTotalBytes(introEdit.getText().toString().trim()) <= introByteLimit) {
                    lastValidIntro = introEdit.getText().toString().trim();
                }
                if (!StringUtil.checkEmojText(introEdit.getText().toString().trim())) {
                    introCursor = introEdit.getSelectionStart();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String introText = introEdit.getText().toString().trim();
                if (introText.contains("...")) {
                    return;
                }
                // Emoji are stripped and the text is set again, which re-runs this watcher on the
                // cleaned text.
                if (StringUtil.checkEmojText(introText)) {
                    ToastUtil.showToast(GameVideoApp.getString(R.string.personal_disable_emoji));
                    introText = StringUtil.replaceEmojText(introText);
                    introEdit.setText(introText);
                    introEdit.setSelection(introCursor);
                } else {
                    // Mirrors the nickname logic. An intro that was already over 60 bytes only
                    // gets an error. Otherwise an edit that crosses 60 bytes is reverted to
                    // lastValidIntro with a toast.
                    if (StringUtil.getTotalBytes(intro) > introByteLimit) {
                        intro = introEdit.getText().toString().trim();
                        if (StringUtil.getTotalBytes(intro) > introByteLimit) {
                            introEdit.setError(getString(R.string.personal_intro_max_length));
                        }
                    } else {
                        intro = introEdit.getText().toString().trim();
                        // Too long: restore the last text that fit within the limit
                        if (StringUtil.getTotalBytes(intro) > introByteLimit) {
                            introEdit.setText(lastValidIntro);
                            introEdit.setSelection(lastValidIntro.length());
                            ToastUtil.showToast(GameVideoApp.getString(R.string.personal_intro_max_length));
                        }
                    }
                    introEdit.setTextColor(ContextCompat.getColor(UserInfoEditActivity.this, R.color.black));
                }
            }
        });
    }

    private void showAvatarPicker() {
        PicSourcePopup popup = new PicSourcePopup(this);
        popup.setListener(new PicSourcePopup.OnPicSourceSelectListener() {
            @Override
            public void onSourceSelected(int position) {
                // Position 0 starts the camera and position 1 the gallery, both through the
                // ImagePicker singleton configured in initView.
                if (position == 0) {
                    ImagePicker.getInstance().takePhoto(UserInfoEditActivity.this, true);
                } else if (position == 1) {
                    ImagePicker.getInstance().pickPhoto(UserInfoEditActivity.this, true);
                }
            }
        });
        popup.showAtBottom(contentLayout);
    }

    private void showGenderPicker() {
        GenderPopup popup = new GenderPopup(this);
        popup.setListener(new GenderPopup.OnGenderSelectListener() {
            @Override
            public void onGenderSelected(int position) {
                // Position 0 maps to sex 1 and position 1 to sex 2; any other position only
                // recolours the label.
                if (position == 0) {
                    sex = 1;
                    genderText.setText(getString(R.string.personal_gender_male));
                } else if (position == 1) {
                    sex = 2;
                    genderText.setText(getString(R.string.personal_gender_female));
                }
                genderText.setTextColor(ContextCompat.getColor(UserInfoEditActivity.this, R.color.black));
            }
        });
        popup.showAtBottom(contentLayout);
    }

    // Receives the path of the picked avatar image and uploads it
    private EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int eventID, int arg1, int arg2, Object obj) {
            // A non-null payload is taken as the picked file path and uploaded. A null payload
            // shows an error toast unless arg1 is 1, in which case nothing happens.
            if (eventID == EventCodes.EVENT_PHOTO_PICKED) {
                if (obj != null) {
                    String filePath = obj.toString();
                    DLOG.d(filePath);
                    uploadAvatar(filePath);
                } else if (arg1 != 1) {
                    ToastUtil.showToast(getString(R.string.error_pic_get));
                }
            }
        }
    };

    private void uploadAvatar(String filePath) {
        showLoadingDialog();
        API_SDK.ins().uploadPic(TAG, filePath, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject obj, int errorCode, String errMsg, int extra, boolean isCache) {
                // The loading dialog is hidden on every response, success or failure.
                hideLoadingDialog();
                if (errorCode == 200 && obj != null) {
                    // The path returned by the server, not the local file path, is stored and
                    // later sent in updateUserInfo.
                    avatarPath = obj.optString("path");
                    ImageLoader.getInstance().displayImage(UserInfoEditActivity.this, avatarPath, R.drawable.ic_def_avatar, avatarView);
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    private void saveUserInfo() {
        // The current field text is read directly rather than relying on what the watchers last
        // stored.
        nickname = nickEdit.getText().toString().trim();
        intro = introEdit.getText().toString().trim();

        // Trimming makes a whitespace-only nickname empty, so for example "   " is rejected with a
        // toast.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast(GameVideoApp.getString(R.string.personal_name_not_empty));
        } else if (nickname.equals(UserManager.getInstance().getNickname())
                && intro.equals(UserManager.getInstance().user.getDes())
                && sex == UserManager.getInstance().user.getSex()
                && TextUtils.isEmpty(avatarPath)) {
            // Nothing changed
            exitAllowed = true;
            // A stored intro of null never equals the trimmed text, so in that case the update
            // request is sent even when nothing was edited.
            onBackPressed();
        } else {
            showLoadingDialog();
            // avatarPath is passed even when empty, which is the case when no avatar was uploaded.
            API_User.ins().updateUserInfo(TAG, UserManager.getInstance().getUid(), avatarPath, nickname, sex, intro,
                    new JsonResponseCallback() {
                        @Override
                        public boolean onJsonResponse(JSONObject obj, int errorCode, String errMsg, int extra, boolean isCache) {
                            hideLoadingDialog();
                            // Only on code 200 is the local user changed to match what was sent.
                            // An empty intro is stored as "", and the headpic is replaced only
                            // when an upload happened.
                            if (errorCode == 200) {
                                UserManager.getInstance().user.setSex(sex);
                                if (!TextUtils.isEmpty(nickname)) {
                                    UserManager.getInstance().user.setNickname(nickname);
                                }
                                if (!TextUtils.isEmpty(intro)) {
                                    UserManager.getInstance().user.setDes(intro);
                                } else {
                                    UserManager.getInstance().user.setDes("");
                                }
                                if (!TextUtils.isEmpty(avatarPath)) {
                                    UserManager.getInstance().user.setHeadpic(avatarPath);
                                }
                                // The user is persisted before EVENT_USER_INFO_CHANGED is sent, so
                                // listeners reading UserManager see the new values.
                                UserManager.getInstance().saveUser(UserManager.getInstance().user);
                                EventManager.ins().sendEvent(EventCodes.EVENT_USER_INFO_CHANGED, 0, 0, null);
                                ToastUtil.showToast(GameVideoApp.getString(R.string.personal_save_success));
                                exitAllowed = true;
                                finish();
                            } else {
                                // On failure the screen stays open and shows the server message,
                                // so the user can retry.
                                exitAllowed = true;
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        }
    }
}
