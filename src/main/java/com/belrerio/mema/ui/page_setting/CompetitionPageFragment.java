/*
 * Shows the static fm_competition_page layout, with no data binding or click handling, inflating
 * it without attaching it to the container.
 */
package com.belrerio.mema.ui.page_setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;

public class CompetitionPageFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_competition_page, container, false);
    }
}
