/*
 * Shows the frg_eyes_test layout on a secondary Display through Android's Presentation. The two
 * constructors differ only in whether an AssetManager is stored.
 */
package com.mirefen.sport.presenter;

import android.app.Presentation;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Display;

import com.mirefen.sport.R;

public class AdPresentation extends Presentation {

    private AssetManager mAssetManager = null;

    public AdPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    public AdPresentation(Context outerContext, Display display, AssetManager assets) {
        super(outerContext, display);
        mAssetManager = assets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frg_eyes_test);
    }
}
