/*
 * Generic prompt dialog built from a fixed library layout. Title and description hide themselves
 * when given empty text. Each button setter shows its button, wires its listener and recomputes
 * whether the divider between the two buttons is needed.
 */
package com.aldano.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldano.library.R;

/**
 * 功能：普通提示框（标题、说明、一到两个按钮）
 * <p>
 * button1 is on the left, button2 on the right; a button shows only once it is set. A click does
 * not dismiss the dialog: the listener does that itself.
 */
public class NormalDialog extends Dialog {
    private TextView titleText;
    private TextView desText;
    private Button button1;
    private Button button2;
    private View buttonDivider;

    public NormalDialog(Context context) {
        super(context, R.style.LibDialog);
        setContentView(R.layout.lib_dialog_normal);
        titleText = (TextView) findViewById(R.id.lib_tv_dialog_title);
        desText = (TextView) findViewById(R.id.lib_tv_dialog_des);
        button1 = (Button) findViewById(R.id.lib_btn_dialog_1);
        button2 = (Button) findViewById(R.id.lib_btn_dialog_2);
        buttonDivider = findViewById(R.id.lib_v_dialog_button_divider);
    }

    /**
     * A null or empty title hides the title view, so the description can stand alone.
     */
    public void setPromptTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTextDes(String des) {
        desText.setText(des);
        desText.setVisibility(TextUtils.isEmpty(des) ? View.GONE : View.VISIBLE);
    }

    public void setButton1(String text, DialogButtonOnClickListener listener) {
        setButton(button1, text, listener);
    }

    public void setButton2(String text, DialogButtonOnClickListener listener) {
        setButton(button2, text, listener);
    }

    /**
     * Nothing here hides a button again; setting it twice only replaces its text and listener.
     */
    private void setButton(Button button, String text, final DialogButtonOnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the button visible but inert.
                if (listener != null) {
                    listener.onClick(v, NormalDialog.this);
                }
            }
        });
        // The divider shows only when both buttons are visible, e.g. after setButton1 alone it
        // stays gone until setButton2 is called.
        buttonDivider.setVisibility(button1.getVisibility() == View.VISIBLE && button2.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the clicked view and the dialog, so the handler can dismiss it.
     */
    public interface DialogButtonOnClickListener {
        void onClick(View view, NormalDialog dialog);
    }
}
