/*
 * Keeps every paragraph and picture in one vertical LinearLayout, since a ScrollView holds a
 * single child. insertImage finds the child holding focus, inserts a picture frame after it and a
 * fresh field after that, and moves focus to the new field. The next picture therefore goes below
 * this one.
 */
package com.belrerio.mema.richtext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Scrolling editor of text paragraphs and pictures. It starts with one text field; inserting a
 * picture puts it after the focused field (or at the end) and opens a new text field below it.
 */
public class RichTextEditor extends ScrollView {

    private final LinearLayout container;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.addView(newEditText());
    }

    private EditText newEditText() {
        EditText et = new EditText(getContext());
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et.setGravity(Gravity.TOP | Gravity.START);
        // A null background removes the field's underline so the paragraphs read as one text.
        et.setBackground(null);
        et.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return et;
    }

    public void insertImage(String imagePath) {
        View focused = container.getFocusedChild();
        // getFocusedChild returns the direct child holding focus, so with [text0] focused the
        // picture goes to index 1 and the new field to 2. The focused field is not split, so all
        // its text stays above the picture.
        int index = focused == null ? container.getChildCount() : container.indexOfChild(focused) + 1;
        RelativeLayout frame = new RelativeLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(frame, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        IImageLoader loader = XRichText.getInstance().getImageLoader();
        if (loader != null) {
            // Passing 0 lets the loader size the view from the picture; with no loader set, the
            // frame stays empty.
            loader.loadImage(imagePath, imageView, 0);
        }
        EditText next = newEditText();
        container.addView(next, index + 1);
        next.requestFocus();
    }
}
