/*
 * Collects feedback text and a contact string and sends both with the current uid through
 * API_User.feedBack. Watchers on the two fields only recolor the submit button, purple when both
 * trimmed fields hold text and grey otherwise, so submitFeedback still validates the input on its
 * own. A loading dialog covers the request; success closes the screen, and failure keeps the input
 * so it can be sent again. Requests carry TAG and are cancelled in onDestroy.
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

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.JsonResponseCallback;

import org.json.JSONObject;

/**
 * 用户意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    private static final String TAG = "FeedbackActivity";
    private ImageButton backButton;
    private Button submitButton;
    private EditText contentEdit;
    private EditText contactEdit;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        submitButton = (Button) findViewById(R.id.btn_submit);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new FeedbackInputWatcher());
        contactEdit.addTextChangedListener(new FeedbackInputWatcher());
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpUtils.ins().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // Both values are trimmed here, so whitespace-only input counts as empty in the
                // checks that follow.
                submitFeedback(contentEdit.getText().toString().trim(), contactEdit.getText().toString().trim());
                break;
        }
    }

    class FeedbackInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher changes only the text color, never the enabled state; the color is just
            // a hint that both fields are filled.
            if (!TextUtils.isEmpty(contentEdit.getText().toString().trim()) && !TextUtils.isEmpty(contactEdit.getText().toString().trim())) {
                submitButton.setTextColor(ContextCompat.getColor(FeedbackActivity.this, R.color.def_purple_color));
            } else {
                submitButton.setTextColor(ContextCompat.getColor(FeedbackActivity.this, R.color.black_20));
            }
        }
    }

    // 提交反馈
    private void submitFeedback(String content, String contact) {
        // 判断合法性
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(getString(R.string.feedback_content_empty));
            return;
        }
        // The content check runs first, so with both fields empty only the content toast appears.
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.showToast(getString(R.string.feedback_contact_empty));
            return;
        }
        showLoadingDialog();
        API_User.ins().feedBack(TAG, UserManager.getInstance().getUid(), content, contact, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject response, int errno, String errmsg, int errtag, boolean isCache) {
                // The dialog is hidden before the result is checked, so it closes on both
                // outcomes.
                hideLoadingDialog();
                if (errno == 200) {
                    ToastUtil.showToast(getString(R.string.feedback_success));
                    finish();
                } else {
                    // Failure shows a fixed local message rather than the server's errmsg.
                    ToastUtil.showToast(getString(R.string.feedback_failed));
                }
                return false;
            }
        });
    }
}
