package com.lanretec.tmadmin.utils;

import android.os.Binder;

/**
 * Carries an object inside a Bundle through Bundle.putBinder / getBinder.
 */
public class ObjectWrapperForBinder extends Binder {

    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
