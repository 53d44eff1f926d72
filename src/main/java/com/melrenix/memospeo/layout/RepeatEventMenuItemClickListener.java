/*
 * Handles taps on the card toolbar menu of an agenda row whose dialogs route through a
 * RepeatDateHandler. Editing replaces the main frame with a MemoEditFragment, and the notification
 * item toggles a stored flag at once. Marking done, reopening and deleting each open a yes/no
 * dialog whose Repeat listeners get this instance. The date handler is shared state: those
 * listeners write eventIndex, pendingDate and mode on it before showing a date picker that reports
 * back to it. The delete listener reads mode to pick its reload.
 */
package com.melrenix.memospeo.layout;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.R;

import java.util.List;

import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;

/**
 * Gestisce il menu della toolbar di una riga evento.
 */
class RepeatEventMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

    /**
     * Also acts as the date-set callback for the pickers that the status and reopen listeners
     * open. It carries the agenda fragment used for every view, resource and database access.
     */
    final AgendaFragment.RepeatDateHandler dateHandler;
    final EventRecord record;
    /**
     * Passed on as pendingDate to the date handler, and to refreshData after a delete.
     */
    final String dueDate;
    final AgendaFragment.ToolbarHolder holder;

    RepeatEventMenuItemClickListener(AgendaFragment.RepeatDateHandler dateHandler, EventRecord record, String dueDate, AgendaFragment.ToolbarHolder holder) {
        this.dateHandler = dateHandler;
        this.record = record;
        this.dueDate = dueDate;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.modifica_scadenza:
                Bundle bundle = new Bundle();
                // Type 2 opens the editor as IMPEGNO; every other type opens it as SCADENZA.
                if (record.getType() == 2) {
                    bundle.putString("TIPO INSERIMENTO", "IMPEGNO");
                } else {
                    bundle.putString("TIPO INSERIMENTO", "SCADENZA");
                }
                bundle.putInt("EDIT", record.getId());
                MemoEditFragment newFragment = new MemoEditFragment();
                newFragment.setArguments(bundle);

                FragmentTransaction transaction = dateHandler.agenda.getFragmentManager().beginTransaction();
                // Enter, exit, pop-enter and pop-exit animators, in that order.
                transaction.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                transaction.replace(R.id.frame_container, newFragment, "fragment");
                transaction.commit();
                // The navigation view is looked up again after the swap so uncheckMenuItems
                // works on the current view.
                dateHandler.agenda.navigationView = (NavigationView) dateHandler.agenda.getActivity().findViewById(R.id.nav_view);
                dateHandler.agenda.uncheckMenuItems(dateHandler.agenda.navigationView);
                return true;

            case R.id.scadenza_effettuata:
                AlertDialog.Builder builder = new AlertDialog.Builder(dateHandler.agenda.getActivity());
                builder.setMessage(dateHandler.agenda.getResources().getString(R.string.toast_snack_modifica_stato_evento, record.getTitle(), dateHandler.agenda.formatTimestamp(record.getDueTime(), dateHandler.agenda.dateFormat)));
                // Confirming opens a date picker with the handler's mode set to 1; declining only
                // shows a cancel notice.
                builder.setPositiveButton(dateHandler.agenda.getResources().getString(R.string.si), new RepeatStatusConfirmListener(this));
                builder.setNegativeButton(dateHandler.agenda.getResources().getString(R.string.no), new RepeatStatusCancelListener(this));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                return true;

            case R.id.riapri_scadenza:
                long ritardo = 0;
                // A repeating record (frequency not 0) shows a warning first and the reopen dialog
                // 1000 ms later; frequency 0 posts it with a delay of 0.
                if (record.getFrequency() != 0) {
                    AgendaFragment.makeColoredSnackbar(dateHandler.agenda.rootView, dateHandler.agenda.getResources().getString(R.string.toast_snack_operazione_annullata_in_esecuzione),
                            1500, dateHandler.agenda.getResources().getColor(R.color.md_deep_orange_700), Color.WHITE).show();
                    ritardo = 1000;
                }
                // The runnable is posted through a Handler on the calling thread's looper, so even
                // with zero delay it runs after this click returns.
                new Handler().postDelayed(new RepeatReopenRunnable(this), ritardo);
                return true;

            case R.id.menu_stato_notifica:
                int stato = 0;
                List<EventDetail> details = dateHandler.agenda.database.listNotificationsByDeadline(record.getId());
                // The loop keeps only the last detail's status. With no details, stato stays 0 and
                // the tap turns notifications on. For example, statuses [0, 1] end at 1, so
                // notifications are switched off.
                for (EventDetail detail : details) {
                    stato = detail.getStatus();
                }
                MenuItem item = this.holder.cardToolbar.getMenu().findItem(R.id.menu_stato_notifica);
                item.setCheckable(true);
                // Status 0 checks the item and stores 1, and status 1 unchecks it and stores 0.
                // Any other value leaves both the item and the stored flag untouched.
                if (stato == 0) {
                    item.setChecked(true);
                    AgendaFragment.makeColoredSnackbar(dateHandler.agenda.rootView, dateHandler.agenda.getResources().getString(R.string.toast_snack_notifica_on),
                            1000, dateHandler.agenda.getResources().getColor(R.color.md_teal_700), Color.WHITE).show();
                    dateHandler.agenda.database.setDeadlineNotifyFlag(record.getId(), 1);
                } else if (stato == 1) {
                    item.setChecked(false);
                    AgendaFragment.makeColoredSnackbar(dateHandler.agenda.rootView, dateHandler.agenda.getResources().getString(R.string.toast_snack_notifica_off),
                            1000, dateHandler.agenda.getResources().getColor(R.color.material_red_700), Color.WHITE).show();
                    dateHandler.agenda.database.setDeadlineNotifyFlag(record.getId(), 0);
                }
                return true;

            case R.id.elimina_scadenza:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(dateHandler.agenda.getActivity());
                alertDialog.setMessage(dateHandler.agenda.getResources().getString(R.string.toast_snack_elimina_evento, record.getTitle(), dateHandler.agenda.formatTimestamp(record.getDueTime(), dateHandler.agenda.dateFormat)));
                // The confirm listener deletes the deadline, its notifications, its contacts and
                // its alarm, then reloads according to dateHandler.mode.
                alertDialog.setPositiveButton(dateHandler.agenda.getResources().getString(R.string.si), new RepeatDeleteConfirmListener(this));
                alertDialog.setNegativeButton(dateHandler.agenda.getResources().getString(R.string.no), new RepeatDeleteCancelListener(this));
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                return true;

            default:
                // Unknown ids are still reported as handled.
                return true;
        }
    }

}
