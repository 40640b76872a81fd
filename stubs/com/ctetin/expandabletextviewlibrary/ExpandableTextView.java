// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary), not the library: shows
// text cut to four lines with a clickable expand word, or whole with a contract word; web addresses
// show as the web-link text and report clicks. A bound model keeps its expanded state across reuse
// of the view.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.ctetin.expandabletextviewlibrary.app.LinkType;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;

public class ExpandableTextView extends TextView {
    public interface OnLinkClickListener {
        void onLinkClickListener(LinkType type, String content, String selfContent);
    }

    /**
     * Fixed here; the library reads the line limit from its ep_max_line attribute, default 4,
     * which this constructor ignores.
     */
    private static final int LIMIT_LINES = 4;
    /**
     * Expanded state is kept in this weak map keyed by the model; the library's bind takes an
     * ExpandableStatusFix and stores the state in the model itself.
     */
    private static final Map<Object, Boolean> EXPANDED = new WeakHashMap<>();
    private String mContent = "", mExpand = "expand", mContract = "collapse", mWebLink;
    private Object mModel;
    private boolean mExpanded;
    private OnLinkClickListener mLinkListener;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> { if (r - l != or - ol) post(this::render); });
    }

    public void setExpandString(String s) { mExpand = s; }
    public void setContractString(String s) { mContract = s; }
    /** Text shown in place of each web address. */
    public void setWebLink(String s) { mWebLink = s; }
    public void setLinkClickListener(OnLinkClickListener l) { mLinkListener = l; }

    /** Ties the expanded state to model; call before setContent. */
    public void bind(Object model) {
        mModel = model;
        Boolean e = model == null ? null : EXPANDED.get(model);
        mExpanded = e != null && e;
    }

    public void setContent(String content) {
        mContent = content == null ? "" : content;
        render();
    }

    private void toggle() {
        mExpanded = !mExpanded;
        if (mModel != null) EXPANDED.put(mModel, mExpanded);
        render();
    }

    private static void click(SpannableStringBuilder sb, int start, Runnable r) {
        sb.setSpan(new ClickableSpan() {
            @Override public void onClick(View widget) { r.run(); }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private SpannableStringBuilder linked() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Matcher m = Patterns.WEB_URL.matcher(mContent);
        int last = 0;
        while (m.find()) {
            sb.append(mContent, last, m.start());
            String url = m.group(), shown = mWebLink != null ? mWebLink : url;
            int start = sb.length();
            sb.append(shown);
            click(sb, start, () -> { if (mLinkListener != null) mLinkListener.onLinkClickListener(LinkType.LINK_TYPE, url, shown); });
            last = m.end();
        }
        return sb.append(mContent, last, mContent.length());
    }

    private void render() {
        SpannableStringBuilder sb = linked();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        if (w > 0) {
            Layout l = StaticLayout.Builder.obtain(sb, 0, sb.length(), getPaint(), w).build();
            if (l.getLineCount() > LIMIT_LINES) {
                if (!mExpanded) sb.delete(Math.max(0, l.getLineEnd(LIMIT_LINES - 1) - mExpand.length() - 4), sb.length()).append("...");
                sb.append(' ');
                int start = sb.length();
                sb.append(mExpanded ? mContract : mExpand);
                click(sb, start, this::toggle);
            }
        }
        setText(sb);
    }
}
