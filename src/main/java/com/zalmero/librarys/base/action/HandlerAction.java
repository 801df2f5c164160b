package com.zalmero.librarys.base.action;

import android.os.Handler;
import android.os.Looper;

// Gives its implementers a Handler on the main thread
public interface HandlerAction {

    Handler HANDLER = new Handler(Looper.getMainLooper());
}
