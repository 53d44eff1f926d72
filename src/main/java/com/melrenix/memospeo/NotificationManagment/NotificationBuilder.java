/*
 * Builds and posts this app's notifications. Constructing the wrapper registers five notification
 * channels. Each build method then returns a Notification.Builder that is already set up with a
 * title, text, small icon, auto-cancel and a green light, and is tied to one fixed channel id. The
 * caller may adjust the builder and then passes it to showNotification, which builds it and posts
 * it under a caller-chosen id. The action variants add two buttons that broadcast "POSPONI" or
 * "EFFETTUATO" to ActionReceiver, carrying the notification id as the "index" extra. The
 * NotificationManager is fetched once and cached for both channel registration and posting.
 */
package com.melrenix.memospeo.NotificationManagment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.FileProvider;

import com.melrenix.memospeo.R;
import com.melrenix.memospeo.layout.MainActivity;

import java.io.File;

public class NotificationBuilder extends ContextWrapper {
    /**
     * Stays null until the first getNotificationManager call, which happens inside createChannels
     * during construction.
     */
    private NotificationManager notificationManager;

    /**
     * Read while the object is being constructed. Field initializers run after super(context) has
     * attached the base context, so getResources works, and they run before createChannels, so
     * these display names are ready when the channels are built.
     */
    public final String channelName1 = getResources().getString(R.string.channel_1) ;
    public final String channelName2 = getResources().getString(R.string.channel_2) ;
    public final String channelName3 = getResources().getString(R.string.channel_3) ;
    public final String channelName4 = getResources().getString(R.string.channel_4);
    public final String channelName5 = getResources().getString(R.string.channel_5);

    public NotificationBuilder(Context context) {
       super(context) ;

        createChannels();
    }

    /**
     * Runs on every construction. Registering an id that already exists does not reset the
     * settings the user chose for that channel, so calling it repeatedly is harmless.
     */
    public void createChannels() {


        // This single AudioAttributes instance is passed with the default notification sound to
        // all five channels.
        AudioAttributes audioAttributes =new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .build();
        {
            //definisco il canale 1
            NotificationChannel notificationChannelONE = new NotificationChannel("com.melrenix.memospeo.ONE",
                    channelName1,
                    NotificationManager.IMPORTANCE_HIGH);
            // Channels ONE, TWO, FOUR and FIVE get the same settings: high importance, lights,
            // vibration, sound, a launcher badge and full content on the lock screen. They differ
            // only in id and display name.
            notificationChannelONE.enableLights(true);
            notificationChannelONE.enableVibration(true);
            notificationChannelONE.setLightColor(Color.GREEN);
            notificationChannelONE.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationChannelONE.setShowBadge(true);
            notificationChannelONE.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Id "com.melrenix.memospeo.ONE" is the channel used by buildActionNotification.
            getNotificationManager().createNotificationChannel(notificationChannelONE);


        }
        {
            //definisco il canale 2
            NotificationChannel notificationChannelTWO = new NotificationChannel("com.melrenix.memospeo.TWO",
                    channelName2,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannelTWO.enableLights(true);
            notificationChannelTWO.enableVibration(true);
            notificationChannelTWO.setLightColor(Color.GREEN);
            notificationChannelTWO.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationChannelTWO.setShowBadge(true);
            notificationChannelTWO.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            getNotificationManager().createNotificationChannel(notificationChannelTWO);
        }
        {
            //definisco il canale 3
            NotificationChannel notificationChannelTHREE = new NotificationChannel("com.melrenix.memospeo.THREE",
                    channelName3,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Channel THREE is the exception: it has default importance, no enableLights or
            // enableVibration call, and no badge. It still carries a light colour and the sound.
            notificationChannelTHREE.setLightColor(Color.GREEN);
            notificationChannelTHREE.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationChannelTHREE.setShowBadge(false);
            notificationChannelTHREE.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            getNotificationManager().createNotificationChannel(notificationChannelTHREE);
        }
        {
            //definisco il canale 4
            NotificationChannel notificationChannelFOUR = new NotificationChannel("com.melrenix.memospeo.FOUR",
                    channelName4,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannelFOUR.enableLights(true);
            notificationChannelFOUR.enableVibration(true);
            notificationChannelFOUR.setLightColor(Color.GREEN);
            notificationChannelFOUR.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationChannelFOUR.setShowBadge(true);
            notificationChannelFOUR.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            getNotificationManager().createNotificationChannel(notificationChannelFOUR);
        }
        {
            //definisco il canale 5
            NotificationChannel notificationChannelFIVE = new NotificationChannel("com.melrenix.memospeo.FIVE",
                    channelName5,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannelFIVE.enableLights(true);
            notificationChannelFIVE.enableVibration(true);
            notificationChannelFIVE.setLightColor(Color.GREEN);
            notificationChannelFIVE.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationChannelFIVE.setShowBadge(true);
            notificationChannelFIVE.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            getNotificationManager().createNotificationChannel(notificationChannelFIVE);
        }



    }

    /**
     * Same as buildActionNotification except that it posts on channel TWO. Both broadcast
     * PendingIntents use idNotification as their request code but stay distinct because their
     * actions differ. For id 7, tapping Postpone sends "POSPONI" with index 7 and tapping Close
     * sends "EFFETTUATO" with index 7. FLAG_UPDATE_CURRENT rewrites the extra on any existing
     * matching PendingIntent.
     */
    public Notification.Builder buildSnoozeNotification(String title, String message, int idNotification){
        //definisco le pending intent x le azioni
        Intent intentPostponed =new Intent("POSPONI");
        intentPostponed.putExtra("index",(int) idNotification);
        intentPostponed.setClass(this, ActionReceiver.class);
        PendingIntent pispostoPendingIntent = PendingIntent.getBroadcast(this,
                idNotification , intentPostponed,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //definisco la zona premuta
        Intent activityIntent = new Intent(this, MainActivity.class);
        // Request code 0 is shared by every plain MainActivity tap intent in this class, so they
        // all resolve to one PendingIntent that FLAG_UPDATE_CURRENT keeps refreshing.
        PendingIntent contentPendingIntent = PendingIntent.getActivity (this,0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //definisco le pending intent e le azioni
        Intent intentComplete = new Intent("EFFETTUATO");
        intentComplete.putExtra("index", idNotification);
        intentComplete.setClass(this, ActionReceiver.class);
        PendingIntent doPendingIntent = PendingIntent.getBroadcast(this,
                idNotification , intentComplete,
                PendingIntent.FLAG_UPDATE_CURRENT );

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(title);
        builder.setContentText(message);
        // The postpone button is added first and the close button second, so they appear in that
        // order on the notification.
        builder.addAction(R.drawable.ic_snooze_white_24dp, getResources().getString(R.string.ConstantNotification_Posponi), pispostoPendingIntent);
        builder.addAction(R.drawable.time , getResources().getString(R.string.ConstantNotification_Chiudi), doPendingIntent );
        builder.setSmallIcon(R.mipmap.ic_launcher_notification);
        builder.setContentIntent(contentPendingIntent);
        builder.setAutoCancel(true);
        builder.setChannelId("com.melrenix.memospeo.TWO");
        builder.setLights(Color.GREEN, 3000, 3000);

        return builder;
    }

    /**
     * A notification with no action buttons: tapping it opens MainActivity and dismisses it, and
     * it posts on channel FOUR.
     */
    public Notification.Builder buildSimpleNotification(String title, String message, int idNotification){
        //definisco la zona su cui fare click
        Intent activityIntent = new Intent(this, MainActivity.class);
        PendingIntent contentPendingIntent = PendingIntent.getActivity (this,0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher_notification);
        builder.setContentIntent(contentPendingIntent);
        builder.setAutoCancel(true);
        builder.setChannelId("com.melrenix.memospeo.FOUR");
        builder.setLights(Color.GREEN, 3000, 3000);

        return builder;
    }

    /**
     * Title and message are parsed as HTML, so inline markup is shown as styled text rather than
     * raw tags. It posts on channel FIVE.
     */
    public Notification.Builder buildHtmlNotification(String title, String message, int idNotification){

        //definisco la zona premibile
        Intent activityIntent = new Intent(this, MainActivity.class);
        PendingIntent contentPendingIntent = PendingIntent.getActivity (this,0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(Html.fromHtml(title));
        builder.setContentText(Html.fromHtml(message));

        builder.setSmallIcon(R.mipmap.ic_launcher_notification);
        builder.setContentIntent(contentPendingIntent);
        builder.setAutoCancel(true);
        builder.setChannelId("com.melrenix.memospeo.FIVE");
        builder.setLights(Color.GREEN, 3000, 3000);

        return builder;
    }

    /**
     * Fetches the system service lazily on first use and returns the cached instance afterwards.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Both buttons go to ActionReceiver with the notification id as "index", so the receiver can
     * tell which reminder was postponed or closed. Tapping the body opens MainActivity.
     */
    public Notification.Builder buildActionNotification(String title, String message, int idNotification){

        Intent intentPostponed =new Intent("POSPONI");
        intentPostponed.putExtra("index",(int) idNotification);
        intentPostponed.setClass(this, ActionReceiver.class);
        PendingIntent pispostoPendingIntent = PendingIntent.getBroadcast(this,
                idNotification , intentPostponed,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent activityIntent = new Intent(this, MainActivity.class);
        PendingIntent contentPendingIntent = PendingIntent.getActivity (this,0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentComplete = new Intent("EFFETTUATO");
        intentComplete.putExtra("index", idNotification);
        intentComplete.setClass(this, ActionReceiver.class);
        PendingIntent doPendingIntent = PendingIntent.getBroadcast(this,
                idNotification , intentComplete,
                PendingIntent.FLAG_UPDATE_CURRENT );

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.addAction(R.drawable.ic_snooze_white_24dp, getResources().getString(R.string.ConstantNotification_Posponi), pispostoPendingIntent);
        builder.addAction(R.drawable.time , getResources().getString(R.string.ConstantNotification_Chiudi), doPendingIntent );
        builder.setSmallIcon(R.mipmap.ic_launcher_notification);
        builder.setContentIntent(contentPendingIntent);
        builder.setAutoCancel(true); //quando clicchi dentro, la notifica scompare
        builder.setChannelId("com.melrenix.memospeo.ONE");
        builder.setLights(Color.GREEN, 3000, 3000);

        return builder;
    }

    /**
     * flag_UnpaidMemoNotification chooses the layout and also serves as the tap PendingIntent's
     * request code. Values 0 and 1 give an inbox list, 2 opens a saved file, and 3 shows a red
     * title with one line. nameFile is read only in case 2. Cases 2 and 3 read message[0], so they
     * need a non-empty array.
     */
    public Notification.Builder buildMessageNotification(String title, String[] message, int flag_UnpaidMemoNotification, boolean isItNewMemos, File nameFile){
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.mipmap.ic_launcher_notification);
        builder.setAutoCancel(true);

        Intent activityIntent = new Intent(this, MainActivity.class);
        // Because the request code equals the flag, each flag value gets its own PendingIntent
        // instead of overwriting the others.
        PendingIntent contentPendingIntent = PendingIntent.getActivity (this,flag_UnpaidMemoNotification, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A value outside 0 to 3 matches no case and leaves only the title, with no text and no
        // tap intent.
        switch(flag_UnpaidMemoNotification){
            case 0:
            case 1:
                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                // Each array element becomes one line of the expanded view. For example, three
                // memos give three lines under the big title.
                for (int i = 0; i < message.length; i++) {
                    inboxStyle.addLine(message[i]);
                }
                builder.setContentIntent(contentPendingIntent);
                builder.setStyle(inboxStyle);
                break;

            case 2:

                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared in the manifest. FileProvider throws IllegalArgumentException for a
                // file outside its configured paths.
                Uri uri = FileProvider.getUriForFile(NotificationBuilder.this, getApplicationContext().getPackageName() + ".provider",
                        nameFile);

                Intent intentxs = new Intent();
                intentxs.setAction(android.content.Intent.ACTION_VIEW);
                // Gives the app that opens the URI permission to read it.
                intentxs.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentxs.setDataAndType( uri, "text/*" );
                // message[0] is formatted into the saved_file string resource.
                builder.setContentText(getResources().getString(R.string.saved_file,message[0]));
                // FLAG_CANCEL_CURRENT cancels the previous PendingIntent with request code 2 and
                // creates a new one, so the new file URI replaces the old one rather than only its
                // extras.
                builder.setContentIntent(PendingIntent.getActivity(this, flag_UnpaidMemoNotification, intentxs, PendingIntent.FLAG_CANCEL_CURRENT)).build();
                break;

            case 3:
                // titolo in rosso
                builder.setContentTitle(Html.fromHtml("<font color=#CF0000>" + title + "</font>"));
                builder.setContentText(message[0]);
                builder.setContentIntent(contentPendingIntent);
                break;
        }

        // Every message notification, whatever the layout, goes to channel THREE, the only channel
        // with default importance.
        builder.setChannelId("com.melrenix.memospeo.THREE");
        builder.setLights(Color.GREEN, 3000, 3000);

        return builder;
    }

    /**
     * Posting again with an id that is already showing replaces that notification.
     */
    public void showNotification(int id, Notification.Builder n) {
        getNotificationManager().notify(id, n.build());
    }

    /**
     * The argument is sent as EXTRA_CHANNEL_ID, so it must be a channel id such as
     * "com.melrenix.memospeo.ONE", not a display name from channelName1–5.
     */
    public void openChannelSettings(String channelName){
        Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        // Identifies this app, so the settings screen that opens belongs to its channel.
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelName);
        startActivity(intent);
    }
}
