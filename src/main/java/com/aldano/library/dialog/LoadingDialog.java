/*
 * Modal loading indicator with an optional message; the layout and style come from library
 * resources.
 */
package com.aldano.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldano.library.R;

/**
 * 功能：加载中对话框（转圈和可选的文字）
 */
public class LoadingDialog extends Dialog {
    private TextView contentText;

    public LoadingDialog(Context context) {
        super(context, R.style.LibDialog);
        setContentView(R.layout.lib_dialog_loading);
        contentText = (TextView) findViewById(R.id.lib_tv_loading_content);
    }

    /**
     * 设置提示文字，空字符串不显示文字
     */
    public void setContent(String content) {
        // Text is set even when empty, so an empty call also clears an old message while hiding
        // the view.
        contentText.setText(content);
        contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }
}
