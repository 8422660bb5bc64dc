/*
 * Inflates the fragment_max layout and returns it as the fragment's view, with no data or
 * listeners attached.
 */
package com.calvario.yyt.ui.huizhenilive.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvario.yyt.R;

public class MaxFragment extends Fragment {
    View frgView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frgView = inflater.inflate(R.layout.fragment_max, container, false);
        return frgView;
    }
}
