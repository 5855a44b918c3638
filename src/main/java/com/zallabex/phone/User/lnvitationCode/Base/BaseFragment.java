package com.zallabex.phone.User.lnvitationCode.Base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallabex.phone.User.lnvitationCode.Utils.LoadingDialog;

/**
 * Base of the invitation pages. Subclasses build their view in getContentView and start their
 * first request there, so loadingDialog already exists when it runs.
 */
public abstract class BaseFragment extends Fragment {

    protected LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(getActivity());
        return getContentView(inflater, container, savedInstanceState);
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
