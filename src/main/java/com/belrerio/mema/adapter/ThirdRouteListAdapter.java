/*
 * Declares an empty public class with no fields or methods.
 */
package com.belrerio.mema.adapter;

public class ThirdRouteListAdapter {}
