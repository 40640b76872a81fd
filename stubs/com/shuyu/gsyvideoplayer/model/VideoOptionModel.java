// Stand-in for GSYVideoPlayer's VideoOptionModel (not the library): one player option (category,
// name, value).
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private final int category, value;
    private final String name;

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }
}
