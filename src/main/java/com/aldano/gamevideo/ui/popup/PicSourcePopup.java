/*
 * Bottom popup for picking an image source with camera, photo and cancel buttons. A pick reports 0
 * for camera or 1 for photo to the OnPicSourceSelectListener, if one is set, and then dismisses;
 * cancel only dismisses. Showing the popup dims the host activity window to half alpha and dismiss
 * restores it, so the context must be an Activity.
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

public class PicSourcePopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private Button cameraButton;
    private Button photoButton;
    private Button cancelButton;
    private OnPicSourceSelectListener listener;

    public View getPopupView() {
        return contentView;
    }

    /**
     * Spans the screen width with a wrapped height; being focusable and outside-touchable with a
     * background lets outside taps and Back close it.
     */
    public PicSourcePopup(Context context) {
        super(context);
        this.context = context;
        setWidth(GameVideoApp.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // An empty ColorDrawable background is what lets an outside touch dismiss a PopupWindow on
        // older Android versions.
        setBackgroundDrawable(new ColorDrawable());
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_select_pic, null);
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        cameraButton = (Button) contentView.findViewById(R.id.btn_camera);
        photoButton = (Button) contentView.findViewById(R.id.btn_photo);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_camera:
                if(listener != null){
                    // Camera is reported as 0; without a listener the choice is dropped and the
                    // popup still closes.
                    listener.onSourceSelected(0);
                }
                dismiss();
                break;
            case R.id.btn_photo:
                if(listener != null){
                    // Photo is reported as 1.
                    listener.onSourceSelected(1);
                }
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
        // A call while the popup is already showing does nothing, which avoids a second show.
        if (!isShowing()) {
            showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    public void setWindowAlpha(float ratio) {
        // Casting context to Activity throws if the popup was built from any other Context; 0.5
        // dims the window and 1.0 restores it.
        WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
        wl.alpha = ratio;
        ((Activity) context).getWindow().setAttributes(wl);
    }

    public void setListener(OnPicSourceSelectListener listener) {
        this.listener = listener;
    }

    public interface OnPicSourceSelectListener {
        void onSourceSelected(int source);
    }
}
