package com.lanretec.tmadmin.verticle.common;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.gordonwong.materialsheetfab.AnimatedFab;

/**
 * The FAB that MaterialSheetFab morphs into the date sheet. show() and hide() are the design
 * FloatingActionButton's own.
 */
public class Fab extends FloatingActionButton implements AnimatedFab {

    public Fab(Context context) {
        super(context);
    }

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the FAB at the given translation.
     */
    @Override
    public void show(float translationX, float translationY) {
        setTranslationX(translationX);
        setTranslationY(translationY);
        show();
    }
}
