/*
 * Fragment with no behaviour beyond what BaseFragment provides.
 */
package com.belrerio.mema.ui.ranking;

import com.belrerio.mema.base.BaseFragment;

public class EmptyFragment extends BaseFragment {
}
