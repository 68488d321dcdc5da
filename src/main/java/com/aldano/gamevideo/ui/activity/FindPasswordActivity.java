/*
 * Resets an account password using a phone number, an SMS code and a password typed twice. The SMS
 * button validates the phone and asks the server for a code. On a 200 reply the button disables
 * itself and runs a 60-second countdown whose ticks rewrite its label, and smsCountingDown makes
 * further taps do nothing until onFinish re-enables it. A shared text watcher enables the confirm
 * button only when all four fields are non-blank. Confirming copies the inputs into fields, has
 * UserManager check them and sends them, and a successful reset returns the phone and typed
 * password to the caller as RESULT_OK before closing; both requests carry TAG so onDestroy can
 * cancel them.
 */
package com.aldano.gamevideo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.util.KeyboardUtil;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.server.api.API_SDK;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.server.net.SignRequestParams;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.util.SmoothSwitchScreenUtil;
import com.aldano.library.util.StringUtil;

import org.json.JSONObject;

/**
 * 找回密码页面
 */

public class FindPasswordActivity extends BaseActivity {

    /**
     * Tag passed with both requests this page sends, so onDestroy can cancel whichever are still
     * pending with one call.
     */
    private final static String TAG = "FindPasswordActivity";

    private ImageButton backButton;
    private TextView titleView;
    private Button confirmButton;

    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;

    /**
     * Copies of the inputs taken at click time; submitReset and its callback read these fields
     * rather than the views, so the result carries the values that were actually submitted.
     */
    private String phone;
    private String password;
    private String passwordAgain;

    private EditText smsCodeEdit;
    private Button sendSmsButton;
    private String smsCode;
    private CountDownTimer countDownTimer;

    private String pageTitle;

    /**
     * Set after a successful SMS request and cleared in the timer's onFinish; while true, taps on
     * the send button do nothing, and onDestroy cancels the timer only then.
     */
    private boolean smsCountingDown = false;

    /**
     * The title is carried in the "title" extra and read back in initView to fill the title bar.
     */
    public static void launch(Context context, String title) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        SmoothSwitchScreenUtil.smoothSwitchScreen(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleView = (TextView) findViewById(R.id.tv_title);

        sendSmsButton = (Button) findViewById(R.id.btn_smscode);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        smsCodeEdit = (EditText) findViewById(R.id.et_smscode);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordAgainEdit = (EditText) findViewById(R.id.et_password_again);

        backButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Each field gets its own watcher, but every watcher re-checks all four fields, so editing
        // any one of them updates the confirm button.
        phoneEdit.addTextChangedListener(new InputTextWatcher());
        smsCodeEdit.addTextChangedListener(new InputTextWatcher());
        passwordEdit.addTextChangedListener(new InputTextWatcher());
        passwordAgainEdit.addTextChangedListener(new InputTextWatcher());

        pageTitle = getIntent().getStringExtra("title");
        titleView.setText(pageTitle);

        // Runs 60 000 ms, ticking every 1000 ms; a tick with 42 300 ms left shows 42 followed by
        // the resend text, because integer division drops the remainder.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendSmsButton.setText(millisUntilFinished / 1000 + getString(R.string.txt_bind_resend));
            }

            @Override
            public void onFinish() {
                smsCountingDown = false;
                sendSmsButton.setText(getString(R.string.get_sms_mark));
                sendSmsButton.setEnabled(true);
            }
        };
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_smscode:
                // While the countdown runs the tap is ignored, so no second code can be requested
                // before it ends.
                if (!smsCountingDown) {
                    phone = phoneEdit.getText().toString();
                    // Empty and malformed numbers each show their own toast and break out of the
                    // switch before any request is made.
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.showToast(GameVideoApp.getString(R.string.input_phone_num));
                        break;
                    } else if(!phone.matches(StringUtil.ZHENGZE_PHONE)) {
                        ToastUtil.showToast(GameVideoApp.getString(R.string.error_mobile_error));
                        break;
                    }
                    sendSmsCode();
                }
                break;
            case R.id.btn_confirm:
                phone = phoneEdit.getText().toString();
                password = passwordEdit.getText().toString();
                passwordAgain = passwordAgainEdit.getText().toString();
                smsCode = smsCodeEdit.getText().toString();

                // UserManager decides whether the four values are acceptable; submitReset runs
                // only when it returns true.
                if (UserManager.getInstance().checkRegisterInput(phone, password, passwordAgain, smsCode)) {
                    submitReset();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks let this run even if the views were never assigned.
        if (phoneEdit != null) {
            KeyboardUtil.hideKeyboard(phoneEdit);
        }
        if (smsCodeEdit != null) {
            KeyboardUtil.hideKeyboard(smsCodeEdit);
        }
        if (passwordEdit != null) {
            KeyboardUtil.hideKeyboard(passwordEdit);
        }
        if (passwordAgainEdit != null) {
            KeyboardUtil.hideKeyboard(passwordAgainEdit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled only while it is counting; after onFinish there is nothing left
        // to stop.
        if (countDownTimer != null && smsCountingDown)
            countDownTimer.cancel();
        // Cancels any pending reset or SMS request tagged with this page's TAG.
        HttpUtils.ins().cancelTag(TAG);
    }

    private void submitReset() {
        showLoadingDialog();
        // The password is sent through SignRequestParams.MDString, while the plain value stays in
        // the field for the result intent.
        API_SDK.ins().restPassword(TAG, phone, SignRequestParams.MDString(password),
                smsCode, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject json, int code, String msg, int extra, boolean isCache) {
                        hideLoadingDialog();
                        // Only code 200 counts as success; any other code shows the server's msg
                        // and leaves the page open. The callback returns false in both branches.
                        if (code == 200) {
                            Intent intent = new Intent();
                            // The caller receives the phone under "mobile" and the password as
                            // typed under "password", together with RESULT_OK.
                            intent.putExtra("mobile", phone);
                            intent.putExtra("password", password);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showToast(msg);
                        }
                        return false;
                    }
                });
    }

    private void sendSmsCode() {
        showLoadingDialog();
        API_SDK.ins().sendPhoneCode(TAG, phone,
                "2", new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject json, int code, String msg, int extra, boolean isCache) {
                        hideLoadingDialog();
                        // The button is disabled and the flag set before the timer starts, so the
                        // timer's onFinish, which clears both, is the only way back to a usable
                        // button.
                        if (code == 200) {
                            sendSmsButton.setEnabled(false);
                            smsCountingDown = true;
                            countDownTimer.start();
                        } else {
                            ToastUtil.showToast(msg);
                        }
                        return false;
                    }
                });
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateConfirmButton();
        }
    }

    private void updateConfirmButton() {
        // trim() makes a field that holds only spaces count as empty, which keeps the button
        // disabled.
        if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim()) &&
                !TextUtils.isEmpty(passwordEdit.getText().toString().trim()) &&
                !TextUtils.isEmpty(passwordAgainEdit.getText().toString().trim()) &&
                !TextUtils.isEmpty(smsCodeEdit.getText().toString().trim())) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }
}
