/*
 * Fragment with no behaviour of its own: onCreateView inflates fragment_system_message, getLayout
 * reports the same layout, and the remaining hooks are empty.
 */
package com.welrafen.yrktp.ui.me.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseFragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SystemMessageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SystemMessageFragment extends BaseFragment {
    public SystemMessageFragment() {
    }


    /**
     * Returns a new fragment with an empty arguments Bundle attached, so getArguments is non-null
     * in onCreate.
     */
    public static SystemMessageFragment newInstance(String param1, String param2) {
        SystemMessageFragment fragment = new SystemMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout params; the fragment
        // manager adds the view itself.
        return inflater.inflate(R.layout.fragment_system_message, container, false);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_system_message;
    }

    @Override
    public void onCreateFragment(@Nullable Bundle savedInstanceState) {

    }

}
