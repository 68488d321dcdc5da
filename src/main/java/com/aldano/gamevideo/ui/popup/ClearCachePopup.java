/*
 * Bottom popup with a clear button and a cancel button. Clear calls the OnClearListener, if one is
 * set, and then dismisses; cancel only dismisses. Showing the popup dims the host activity window
 * to half alpha, and dismiss restores it, so the context passed in must be an Activity.
 */
package com.aldano.gamevideo.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;

public class ClearCachePopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private Button clearButton;
    private Button cancelButton;
    private OnClearListener listener;

    public View getPopupView() {
        return contentView;
    }

    /**
     * Spans the screen width with a wrapped height; being focusable and outside-touchable with a
     * background lets outside taps and Back close it.
     */
    public ClearCachePopup(Context context) {
        super(context);
        this.context = context;
        setWidth(GameVideoApp.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // An empty ColorDrawable background is what lets an outside touch dismiss a PopupWindow on
        // older Android versions.
        setBackgroundDrawable(new ColorDrawable());
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_clear_cache, null);
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        clearButton = (Button) contentView.findViewById(R.id.btn_clear);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                if (listener != null) {
                    listener.onClear();
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    public void showAtBottom(View rootView) {
        // A call while the popup is already showing does nothing.
        if (!isShowing()) {
            showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    public void setWindowAlpha(float ratio) {
        // Casting context to Activity throws if the popup was built from any other Context; 1.0 is
        // fully opaque and 0.5 is the dimmed state.
        WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
        wl.alpha = ratio;
        ((Activity) context).getWindow().setAttributes(wl);
    }

    public void setOnClearListener(OnClearListener listener) {
        this.listener = listener;
    }

    public interface OnClearListener {
        void onClear();
    }
}
