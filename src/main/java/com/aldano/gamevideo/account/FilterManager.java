/*
 * Holds one process-wide set of chosen filter tags and fetches the tag rows a game offers. A
 * screen calls loadFilters to get the rows, then addTag and removeTag as the user picks tags. It
 * reads getFilterParams for the request and getSelectedFilterText for the label. The selection
 * stays in the singleton until clear or release, so every screen that uses getInstance sees the
 * same one.
 */
package com.aldano.gamevideo.account;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldano.gamevideo.server.entry.VideoFilter;
import com.aldano.gamevideo.server.net.HttpMethod;
import com.aldano.gamevideo.server.net.HttpUtils;
import com.aldano.library.net.JsonResponseCallback;
import com.lzy.okgo.cache.CacheMode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频筛选管理：加载游戏的筛选标签，记录当前选中的标签。
 * 每行第一个标签是“全部”，不会被加入选中列表。
 */
public class FilterManager {

    private static final String TYPE_FILTERS = "video/type_filters";

    private static volatile FilterManager instance;

    /**
     * Insertion order is the order in which ids and names appear in the joined strings.
     */
    private final List<VideoFilter.Tag> selectedTags = new ArrayList<>();

    private FilterManager() {

    }

    public static FilterManager getInstance() {
        if (instance == null) {
            synchronized (FilterManager.class) {
                if (instance == null) {
                    instance = new FilterManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载游戏的筛选标签，成功后回调；每行的“全部”标签初始为选中
     *
     * @param tag 取消请求用的标记
     * @param gid 游戏id
     */
    public void loadFilters(String tag, String gid, final OnFilterLoadedListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gid", gid);
        HttpUtils.ins().connected(HttpMethod.POST, TYPE_FILTERS, tag, params, CacheMode.DEFAULT, true, new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject data, int code, String msg, int extra, boolean isCache) {
                // Any other code, or a null body, ends here without calling the listener.
                if (code == 200 && data != null) {
                    JSONArray array = data.optJSONArray("list");
                    List<VideoFilter> filters = new ArrayList<>();
                    // Without a list array, the listener still gets an empty list.
                    if (array != null) {
                        filters = new Gson().fromJson(array.toString(), new TypeToken<List<VideoFilter>>() {
                        }.getType());
                    }
                    for (VideoFilter filter : filters) {
                        if (filter.getTagList() != null && filter.getTagList().size() > 0) {
                            // Only the checked mark on each row's first tag is set; selectedTags
                            // is not touched here, so the caller keeps the marks and the selection
                            // in step.
                            filter.getTagList().get(0).setChecked(true);
                        }
                    }
                    // listener is dereferenced without a check, so it must be non-null.
                    listener.onFilterLoaded(filters);
                }
                return false;
            }
        });
    }

    public void addTag(VideoFilter.Tag tag) {
        // Duplicates, judged by Tag.equals, are ignored, so a tag appears at most once in the
        // joined strings.
        if (!selectedTags.contains(tag)) {
            selectedTags.add(tag);
        }
    }

    public void removeTag(VideoFilter.Tag tag) {
        // Removing a tag that is not in the list does nothing.
        selectedTags.remove(tag);
    }

    /**
     * 清空选中的标签
     */
    public void clear() {
        selectedTags.clear();
    }

    /**
     * 清空选中的标签并释放实例
     */
    public void release() {
        clear();
        // The next getInstance builds a fresh, empty manager; a caller still holding the old
        // reference keeps using the old, now cleared, list.
        instance = null;
    }

    /**
     * 选中标签的id，逗号分隔；没有选中时为空串（全部）
     */
    public String getFilterParams() {
        StringBuilder sb = new StringBuilder();
        for (VideoFilter.Tag tag : selectedTags) {
            // The separator goes before every id but the first, so ids 3 and 7 give "3,7".
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(tag.getTagId());
        }
        return sb.toString();
    }

    /**
     * 当前筛选条件的文字，如“攻略、人族”；没有选中时为“全部”
     */
    public String getSelectedFilterText() {
        StringBuilder sb = new StringBuilder();
        for (VideoFilter.Tag tag : selectedTags) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(tag.getName());
        }
        return sb.length() > 0 ? sb.toString() : "全部";
    }

    public interface OnFilterLoadedListener {
        void onFilterLoaded(List<VideoFilter> filters);
    }
}
