/*
 * Handles taps on the card toolbar menu of one agenda row. Each instance is built with that row's
 * record, its due date string and its toolbar holder. Editing swaps in a MemoEditFragment at once,
 * and the notification item toggles a stored flag directly. Marking done, reopening and deleting
 * each open a yes/no dialog whose listeners receive this instance. All work reaches the agenda
 * fragment, its database and its views through rowHandler.agenda.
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
class EventMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

    /**
     * Gives access to the owning agenda fragment through its agenda field; every branch uses it
     * for the activity, resources, database and root view.
     */
    final AgendaFragment.EventRowHandler rowHandler;
    /**
     * The event this row shows; its id keys every database call and the edit bundle, and its type
     * and frequency choose branches below.
     */
    final EventRecord record;
    final String dueDate;
    /**
     * Holds the row's card toolbar, whose notification-status menu item is checked or unchecked
     * below.
     */
    final AgendaFragment.ToolbarHolder holder;

    EventMenuItemClickListener(AgendaFragment.EventRowHandler rowHandler, EventRecord record, String dueDate, AgendaFragment.ToolbarHolder holder) {
        this.rowHandler = rowHandler;
        this.record = record;
        this.dueDate = dueDate;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Every case returns true, so each click counts as handled, including ids this switch does
        // not list.
        switch (id) {
            case R.id.modifica_scadenza:
                Bundle bundle = new Bundle();
                // Type 2 opens the editor in IMPEGNO mode; any other type, such as 0 or 1, opens
                // it as SCADENZA.
                if (record.getType() == 2) {
                    bundle.putString("TIPO INSERIMENTO", "IMPEGNO");
                } else {
                    bundle.putString("TIPO INSERIMENTO", "SCADENZA");
                }
                // The editor receives the record id under EDIT, together with the insert type set
                // above.
                bundle.putInt("EDIT", record.getId());
                MemoEditFragment newFragment = new MemoEditFragment();
                newFragment.setArguments(bundle);

                FragmentTransaction transaction = rowHandler.agenda.getFragmentManager().beginTransaction();
                // The four animators are the enter, exit, pop-enter and pop-exit animations, in
                // that order.
                transaction.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                transaction.replace(R.id.frame_container, newFragment, "fragment");
                transaction.commit();
                // The navigation view is looked up again after the fragment swap and stored on the
                // agenda, so uncheckMenuItems works on the view the activity currently holds.
                rowHandler.agenda.navigationView = (NavigationView) rowHandler.agenda.getActivity().findViewById(R.id.nav_view);
                rowHandler.agenda.uncheckMenuItems(rowHandler.agenda.navigationView);
                return true;

            case R.id.scadenza_effettuata:
                AlertDialog.Builder builder = new AlertDialog.Builder(rowHandler.agenda.getActivity());
                builder.setMessage(rowHandler.agenda.getResources().getString(R.string.toast_snack_modifica_stato_evento, record.getTitle(),
                        rowHandler.agenda.formatTimestamp(record.getDueTime(), rowHandler.agenda.dateFormat)));
                // Both button listeners take this instance, so they can reach the row handler, the
                // record and the due date.
                builder.setPositiveButton(rowHandler.agenda.getResources().getString(R.string.si), new PostponeDateListener(this));
                builder.setNegativeButton(rowHandler.agenda.getResources().getString(R.string.no), new PostponeDoneCancelListener(this));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                return true;

            case R.id.riapri_scadenza:
                long ritardo = 0;
                // A repeating record (frequency not 0) first shows an orange notice and delays the
                // reopen dialog by 1000 ms; frequency 0 leaves ritardo at 0.
                if (record.getFrequency() != 0) {
                    AgendaFragment.makeColoredSnackbar(rowHandler.agenda.rootView, rowHandler.agenda.getResources().getString(R.string.toast_snack_operazione_annullata_in_esecuzione),
                            1500, rowHandler.agenda.getResources().getColor(R.color.md_deep_orange_700), Color.WHITE).show();
                    ritardo = 1000;
                }
                // The Handler is bound to the looper of the calling thread, which for a menu click
                // is the UI thread, so the runnable builds its dialog there.
                new Handler().postDelayed(new PostponeReopenRunnable(this), ritardo);
                return true;

            case R.id.menu_stato_notifica:
                int stato = 0;
                List<EventDetail> details = rowHandler.agenda.database.listNotificationsByDeadline(record.getId());
                // Only the status of the last detail in the list survives. An empty list leaves
                // stato at 0, so the tap turns notifications on. For example, statuses [1, 0] end
                // at 0.
                for (EventDetail detail : details) {
                    stato = detail.getStatus();
                }
                // The item is looked up on the holder's toolbar rather than taken from the
                // menuItem argument.
                MenuItem item = this.holder.cardToolbar.getMenu().findItem(R.id.menu_stato_notifica);
                item.setCheckable(true);
                // The check mark and the stored flag flip together: 0 becomes 1 and 1 becomes 0.
                // Any other status only makes the item checkable and writes nothing.
                if (stato == 0) {
                    item.setChecked(true);
                    AgendaFragment.makeColoredSnackbar(rowHandler.agenda.rootView, rowHandler.agenda.getResources().getString(R.string.toast_snack_notifica_on),
                            1000, rowHandler.agenda.getResources().getColor(R.color.md_teal_700), Color.WHITE).show();
                    rowHandler.agenda.database.setDeadlineNotifyFlag(record.getId(), 1);
                } else if (stato == 1) {
                    item.setChecked(false);
                    AgendaFragment.makeColoredSnackbar(rowHandler.agenda.rootView, rowHandler.agenda.getResources().getString(R.string.toast_snack_notifica_off),
                            1000, rowHandler.agenda.getResources().getColor(R.color.material_red_700), Color.WHITE).show();
                    rowHandler.agenda.database.setDeadlineNotifyFlag(record.getId(), 0);
                }
                return true;

            case R.id.elimina_scadenza:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(rowHandler.agenda.getActivity());
                alertDialog.setMessage(rowHandler.agenda.getResources().getString(R.string.toast_snack_elimina_evento, record.getTitle(),
                        rowHandler.agenda.formatTimestamp(record.getDueTime(), rowHandler.agenda.dateFormat)));
                // Data is deleted only in the positive listener; showing the dialog changes
                // nothing.
                alertDialog.setPositiveButton(rowHandler.agenda.getResources().getString(R.string.si), new PostponeConfirmListener(this));
                alertDialog.setNegativeButton(rowHandler.agenda.getResources().getString(R.string.no), new PostponeCancelListener(this));
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                return true;

            default:
                return true;
        }
    }

}
