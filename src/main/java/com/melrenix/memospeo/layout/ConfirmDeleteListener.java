/*
 * Deletes an event and its detail rows when the delete question is confirmed, then cancels its
 * alarm, refreshes widgets and reloads the list. Each step reads the id again from adapter.items
 * at the position fixed when the menu listener was built. The reload therefore comes last, so
 * every earlier lookup still sees the same item.
 */
package com.melrenix.memospeo.layout;

import android.content.DialogInterface;

import java.util.List;

import app.model.contact.Contact;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final EventMenuListener menuListener;

    ConfirmDeleteListener(EventMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancello l'evento con tutte le relative TABELLE DI DETTAGLIO
        menuListener.adapter.outerFragment().db.deleteDeadline(menuListener.adapter.items.get(menuListener.position).getId());
        menuListener.adapter.outerFragment().db.deleteNotification(menuListener.adapter.items.get(menuListener.position).getId());
        menuListener.adapter.outerFragment().db.deleteEventNotification(menuListener.adapter.items.get(menuListener.position).getId());
        // Contacts are fetched for the event id first, then each is deleted by the pair of event
        // id and contact id; an empty list deletes nothing.
        List<Contact> contatto = menuListener.adapter.outerFragment().db.listContacts(menuListener.adapter.items.get(menuListener.position).getId());
        for (Contact c : contatto) {
            menuListener.adapter.outerFragment().db.deleteContact(menuListener.adapter.items.get(menuListener.position).getId(), c.getId());
        }
        menuListener.adapter.cancelAlarm(menuListener.adapter.items.get(menuListener.position).getId());
        menuListener.adapter.refreshWidgets();
        menuListener.adapter.outerFragment().loadList(menuListener.adapter.outerFragment().getView());
    }
}
