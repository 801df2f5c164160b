/*
 * Base for fragments hosted by an AppActivity subclass A. onAttach stores the host as A and
 * onDetach clears it, and onViewCreated calls initView and then initData on the inflated layout.
 * View helpers look views up through getView, so they return null before the view exists and after
 * it is destroyed. The loading and tip helpers forward to the host only while it is attached.
 */
package com.zalmero.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmero.app.R;
import com.zalmero.app.ui.base.action.PageBean;
import com.zalmero.app.widget.layout.StatusLayout;

/**
 * Base fragment: inflates getLayoutId(), then runs initView() and initData() once the view exists;
 * view, click, argument, status layout and loading helpers.
 */
public abstract class AppFragment<A extends AppActivity> extends Fragment implements View.OnClickListener {

    /** Paging state of the fragment's list, page 1 at first. */
    protected PageBean pageRequestBean = new PageBean();

    /**
     * Set in onAttach and cleared in onDetach, so the helpers below check it for null instead of
     * calling requireActivity.
     */
    private A mActivity;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireActivity throws when there is no host; the cast to A is unchecked and only tests
        // AppActivity at runtime, because generics are erased.
        mActivity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a fragment whose view is destroyed and recreated runs
        // initView and initData again.
        initView();
        initData();
    }

    /** The host activity, null once detached. */
    public A getAttachActivity() {
        return mActivity;
    }

    public <V extends View> V findViewById(@IdRes int id) {
        // Returns null before onCreateView and after the view is destroyed, so callers must handle
        // a null result.
        return getView() == null ? null : getView().findViewById(id);
    }

    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    /** A String argument, "" when absent. */
    public String getString(String name) {
        Bundle arguments = getArguments();
        // Missing arguments, a missing key and a null value all read as "".
        String value = arguments == null ? null : arguments.getString(name);
        return value == null ? "" : value;
    }

    public StatusLayout getStatusLayout() {
        return findViewById(R.id.statusLayout);
    }

    public void showStatusLoading() {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.showLoading();
        }
    }

    public void showStatusComplete() {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.showComplete();
        }
    }

    public void showStatusEmpty() {
        showStatusEmpty(0);
    }

    public void showStatusEmpty(@DrawableRes int icon) {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.showEmpty(icon);
        }
    }

    public void showStatusErrorLayout(StatusLayout.OnRetryListener listener) {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.showError(listener);
        }
    }

    public void showProgressLoading() {
        // Ignored while detached, so a callback arriving after onDetach shows nothing.
        if (mActivity != null) {
            mActivity.showLoadingDialog();
        }
    }

    public void hideProgressLoading() {
        if (mActivity != null) {
            mActivity.hideLoadingDialog();
        }
    }

    public void showTipDialog(@DrawableRes int icon, String message) {
        if (mActivity != null) {
            mActivity.showTipDialog(icon, message);
        }
    }
}
