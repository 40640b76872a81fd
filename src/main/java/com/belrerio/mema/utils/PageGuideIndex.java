/*
 * Declares eighteen int constants with the distinct values 1 to 18, each naming a page or screen;
 * as interface fields they are implicitly public, static and final.
 */
package com.belrerio.mema.utils;

public interface PageGuideIndex {
   int route_main=1;
   int route_detail=2;
   int sensor_home=3;
   int home_me=4;
   int page_sort=5;
   int gpx_file=6;
   int fit_file=7;
   int record_lap=8;
   int record_chart=9;
   int record_chart_detail=10;
   int home_static=11;
   int static_detail=12;
   int device_manage=13;
   int device_fault=14;
   int device_video=15;
   int page_setting=16;
   int sport_mode=17;
   int home_merge=18;



}
