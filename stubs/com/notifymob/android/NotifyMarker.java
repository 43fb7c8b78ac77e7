// Stand-in for the Notifymob SDK class NotifyMarker: a marker that is never displayed, so its
// listener is never called.
package com.notifymob.android;

public class NotifyMarker {

    public boolean isDisplayed() {
        return false;
    }

    public void setListener(NotifyMarkerListener listener) {
    }
}
