/*
 * Registers an account by phone number, SMS code and password, then logs in with the credentials
 * the server returns. Three text watchers keep the register button enabled only while all three
 * fields hold non-blank text. The SMS button sends a code and starts a 60-second countdown that
 * blocks resending. Registration chains three requests: phone registration, then phone login with
 * the returned uid and token, then a phone check whose reply refreshes the stored phone. The click
 * handler, the send callback and the timer all share the countingDown flag, and requests tagged
 * with TAG are cancelled in onDestroy.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_SDK;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.entry.User;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.server.net.SignRequestParams;
import com.aldano.gamevideo.umeng.UMConstant;
import com.aldano.gamevideo.umeng.UmengAnalytics;
import com.aldano.gamevideo.util.KeyboardUtil;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.util.SmoothSwitchScreenUtil;
import com.aldano.library.util.StringUtil;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    private ImageButton backButton;
    private EditText passwordEdit, smsCodeEdit, phoneEdit;
    private Button registerButton, smsButton;
    private TextView protocolText;
    private CheckBox protocolCheckBox;

    private String phone, password, smsCode;
    /**
     * Counts down 60 seconds in one-second ticks; it is created in initView and started only after
     * the server confirms that the code was sent.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set from a successful send until the timer finishes; while it is set, taps on the SMS button
     * are ignored and onDestroy knows to cancel the timer.
     */
    private boolean countingDown = false;

    public static void launch(Context from) {
        from.startActivity(new Intent(from, RegisterActivity.class));
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        SmoothSwitchScreenUtil.smoothSwitchScreen(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        smsCodeEdit = (EditText) findViewById(R.id.et_smscode);
        smsButton = (Button) findViewById(R.id.btn_smscode);
        registerButton = (Button) findViewById(R.id.btn_register);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        protocolCheckBox = (CheckBox) findViewById(R.id.cb_protocol);
        protocolText = (TextView) findViewById(R.id.tv_protocol);

        // Any toggle of the agreement box hides the keyboard that was opened from the password
        // field.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyboardUtil.hideKeyboard(passwordEdit);
            }
        });

        backButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);

        // Starts checked, so the agreement check in checkInput passes unless the user unticks the
        // box.
        protocolCheckBox.setChecked(true);

        // Each field gets its own watcher, but all of them call updateRegisterButton, so an edit
        // in any field re-evaluates all three.
        phoneEdit.addTextChangedListener(new InputWatcher());
        smsCodeEdit.addTextChangedListener(new InputWatcher());
        passwordEdit.addTextChangedListener(new InputWatcher());

        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left before the resend text; for example, 42,300 ms
                // remaining gives 42, because integer division drops the fraction.
                smsButton.setText(millisUntilFinished / 1000 + getString(R.string.txt_bind_resend));
            }

            @Override
            public void onFinish() {
                // Clearing the flag and re-enabling the button together let the next tap send a
                // new code.
                countingDown = false;
                smsButton.setText(getString(R.string.get_sms_mark));
                smsButton.setEnabled(true);
            }
        };
    }

    /**
     * Text is trimmed here, so a field holding only spaces keeps the button disabled; onClick, by
     * contrast, reads the untrimmed text.
     */
    private void updateRegisterButton() {
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(passwordEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(smsCodeEdit.getText().toString().trim())) {
            registerButton.setEnabled(false);
        } else {
            registerButton.setEnabled(true);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_smscode:
                // Taps made during the countdown are dropped without any feedback.
                if (!countingDown) {
                    phone = phoneEdit.getText().toString();
                    // An empty field gets its own prompt before the number is tested against the
                    // StringUtil.ZHENGZE_PHONE pattern.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.showToast(GameVideoApp.getString(R.string.input_phone_num));
                    } else if (phone.matches(StringUtil.ZHENGZE_PHONE)) {
                        sendSmsCode();
                    } else {
                        ToastUtil.showToast(GameVideoApp.getString(R.string.error_mobile_error));
                    }
                }
                break;
            case R.id.btn_register:
                // Fields are read at click time into the shared members, which registerAccount and
                // its callbacks then use.
                phone = phoneEdit.getText().toString();
                password = passwordEdit.getText().toString();
                smsCode = smsCodeEdit.getText().toString();
                if (checkInput()) {
                    registerAccount();
                }
                break;
            case R.id.tv_protocol:
                GeneralWebActivity.startWithTitle(this, getString(R.string.app_protocol), API_User.ins().getUserUprot());
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (phoneEdit != null) {
            KeyboardUtil.hideKeyboard(phoneEdit);
        }
        if (smsCodeEdit != null) {
            KeyboardUtil.hideKeyboard(smsCodeEdit);
        }
        if (passwordEdit != null) {
            KeyboardUtil.hideKeyboard(passwordEdit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null && countingDown) {
            countDownTimer.cancel();
        }
        HttpUtils.ins().cancelTag(TAG);
    }

    /**
     * 检查输入是否合法
     */
    private boolean checkInput() {
        // Agreement is checked first, so an unticked box reports only that error even when the
        // other input is also bad.
        if (!protocolCheckBox.isChecked()) {
            ToastUtil.showToast(GameVideoApp.getString(R.string.error_check_agreement));
            return false;
        } else {
            return UserManager.getInstance().checkResetInput(phone, password, smsCode);
        }
    }

    private void sendSmsCode() {
        showLoadingDialog();
        // The callback hides the loading dialog whatever the status. Only a 200 disables the
        // button and starts the countdown; any other status shows the server message and leaves
        // resending possible.
        API_SDK.ins().sendPhoneCode(TAG, phone, "1", new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject rspObject, int statusCode, String msg, int extra, boolean isLocalData) {
                hideLoadingDialog();
                if (statusCode == 200) {
                    smsButton.setEnabled(false);
                    countingDown = true;
                    countDownTimer.start();
                } else {
                    ToastUtil.showToast(msg);
                }
                return false;
            }
        });
    }

    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateRegisterButton();
        }
    }

    /**
     * 注册
     */
    private void registerAccount() {
        showLoadingDialog();
        // The password is sent through SignRequestParams.MDString, while the value passed to
        // setPassword on success is the plain text from the field.
        API_SDK.ins().phoneRegister(TAG, phone, SignRequestParams.MDString(password), smsCode, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject rspObject, int statusCode, String msg, int extra, boolean isLocalData) {
                // On success the dialog stays up, because loginCallback hides it after the
                // follow-up login; on failure it is hidden here.
                if (statusCode == 200 && rspObject != null) {
                    UmengAnalytics.trackEvent(RegisterActivity.this, UMConstant.phone_regist);
                    String uid = rspObject.optString("uid");
                    String userToken = rspObject.optString("token");
                    UserManager.getInstance().setLoginToken(userToken);
                    UserManager.getInstance().setPhone(phone);
                    UserManager.getInstance().setPassword(password);
                    UserManager.getInstance().setLoginType(1);
                    // Login uses the uid and token just returned, so both must be in the
                    // registration reply; optString yields an empty string for a missing key.
                    API_User.ins().phoneLogin(TAG, uid, phone, userToken, loginCallback);
                } else {
                    hideLoadingDialog();
                    ToastUtil.showToast(msg);
                }
                return false;
            }
        });
    }

    /**
     * Final step of registration: parses the whole response into a User with Gson, saves it, fires
     * the phone check, and closes the screen with RESULT_OK without waiting for that check.
     */
    JsonResponseCallback loginCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject rspObject, int statusCode, String msg, int extra, boolean isLocalData) {
            hideLoadingDialog();
            if (statusCode == 200 && rspObject != null) {
                User user = new Gson().fromJson(rspObject.toString(), User.class);
                UserManager.getInstance().saveUser(user);
                // The check's reply is handled by checkPhoneCallback, which touches only
                // UserManager and no views, so it can arrive after this screen has finished.
                API_SDK.ins().checkPhone("http", user.getJoyuid(), checkPhoneCallback);
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                ToastUtil.showToast(msg);
            }
            return false;
        }
    };

    /**
     * Copies the server's phone number into both UserManager's phone field and its current user,
     * then saves that user again.
     */
    JsonResponseCallback checkPhoneCallback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject rspObject, int statusCode, String msg, int extra, boolean isLocalData) {
            if (statusCode == 200 && rspObject != null) {
                String phone = rspObject.optString("phone");
                // A literal "null" string in the reply is stored as an empty phone.
                if (TextUtils.equals(phone, "null")) {
                    phone = "";
                }
                UserManager.getInstance().setPhone(phone);
                UserManager.getInstance().user.setPhone(phone);
                UserManager.getInstance().saveUser(UserManager.getInstance().user);
            }
            return false;
        }
    };
}
