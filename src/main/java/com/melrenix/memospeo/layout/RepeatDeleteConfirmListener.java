package com.melrenix.memospeo.layout;

import android.content.DialogInterface;

import java.util.List;

import app.model.contact.Contact;

/**
 * This is the positive answer of the delete dialog for a row of a repeating event.
 */
class RepeatDeleteConfirmListener implements DialogInterface.OnClickListener {
    final RepeatEventMenuItemClickListener menuListener;

    RepeatDeleteConfirmListener(RepeatEventMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Elimina l'evento e i dati collegati
        menuListener.dateHandler.agenda.database.deleteDeadline(menuListener.record.getId());
        menuListener.dateHandler.agenda.database.deleteNotification(menuListener.record.getId());
        menuListener.dateHandler.agenda.database.deleteEventNotification(menuListener.record.getId());

        List<Contact> rescontatti = menuListener.dateHandler.agenda.database.listContacts(menuListener.record.getId());
        for (Contact contact : rescontatti) {
            menuListener.dateHandler.agenda.database.deleteContact(menuListener.record.getId(), contact.getId());
        }

        // The alarm is cancelled by record id, so no reminder fires for the removed event.
        menuListener.dateHandler.agenda.cancelAlarm(menuListener.record.getId());

        // Mode 0 reloads the current date and mode 1 reapplies the active category filter. Any
        // other mode goes straight to refreshData.
        if (menuListener.dateHandler.mode == 0) {
            menuListener.dateHandler.agenda.loadEvents(menuListener.dateHandler.agenda.selectedDate, true);
        } else if (menuListener.dateHandler.mode == 1) {
            menuListener.dateHandler.agenda.loadItemsByCategory(true, menuListener.dateHandler.agenda.filterYear);
        }

        // refreshData runs in every mode, after any reload.
        menuListener.dateHandler.agenda.refreshData(menuListener.dueDate);
    }

}
