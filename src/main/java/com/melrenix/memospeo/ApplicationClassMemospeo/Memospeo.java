/*
 * Rebroadcasts a widget update from the application object whenever the device configuration
 * changes, so every widget bound to WidgetProvider redraws. sendWidgetUpdate looks up the ids of
 * all such widgets and sends them in an ACTION_APPWIDGET_UPDATE broadcast addressed to that
 * provider.
 */
package com.melrenix.memospeo.ApplicationClassMemospeo;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.melrenix.memospeo.Widget.WidgetProvider;

public class Memospeo extends Application {
    public void sendWidgetUpdate(){

            Intent intent = new Intent(Memospeo.this, WidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProvider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Both branches send the same update and differ only in the log tag, so any configuration
        // change triggers a redraw, not only a rotation.
        int orientation = newConfig.orientation;
        // Checks the orientation of the screen
       if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
           Log.d("Landscape","ok");
           sendWidgetUpdate();
        } else {
            Log.d("Portrait","ok");
            sendWidgetUpdate();

        }
    }
}
