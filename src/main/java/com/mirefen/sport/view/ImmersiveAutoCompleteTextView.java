/*
 * Autocomplete field whose dropdown gets immersive flags before every show and stays unfocusable
 * until it is first drawn.
 */
package com.mirefen.sport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class ImmersiveAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public ImmersiveAutoCompleteTextView(Context ctx){super(ctx);}
    public ImmersiveAutoCompleteTextView(Context ctx,AttributeSet a){super(ctx,a);}
    public ImmersiveAutoCompleteTextView(Context ctx,AttributeSet a,int d){super(ctx,a,d);}
    @Override public void showDropDown(){
        // If showing fails, the guard is cancelled before rethrowing, which restores focusability
        // and removes its listeners.
        ImmersiveUi.prepareAutoComplete(this); PopupFocusGuard g=ImmersiveUi.guardAutoComplete(this); try{super.showDropDown();}catch(Throwable t){if(g!=null)g.cancel();throw t;}
    }
}
