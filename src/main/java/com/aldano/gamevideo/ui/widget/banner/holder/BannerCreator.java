/*
 * Factory contract: each call yields a new BannerHolder for one banner page.
 */
package com.aldano.gamevideo.ui.widget.banner.holder;

/**
 * 为 banner 的每一页创建一个 BannerHolder
 */
public interface BannerCreator {
    BannerHolder createHolder();
}
