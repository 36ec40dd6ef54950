/*
 * Keeps a popup unfocusable until its content first pre-draws or detaches, then restores
 * focusability once and drops both listeners; later calls do nothing.
 */
package com.mirefen.sport.view;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupFocusGuard implements ViewTreeObserver.OnPreDrawListener,View.OnAttachStateChangeListener{
    private PopupWindow popup;private View content;private ViewTreeObserver vto;private boolean pending;
    public PopupFocusGuard(PopupWindow p,View c){popup=p;content=c;pending=true;p.setFocusable(false);c.addOnAttachStateChangeListener(this);vto=c.getViewTreeObserver();vto.addOnPreDrawListener(this);}
    private boolean finish(){if(!pending)return false;pending=false;content.removeOnAttachStateChangeListener(this);if(vto.isAlive())vto.removeOnPreDrawListener(this);popup.setFocusable(true);return true;}
    public void cancel(){finish();} public void cancelIfNotShowing(){if(!popup.isShowing())cancel();}
    /**
     * Returning false drops this frame after update() pushes the restored focusable flag to the
     * shown window.
     */
    @Override public boolean onPreDraw(){if(finish()&&popup.isShowing()){popup.update();return false;}return true;}
    /**
     * On attach, the view's earlier observer is merged into the window's, so the live one is
     * stored for later removal.
     */
    @Override public void onViewAttachedToWindow(View v){vto=v.getViewTreeObserver();}
    @Override public void onViewDetachedFromWindow(View v){finish();}
}
