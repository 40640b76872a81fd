package com.belrerio.mema.network.bean.request;

public class AddFeedbackRequest {
}
