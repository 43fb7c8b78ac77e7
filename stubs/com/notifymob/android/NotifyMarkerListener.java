// Stand-in for the Notifymob SDK interface NotifyMarkerListener: the stand-in markers never call it.
package com.notifymob.android;

public interface NotifyMarkerListener {

    void onDismissed();

    void onLinkFollowed();
}
