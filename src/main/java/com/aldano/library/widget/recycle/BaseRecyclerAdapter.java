/*
 * Binds rows from a list owned by the caller. The two-argument onBindViewHolder installs a row
 * click listener when one is set, then hands the element at that position to the subclass's
 * three-argument onBindViewHolder. The list is held by reference, so the caller changes it and
 * then notifies the adapter. getItemCount reports 0 while the list is null.
 */
package com.aldano.library.widget.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * 列表Adapter基类：持有调用方传入的数据列表（同一个实例，调用方改动后notify即可），
 * 绑定时把对应位置的数据交给子类，并给每行设置点击（回调的position是数据下标）
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseRecyclerViewHolder> {

    private List<T> mDataList;
    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(List<T> dataList) {
        this.mDataList = dataList;
    }

    public abstract void onBindViewHolder(BaseRecyclerViewHolder holder, int position, T data);

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, final int position) {
        // 先设行点击，子类在绑定里自己设的点击会覆盖它
        if (mOnItemClickListener != null) {
            // The listener field is read again inside onClick, so clearing it later stops clicks
            // on rows that are already bound. A listener set later only reaches rows bound after
            // that. The id comes from getItemId, which is RecyclerView's NO_ID unless a subclass
            // overrides it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, getItemId(position));
                    }
                }
            });
        }
        // Binding is only requested for positions below getItemCount, so a null list, which counts
        // as 0 rows, never reaches this get.
        onBindViewHolder(holder, position, mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, long id);
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
