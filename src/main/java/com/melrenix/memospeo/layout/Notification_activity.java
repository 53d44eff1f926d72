/*
 * Shows the notification screen by inflating its layout when the activity is created, with no
 * further logic.
 */
package com.melrenix.memospeo.layout;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrenix.memospeo.R;

public class Notification_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_notification);
        }
}
