/*
 * Returns a new EventsRemoteViewsFactory for each request, built on the application context and
 * the intent the widget passed.
 */
package com.melrenix.memospeo.Widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's list its rows.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EventsRemoteViewsFactory(getApplicationContext(), intent);
    }
}
