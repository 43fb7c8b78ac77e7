// Stand-in for the Notifymob SDK class Notify: no markers (ads) are fetched or shown.
package com.notifymob.android;

import android.content.Context;

public class Notify {

    public Notify(Context context, String devId) {
    }

    public NotifyMarker startMarker(String name, int type) {
        return new NotifyMarker();
    }

    public void stopAllMarkers() {
    }
}
