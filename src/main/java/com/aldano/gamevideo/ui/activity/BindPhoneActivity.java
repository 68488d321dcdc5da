/*
 * Lets the user bind a phone number to the current account in two steps: request an SMS code for a
 * number that matches StringUtil.ZHENGZE_PHONE, then submit the number together with the code. A
 * successful code request disables the code button and starts a 60-second countdown whose ticks
 * rewrite the button label; onFinish re-enables the button and clears isCounting. Text watchers on
 * both fields keep the finish button enabled only while neither field is blank. A successful bind
 * writes the phone into UserManager, saves the user and closes the screen; both network calls
 * carry TAG so that onDestroy can cancel them.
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
import android.widget.EditText;
import android.widget.ImageButton;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_SDK;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;
import com.aldano.library.util.StringUtil;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseActivity {
    /**
     * Tag attached to both requests sent from this screen, so onDestroy can cancel them in one
     * call.
     */
    private static final String TAG = "BindPhoneActivity";
    private ImageButton backButton;
    private Button smsCodeButton;
    private Button finishButton;
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    /**
     * phone and smsCode are copied from the fields on each click; submitBind and the bind callback
     * read these copies, not the live fields.
     */
    private String phone;
    private String smsCode;
    /**
     * True from a successful code request until the countdown finishes; while it is set, taps on
     * the code button are ignored even if the button is enabled.
     */
    private boolean isCounting = false;
    private String lastInput;
    private CountDownTimer countDownTimer;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BindPhoneActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        smsCodeButton = (Button) findViewById(R.id.btn_smscode);
        finishButton = (Button) findViewById(R.id.btn_finish);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        smsCodeEdit = (EditText) findViewById(R.id.et_smscode);

        backButton.setOnClickListener(this);
        smsCodeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new BindPhoneInputWatcher());
        smsCodeEdit.addTextChangedListener(new BindPhoneInputWatcher());
        // Runs for 60,000 ms with a tick every 1,000 ms; the timer is created once here and
        // restarted by each successful code request.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 42,300 ms left shows 42 followed by the
                // resend text.
                smsCodeButton.setText(millisUntilFinished / 1000 + getString(R.string.txt_bind_resend));
            }

            @Override
            public void onFinish() {
                isCounting = false;
                smsCodeButton.setText(getString(R.string.get_sms_mark));
                smsCodeButton.setEnabled(true);
            }
        };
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
                // Checks run in order: empty number first, then the phone pattern; only a number
                // that passes both reaches requestSmsCode.
                if (!isCounting) {
                    phone = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.showToast(GameVideoApp.getString(R.string.input_phone_num));
                    } else {
                        if (phone.matches(StringUtil.ZHENGZE_PHONE)) {
                            requestSmsCode();
                        } else {
                            ToastUtil.showToast(GameVideoApp.getString(R.string.error_mobile_error));
                        }
                    }
                }
                break;
            case R.id.btn_finish:
                // Values are read without trimming, so submitBind validates exactly what was
                // typed, while the button-state check trims.
                phone = phoneEdit.getText().toString();
                smsCode = smsCodeEdit.getText().toString();
                submitBind();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests sent under TAG and the countdown when the screen is destroyed.
        HttpUtils.ins().cancelTag(TAG);
        countDownTimer.cancel();
    }

    private class BindPhoneInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    }

    /**
     * Called after each edit in either field; the finish button is enabled only when both trimmed
     * texts are non-empty.
     */
    private void updateButtonState() {
        if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                && !TextUtils.isEmpty(smsCodeEdit.getText().toString().trim())) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }

    private void requestSmsCode() {
        showLoadingDialog();
        // The countdown starts only in the success branch (errno 200), so a failed send leaves the
        // button usable and shows the server's message instead.
        API_SDK.ins().sendPhoneCode(TAG, phone, "3", new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int errtag, boolean isCache) {
                hideLoadingDialog();
                if (errno == 200) {
                    smsCodeButton.setEnabled(false);
                    isCounting = true;
                    countDownTimer.start();
                } else {
                    ToastUtil.showToast(errmsg);
                }

                return false;
            }
        });
    }

    private void submitBind() {
        // Validation stops at the first failure, in the order empty number, bad pattern, empty
        // code; each failure has its own toast.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(GameVideoApp.getString(R.string.error_mobile_empty));
        } else {
            if (!phone.matches(StringUtil.ZHENGZE_PHONE)) {
                ToastUtil.showToast(GameVideoApp.getString(R.string.error_mobile_error));
            } else if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.showToast(GameVideoApp.getString(R.string.error_mobile_vertify));
            } else {
                // On errno 200 the phone is set on the cached user object, the user is saved, and
                // UserManager's own phone value is updated before the screen closes.
                API_SDK.ins().bindPhone(TAG, UserManager.getInstance().getUid(), phone, smsCode, new JsonResponseCallback() {
                    @Override
                    public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int errtag, boolean isCache) {
                        if (errno == 200) {
                            ToastUtil.showToast(getString(R.string.bind_phone_success));
                            UserManager.getInstance().user.setPhone(phone);
                            UserManager.getInstance().saveUser(UserManager.getInstance().user);
                            UserManager.getInstance().setPhone(phone);
                            finish();
                        } else {
                            ToastUtil.showToast(errmsg);
                        }
                        return false;
                    }
                });
            }
        }
    }
}
