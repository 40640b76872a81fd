/*
 * Caches NewsInfo objects in an int-keyed SparseArray under each one's getId(), so a later entry
 * with the same id replaces the earlier one; null inputs are ignored.
 */
package com.belrerio.mema.viewmodel;

import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

import com.belrerio.mema.network.bean.NewsInfo;

public class CommunityViewModel extends ViewModel {

    private final SparseArray<NewsInfo> newsInfoSparseArray = new SparseArray<>();

    /**
     * The position argument is used as the key, so it must be the id the entry was stored under;
     * an unknown key returns null.
     */
    public NewsInfo getCurNewsInfo(int position) {
        return newsInfoSparseArray.get(position);
    }

    public void setCurNewsInfo(NewsInfo newsInfo) {
        if (newsInfo != null) {
            newsInfoSparseArray.put(newsInfo.getId(), newsInfo);
        }
    }

    public void removeCurNewsInfo(int position) {
        newsInfoSparseArray.remove(position);
    }

    public void clearData() {
        newsInfoSparseArray.clear();
    }
}
