package com.selrazo.eceasy.net;

import com.library.base.app.AppGlobals;
import com.library.base.utils.ToastUtils;
import com.selrazo.eceasy.R;

import java.io.IOException;

/**
 * Callback of the coroutine requests (RetrofitManager.request). RetrofitManager reads T from the
 * subclass's generic superclass, so each subclass fixes T ({@code object : BaseObserver<X>()}).
 * Order of a request: onNetworkError (only when offline), onComplete (before the call goes out),
 * then onSuccess, or onBusinessError and onFailure for a code other than 0, or onError.
 * Written in Java so that subclasses may take data and message as nullable or not.
 */
public abstract class BaseObserver<T> {

    /** Code 0: data parsed as T (a String T gets the raw data text). */
    public abstract void onSuccess(T data);

    /** A business code other than 0 that onBusinessError left, or -1 for a failed call. */
    public abstract void onFailure(int code, String message);

    /** Returns true when the code is handled here, which keeps it from onFailure. */
    public boolean onBusinessError(int code, String message) {
        return false;
    }

    /** The call failed or its answer could not be parsed: reported as failure -1. */
    public void onError(Throwable e) {
        onFailure(-1, e instanceof IOException || e.getMessage() == null
                ? AppGlobals.INSTANCE.getString(R.string.string_error_network) : e.getMessage());
    }

    public void onNetworkError() {
        ToastUtils.showResourceToast(R.string.string_error_network);
    }

    public void onComplete() {
    }
}
