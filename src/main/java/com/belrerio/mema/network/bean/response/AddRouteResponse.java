/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.belrerio.mema.network.bean.response;

public class AddRouteResponse {
}
