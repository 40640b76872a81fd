// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary), not the library: kinds of
// clickable text; only web links are made here.
package com.ctetin.expandabletextviewlibrary.app;

public enum LinkType {
    LINK_TYPE
}
