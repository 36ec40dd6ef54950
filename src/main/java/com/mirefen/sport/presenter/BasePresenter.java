/*
 * Base for presenters tied to a fragment: the one-argument constructor takes its context from the
 * fragment's home activity, and the two-argument one takes it from the view and binds ButterKnife
 * fields to that view. Both call the overridable init() last, before any subclass field
 * initializers have run.
 */
package com.mirefen.sport.presenter;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;

import com.mirefen.sport.frgment.BaseFragment;

public abstract class BasePresenter<T extends BaseFragment> {
    protected T frg;
    protected Context mContext;
    protected View rootView;
    public BasePresenter(T baseFragment){
        frg=baseFragment;
        mContext = frg.getHomeActivity();
        init();
    }

    public T getFrg() {
        return frg;
    }

    public BasePresenter(T baseFragment, View view){
        frg=baseFragment;
        mContext = view.getContext();
        rootView = view;
        ButterKnife.bind(this, rootView);
        init();
    }

    public void init() {
    }

    public void onDestroy() {
    }


}
