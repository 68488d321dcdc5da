/*
 * Shows report reasons from a string array as list rows and reports a tap as the reason's index
 * through OnReportClickListener, so the caller maps the position back to its own array.
 */
package com.aldano.gamevideo.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldano.gamevideo.R;

/**
 * @des 举报Adapter
 */

public class ReportAdapter extends BaseAdapter {
    private String[] reasons;
    private OnReportClickListener listener;

    public ReportAdapter(String[] reasons) {
        this.reasons = reasons;
    }

    public void setOnReportClickListener(OnReportClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so getView is never asked for a row.
        return reasons == null ? 0 : reasons.length;
    }

    @Override
    public Object getItem(int position) {
        return reasons == null ? 0 : reasons[position];
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ReportViewHolder viewHolder;
        // A new row gets its holder stored as the view tag. A recycled row gets it back from the
        // tag instead of looking up the TextView again.
        if (view == null) {
            viewHolder = new ReportViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_report, null);
            viewHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ReportViewHolder) view.getTag();
        }
        viewHolder.contentText.setText(reasons[position]);
        // The listener field is read when the row is tapped, so a listener set after binding still
        // receives taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReasonSelected(position);
                }
            }
        });
        return view;
    }

    static class ReportViewHolder {
        TextView contentText;

    }

    public interface OnReportClickListener {
        /**
         * 当举报原因被点击时回调
         * @param position 举报原因在原因列表中的位置
         */
        void onReasonSelected(int position);
    }

}
