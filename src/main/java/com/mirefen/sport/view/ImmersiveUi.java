/*
 * Puts windows, dialogs and autocomplete or spinner dropdowns into sticky immersive mode. It sets
 * the flags on window attributes and views, and turns off overscroll and fading edges down the
 * view tree. Popup paths reach private framework fields by reflection and build the list early so
 * it can be styled before showing. They return a PopupFocusGuard where one applies, and any
 * reflective failure is logged while stock behaviour is kept.
 */
package com.mirefen.sport.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ImmersiveUi {
    /** Sticky immersive mode: hides status and navigation bars with a stable fullscreen layout. */
    static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * A null window is ignored, and the flags are ORed in, so bits the window already has stay
     * set.
     */
    public static void apply(Window window) {
        if(window==null) return;
        WindowManager.LayoutParams params=window.getAttributes();
        params.systemUiVisibility |= IMMERSIVE_FLAGS;
        window.setAttributes(params);
        View decor=window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()|IMMERSIVE_FLAGS);
        // Only views already in the decor tree are changed, so views added later keep their
        // defaults.
        disableScrollEdges(decor);
    }
    /**
     * Walks depth-first through every descendant, and null is a no-op.
     */
    public static void disableScrollEdges(View v) {
        if(v==null) return;
        v.setOverScrollMode(View.OVER_SCROLL_NEVER);
        v.setVerticalFadingEdgeEnabled(false);
        if(v instanceof ViewGroup) {
            ViewGroup g=(ViewGroup)v;
            for(int i=0;i<g.getChildCount();i++) disableScrollEdges(g.getChildAt(i));
        }
    }
    /**
     * The dialog or activity must be non-null, but a null window from it is tolerated by apply.
     */
    public static void prepare(Dialog d){apply(d.getWindow());}
    public static void prepareActivity(Activity a){apply(a.getWindow());}
    public static void prepareAutoComplete(AutoCompleteTextView t){
        // With no anchor set, the view whose id getDropDownAnchor returns is looked up from the
        // root, and the field itself is used if none is found or the id is negative. Calling the
        // private buildDropDown creates the list view early so its flags and edges can be set
        // before showing. A null popup or list throws and is logged like a missing member.
        try{Field f=AutoCompleteTextView.class.getDeclaredField("mPopup");f.setAccessible(true);ListPopupWindow p=(ListPopupWindow)f.get(t);if(p.getAnchorView()==null){int id=t.getDropDownAnchor();View a=t;if(id>=0){View r=t.getRootView().findViewById(id);if(r!=null)a=r;}p.setAnchorView(a);}Method m=ListPopupWindow.class.getDeclaredMethod("buildDropDown");m.setAccessible(true);m.invoke(p);View list=p.getListView();list.setSystemUiVisibility(t.getWindowSystemUiVisibility()|IMMERSIVE_FLAGS);disableScrollEdges(list);}catch(Exception e){Log.w("Immersive","Platform autocomplete popup hook unavailable; keeping original input behavior",e);}
    }

    /**
     * The anchor must be non-null, and a popup without content is left alone.
     */
    public static void preparePopup(PopupWindow p,View a){View c=p.getContentView();if(c!=null){c.setSystemUiVisibility(a.getWindowSystemUiVisibility()|IMMERSIVE_FLAGS);disableScrollEdges(c);}}

    /**
     * Follows the autocomplete field to its ListPopupWindow and then to that popup's inner
     * PopupWindow, returning null if either lookup fails.
     */
    public static PopupFocusGuard guardAutoComplete(AutoCompleteTextView t){try{Field p=AutoCompleteTextView.class.getDeclaredField("mPopup");p.setAccessible(true);Field w=ListPopupWindow.class.getDeclaredField("mPopup");w.setAccessible(true);return guardPopup((PopupWindow)w.get(p.get(t)));}catch(Exception e){Log.w("Immersive","Platform autocomplete focus hook unavailable; keeping original input behavior",e);return null;}}

    /**
     * The window-manager proxy is installed first, so unguarded popups still get the flags. No
     * guard is made for a popup that is showing, unfocusable or without content.
     */
    public static PopupFocusGuard guardPopup(PopupWindow p){PopupWindowManagerGuard.install(p);if(p.isShowing()||!p.isFocusable())return null;View c=p.getContentView();return c==null?null:new PopupFocusGuard(p,c);}
    /**
     * Reflection handles for the spinner path, looked up on first use and then reused.
     */
    private static Field fixSpinnerPopupField,fixListPopupField;private static Method fixListBuildMethod;
    private static Field getFixSpinnerPopupField() throws NoSuchFieldException{if(fixSpinnerPopupField==null){Field f=Spinner.class.getDeclaredField("mPopup");f.setAccessible(true);fixSpinnerPopupField=f;}return fixSpinnerPopupField;}
    private static Field getFixListPopupField() throws NoSuchFieldException{if(fixListPopupField==null){Field f=ListPopupWindow.class.getDeclaredField("mPopup");f.setAccessible(true);fixListPopupField=f;}return fixListPopupField;}
    private static Method getFixListBuildMethod() throws NoSuchMethodException{if(fixListBuildMethod==null){Method m=ListPopupWindow.class.getDeclaredMethod("buildDropDown");m.setAccessible(true);fixListBuildMethod=m;}return fixListBuildMethod;}
    /**
     * Returns null when the spinner's popup isn't a ListPopupWindow, as in dialog mode. A popup
     * that isn't showing gets the spinner as default anchor and a built list, so preparePopup
     * finds content. A popup that is already showing is only restyled, since guardPopup returns
     * null for it.
     */
    public static PopupFocusGuard prepareSpinner(Spinner s){PopupWindow w;try{Object p=getFixSpinnerPopupField().get(s);if(!(p instanceof ListPopupWindow))return null;ListPopupWindow l=(ListPopupWindow)p;w=(PopupWindow)getFixListPopupField().get(l);if(!w.isShowing()){if(l.getAnchorView()==null)l.setAnchorView(s);getFixListBuildMethod().invoke(l);}}catch(Exception e){Log.w("Immersive","Framework Spinner popup hook unavailable; keeping original dropdown behavior",e);return null;}preparePopup(w,s);return guardPopup(w);}
}
