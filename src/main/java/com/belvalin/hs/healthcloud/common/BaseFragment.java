package com.belvalin.hs.healthcloud.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected BaseActivity activity;
    protected View rootView;

    protected abstract View createView(LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view recreation. A View can have only one parent, so a cached root
        // still attached to its old container must be detached before being returned again.
        if (rootView != null) {
            // If already initialized, simply return rootView
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Create the root view and initialize it once
            rootView = createView(inflater, savedInstanceState);
            // initView and initData run only when the root is first created, not on later
            // recreations.
            initView();
            initData(savedInstanceState);
        }
        return rootView;
    }

    /**
     * Initialize components in fragment view
     */
    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public void startActivity(Intent intent) {
        // Mutates the caller's Intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        super.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result of getActivity() must be a BaseActivity or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
    }

    public View getView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById2(int id) {
        return (T) rootView.findViewById(id);
    }

    protected View findViewById(int id) {
        return findViewById2(id);
    }

    /**
     * Starts the activity without the CLEAR_TOP and SINGLE_TOP flags that startActivity adds.
     */
    public void startActivity2(Intent intent) {
        super.startActivity(intent);
    }
}
