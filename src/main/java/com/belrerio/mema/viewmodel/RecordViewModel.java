/*
 * Caches RecordData per record id and creates an empty one on first request, so getRecordData
 * never returns null.
 */
package com.belrerio.mema.viewmodel;

import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

import com.belrerio.mema.bean.RecordData;

/**
 * 按id全局缓存RecordData对象
 */
public class RecordViewModel extends ViewModel {
    private final SparseArray<RecordData> recordDataSparseArray = new SparseArray<>();

    public RecordData getRecordData(long recordId) {
        // The cast keeps only the low 32 bits of the id, so ids 1 and 4294967297 share one entry.
        RecordData recordData = recordDataSparseArray.get((int) recordId, null);
        if (recordData == null) {
            recordData = new RecordData();
            recordDataSparseArray.put((int) recordId, recordData);
        }
        return recordData;
    }


    /**
     * Returns the live cache itself, so changes through it affect later getRecordData results.
     */
    public SparseArray<RecordData> getRecordDataSparseArray() {
        return recordDataSparseArray;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Log.e("RecordViewModel", "onCleared");
    }
}
