/*
 * Runs a video search screen whose one container swaps between a history/recommendation fragment,
 * a suggestion fragment and a results fragment. An empty search box shows the history fragment. A
 * search starts from the keyboard's search action or from an EVENT_SEARCH_KEYWORD event. Either
 * way, search records the keyword, announces the history change and shows a new results fragment.
 * The event listener is registered in initData and removed in onDestroy.
 */
package com.aldano.gamevideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldano.gamevideo.R;
import com.aldano.gamevideo.account.UserManager;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.gamevideo.ui.home.SearchQuickFragment;
import com.aldano.gamevideo.ui.home.SearchRecommandFragment;
import com.aldano.gamevideo.ui.home.SearchResultFragment;
import com.aldano.gamevideo.util.KeyboardUtil;
import com.aldano.gamevideo.constant.EventCodes;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.umeng.socialize.UMShareAPI;

public class SearchVideoActivity extends BaseActivity {
    private ImageButton clearButton;
    private EditText searchEdit;
    private Button cancelButton;
    public static final String TAG = "SearchVideoActivity";

    /**
     * Created on first use and reused afterwards; later calls only replace its keyword.
     */
    private SearchQuickFragment suggestFragment;
    private SearchRecommandFragment historyFragment;

    public static void launch(Context from) {
        from.startActivity(new Intent(from, SearchVideoActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        clearButton = (ImageButton) findViewById(R.id.ib_clear);
        searchEdit = (EditText) findViewById(R.id.et_search);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Only the search action runs a search.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyword = searchEdit.getText().toString().trim();
                        search(keyword);
                        break;
                    default:
                        break;
                }
                // Returning true consumes every editor action, including those that are not the
                // search action.
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box, whether by typing or by the clear button's setText(""),
                // returns the container to the history fragment.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    showHistoryFragment();
                }
            }
        });

        // The history fragment is the initial content, shown before any text is entered.
        showHistoryFragment();
    }

    @Override
    public void initData() {
        EventManager.ins().registListener(EventCodes.EVENT_SEARCH_KEYWORD, searchListener);
    }

    private void showHistoryFragment() {
        // The same history fragment instance is reused each time the box empties.
        if (historyFragment == null) {
            historyFragment = new SearchRecommandFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_container, historyFragment);
        // commitAllowingStateLoss lets the swap go ahead even after the activity state has been
        // saved, such as when an event arrives late; the swap may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void showSuggestFragment(String keyword) {
        if (suggestFragment == null) {
            suggestFragment = SearchQuickFragment.newInstance();
            suggestFragment.setKeyword(keyword);
        } else {
            suggestFragment.setKeyword(keyword);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_container, suggestFragment);
        transaction.commitAllowingStateLoss();
    }

    private void search(final String keyword) {
        // Blank keywords are ignored; the editor path trims first, but keywords from events are
        // not trimmed here.
        if (!TextUtils.isEmpty(keyword)) {
            // setText fires the text watcher, which shows the clear button because the text is
            // non-empty.
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            searchEdit.clearFocus();
            KeyboardUtil.hideKeyboard(searchEdit);

            UserManager.getInstance().addSearchHistory(keyword);
            // Notifies listeners of EVENT_SEARCH_HISTORY_CHANGED so they can refresh; both
            // arguments are zero and there is no payload.
            EventManager.ins().sendEvent(EventCodes.EVENT_SEARCH_HISTORY_CHANGED, 0, 0, null);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Every search builds a new results fragment rather than reusing one.
            transaction.replace(R.id.fl_container, SearchResultFragment.newInstance(keyword));
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.ib_clear:
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventCodes.EVENT_SEARCH_KEYWORD, searchListener);
        HttpUtils.ins().cancelTag(TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to UMShareAPI so that flows it started from this activity receive
        // their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private EventListener searchListener = new EventListener() {
        @Override
        public void handleMessage(int id, int arg1, int arg2, Object obj) {
            // Any non-null payload is accepted, and its toString() becomes the keyword.
            if (id == EventCodes.EVENT_SEARCH_KEYWORD && obj != null) {
                String keyword = obj.toString();
                search(keyword);
            }
        }
    };
}
