/*
 * Integer codes for route list categories, from recommended (1) to competition (6).
 */
package com.belrerio.mema.constant;

public  interface RouteType {
    int recommend = 1;
    int mine = 2;
    int collect = 3;
    int search = 4;
    int nearby = 5;
    int competition = 6;
}
