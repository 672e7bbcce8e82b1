/*
 * Base for fragments whose onCreateView sets TAG, runs setContentView, initUI, initEvent and
 * initValue in that order, and returns rootView.
 */
package com.evtavel.online.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

abstract class BaseFragment extends Fragment {
    String TAG;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        // setContentView must assign rootView before initUI runs, since onCreateView returns it.
        setContentView(inflater, container);
        initUI();
        initEvent();
        initValue();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    abstract void setContentView(LayoutInflater inflater, ViewGroup container);

    abstract void initUI();

    abstract void initEvent();

    abstract void initValue();
}
