package com.melrenix.memospeo.layout;

import android.content.DialogInterface;

import app.model.contact.Contact;

class PostponeConfirmListener implements DialogInterface.OnClickListener {
    final EventMenuItemClickListener listener;
    PostponeConfirmListener(EventMenuItemClickListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Acts on the captured record, not on a list position, so the id stays correct even if the
        // list shifts. The event's contacts are deleted after its other records.
        listener.rowHandler.fragment.database.deleteDeadline(listener.record.getId());
        listener.rowHandler.fragment.database.deleteNotification(listener.record.getId());
        listener.rowHandler.fragment.database.deleteEventNotification(listener.record.getId());
        for(Contact contact : listener.rowHandler.fragment.database.listContacts(listener.record.getId())){
            listener.rowHandler.fragment.database.deleteContact(listener.record.getId(), contact.getId());
        }
        // The event's alarm is cancelled before the list refresh, so no notification fires for the
        // removed data.
        listener.rowHandler.fragment.cancelAlarm(listener.record.getId());
        // The notification preference is set only when rowHandler.fromDone is 1.
        if(listener.rowHandler.fromDone == 1){
            AgendaFragment fragmentRef = listener.rowHandler.fragment;
            fragmentRef.setPreference(fragmentRef.getNotificationKey(),true);
        }
        listener.rowHandler.fragment.refreshList();
    }
}
