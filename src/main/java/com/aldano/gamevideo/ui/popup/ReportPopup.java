/*
 * Centered popup that lists report reasons from a string array and files a report through
 * API_User. Picking a reason sends the request and closes the popup at once, without waiting for
 * the reply; only a 200 reply shows a success toast. Showing the popup dims the host activity
 * window to half alpha and dismiss restores it, so the context must be an Activity.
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
import android.widget.ListView;
import android.widget.PopupWindow;

import com.aldano.gamevideo.GameVideoApp;
import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.api.API_User;
import com.aldano.gamevideo.ui.adapter.ReportAdapter;
import com.aldano.gamevideo.util.ToastUtil;
import com.aldano.library.net.JsonResponseCallback;

import org.json.JSONObject;

public class ReportPopup extends PopupWindow implements View.OnClickListener, ReportAdapter.OnReportClickListener {
    private Context context;

    private ListView reasonList;
    private Button cancelButton;

    private ReportAdapter reportAdapter;

    private String[] reasons;
    /**
     * Id of the item being reported; it is sent with each report.
     */
    public String targetId;
    public String reportType;

    public ReportPopup(Context context, String reportType, String targetId) {
        this.context = context;
        this.reportType = reportType;
        this.targetId = targetId;
        // The width is ten thirteenths of the screen; for example, 1080 pixels gives 10800 / 13,
        // which integer division makes 830.
        setWidth(GameVideoApp.getScreenWidth() * 10 / 13);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.ReportPopAnimationStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_report, null);
        setContentView(contentView);
        initViews(contentView);
        initReasonList();
    }

    private void initViews(View contentView) {
        reasonList = (ListView) contentView.findViewById(R.id.lv_report);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * The reasons come from R.array.reportArray, so their order fixes the code each one is sent
     * as.
     */
    private void initReasonList() {
        reasons = context.getResources().getStringArray(R.array.reportArray);
        reportAdapter = new ReportAdapter(reasons);
        reportAdapter.setOnReportClickListener(this);
        reasonList.setAdapter(reportAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Every way of closing, including an outside tap, Back or a picked reason, resets the
        // window alpha here.
        super.dismiss();
        setWindowAlpha(1f);
    }

    public void showAtCenter(View rootView) {
        // A call while the popup is already showing does nothing.
        if (!isShowing()) {
            showAtLocation(rootView, Gravity.CENTER, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    @Override
    public void onReasonSelected(int position) {
        // The request is sent before the popup closes; its callback shows the toast with an
        // application-level string, so the popup's views are not needed by then.
        submitReport(position);
        dismiss();
    }

    public void submitReport(int position) {
        // The reason code is the list position plus one, so the first reason is sent as 1. Any
        // reply other than 200 shows nothing.
        API_User.ins().report("http", UserManager.getInstance().getUid(), targetId, position+1, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject jsonObject, int errCode, String desc, int extra, boolean isCache) {
                if (errCode == 200) {
                    ToastUtil.showToast(GameVideoApp.getString(R.string.report_success));
                }
                return false;
            }
        });
    }

    public void setWindowAlpha(float ratio) {
        // Casting context to Activity throws if the popup was built from any other Context; 0.5
        // dims the window and 1.0 restores it.
        WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
        wl.alpha = ratio;
        ((Activity) context).getWindow().setAttributes(wl);
    }
}
