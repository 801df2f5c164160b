// Stands in for the analytics SDK the app reports its events to: the event is only logged.
package com.zalmero.app.manager;

import android.content.Context;

import timber.log.Timber;

public final class MobStart {

    private MobStart() {
    }

    public static void event(Context context, String eventId) {
        Timber.i("event %s", eventId);
    }
}
