package com.eldavio.widget.list;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the rows of a widget's event list through WidgetViewsFactory.
 */
public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetViewsFactory(getApplicationContext(), intent);
	}
}
