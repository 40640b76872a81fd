/*
 * Holds the IImageLoader as a singleton. Set the loader before RichTextEditor.insertImage runs,
 * since a null loader leaves inserted pictures unloaded.
 */
package com.belrerio.mema.richtext;

/**
 * App-wide settings of the rich text editor: the image loader it draws pictures with.
 */
public class XRichText {

    private static final XRichText INSTANCE = new XRichText();
    private IImageLoader imageLoader;

    private XRichText() {
    }

    public static XRichText getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Package-private, so only the rich text classes read it.
     */
    IImageLoader getImageLoader() {
        return imageLoader;
    }
}
