/*
 * Int codes 0 to 3 that pick which record period to refresh: week, month, year or total.
 */
package com.belrerio.mema.inf;

public interface RecordDataChange {
     //记录刷新类型
     int RECORD_TYPE_WEEK = 0;
     int RECORD_TYPE_MONTH = 1;
     int RECORD_TYPE_YEAR = 2;
     int RECORD_TYPE_TOTAL = 3;

 }
