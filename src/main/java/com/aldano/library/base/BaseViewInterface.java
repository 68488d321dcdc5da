/*
 * Hooks that BaseActivity.onCreate calls: initView first, then initData.
 */
package com.aldano.library.base;

public interface BaseViewInterface {
    void initView();
    void initData();
}
