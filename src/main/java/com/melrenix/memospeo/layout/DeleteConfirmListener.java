package com.melrenix.memospeo.layout;

import android.content.DialogInterface;

import com.melrenix.memospeo.layout.AgendaFragment.EventItemAdapter;

import java.util.Calendar;

import app.model.contact.Contact;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final EventMenuClickListener listener;
    DeleteConfirmListener(EventMenuClickListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every step re-reads the event at listener.position, so the list must not change between
        // the dialog opening and this click, or another row's records are deleted.
        EventItemAdapter adp = listener.adapter;
        adp.fragment.database.deleteDeadline(adp.items.get(listener.position).getId());
        adp.fragment.database.deleteNotification(adp.items.get(listener.position).getId());
        adp.fragment.database.deleteEventNotification(adp.items.get(listener.position).getId());
        EventItemAdapter adp2 = listener.adapter;
        // Each contact of the event is deleted with it.
        for(Contact contact : adp2.fragment.database.listContacts(adp2.items.get(listener.position).getId())){
            EventItemAdapter adp3 = listener.adapter;
            adp3.fragment.database.deleteContact(adp3.items.get(listener.position).getId(), contact.getId());
        }
        EventItemAdapter adp4 = listener.adapter;
        // The row is removed from the adapter only after its database records are gone. The
        // current month is then reloaded, so the view matches the stored state.
        adp4.removeItem(listener.position);
        listener.adapter.fragment.fillCalendarEvents(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));
        // Which flag is raised depends on whether the adapter is showing completed events.
        if(listener.adapter.fromDone){
            AgendaFragment fragmentRef = listener.adapter.fragment;
            fragmentRef.setFlag(fragmentRef.getNotificationKey(),true);
        }
        else{
            AgendaFragment fragmentRef = listener.adapter.fragment;
            fragmentRef.setPreference(fragmentRef.prefKey, true);
        }
        listener.adapter.refresh();
    }
}
