/*
 * Builds a vertical stack of progress bar, message and button, then inserts itself above the
 * target in the view tree. Each show method chooses which children are visible and sets the
 * message, then makes the whole overlay visible; showContent only hides it again. Loading, empty
 * and error states share the one TextView, so only the text from the last call remains.
 */
package com.aldano.library.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.library.R;

/**
 * 盖在目标View上的加载中/空数据/出错页面。构造时自己挂到目标View上：
 * 目标的父布局是FrameLayout或RelativeLayout时，以相同的布局参数加在目标后面；
 * 否则用一个FrameLayout在原位置替换目标，把目标和自己放进去。
 * 刚创建时隐藏（显示内容）。
 */
public class EmptyLayout extends FrameLayout {

    private ProgressBar loadingBar;
    private TextView messageText;
    private Button emptyButton;
    /**
     * Message used by showEmpty; setEmptyText changes it for later calls only, not the text
     * already on screen.
     */
    private String emptyText;

    public EmptyLayout(Context context, View target) {
        super(context);
        emptyText = context.getString(R.string.lib_widget_empty);
        setBackgroundColor(ContextCompat.getColor(context, R.color.lib_widget_empty_bg));
        // 显示时拦住点击，不让下面的列表响应
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingBar = new ProgressBar(context);
        box.addView(loadingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(14);
        messageText.setTextColor(ContextCompat.getColor(context, R.color.lib_widget_hint_text));
        // 10 dp converted to pixels and truncated.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        messageText.setPadding(padding, padding, padding, padding);
        box.addView(messageText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyButton = new Button(context);
        emptyButton.setText(R.string.lib_widget_retry);
        box.addView(emptyButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The stack is centred in the overlay, which covers the target's area.
        addView(box, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setVisibility(GONE);
        attachTo(target);
    }

    private void attachTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            // A target without a parent leaves the overlay detached, so show calls have no visible
            // effect unless it is added elsewhere.
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (parent instanceof RelativeLayout && lp instanceof RelativeLayout.LayoutParams) {
            // 复制目标的尺寸、边距和相对规则，盖在目标同一位置
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);
            int[] rules = ((RelativeLayout.LayoutParams) lp).getRules();
            for (int verb = 0; verb < rules.length; verb++) {
                params.addRule(verb, rules[verb]);
            }
            // Index + 1 places the overlay right after the target, so it draws on top of it.
            parent.addView(this, index + 1, params);
        } else if (parent instanceof FrameLayout && lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp);
            // Keeps the target's gravity so the overlay lines up with it.
            params.gravity = ((FrameLayout.LayoutParams) lp).gravity;
            parent.addView(this, index + 1, params);
        } else {
            FrameLayout wrapper = new FrameLayout(getContext());
            // The target is removed first because a view can have only one parent; the wrapper
            // then takes the target's index and original layout params, so the parent's layout is
            // unchanged.
            parent.removeViewAt(index);
            wrapper.addView(target, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            wrapper.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            parent.addView(wrapper, index, lp);
        }
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        loadingBar.setVisibility(VISIBLE);
        messageText.setText(R.string.lib_widget_loading);
        emptyButton.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * 隐藏自己，显示目标View
     */
    public void showContent() {
        setVisibility(GONE);
    }

    /**
     * 显示空数据文字
     */
    public void showEmpty() {
        loadingBar.setVisibility(GONE);
        messageText.setText(emptyText);
        emptyButton.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * code为200时显示空数据，否则显示出错文字和重新加载按钮
     */
    public void showEmptyOrError(int code) {
        // 200 is treated as a successful response with no data; any other code shows the error
        // text and the retry button.
        if (code == 200) {
            showEmpty();
            return;
        }
        loadingBar.setVisibility(GONE);
        messageText.setText(R.string.lib_widget_error);
        emptyButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    /**
     * 重新加载按钮的点击
     */
    public void setEmptyButtonClickListener(View.OnClickListener listener) {
        // The button is visible only in the error state, so this listener can only fire from
        // there.
        emptyButton.setOnClickListener(listener);
    }
}
