/*
 * Handles the menu on one event card, bound to the adapter, the card's list position, its due date
 * string and its view holder. Delete and mark-done open yes/no dialogs whose buttons receive this
 * listener. The notification item toggles the stored flag directly, and edit swaps in
 * MemoEditFragment. Reopen posts SpecialiReopenDialogRunnable, delayed when the frequency is
 * non-zero. The helper listeners read the adapter, position and date back from this object, so
 * they act on the card that opened the menu.
 */
package com.melrenix.memospeo.layout;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melrenix.memospeo.R;
import com.melrenix.memospeo.layout.SpecialiFragment.CardAdapter;
import com.melrenix.memospeo.layout.SpecialiFragment.CardAdapter.CardViewHolder;

import java.util.List;

import app.model.deadline.EventDetail;

class EventMenuListener implements Toolbar.OnMenuItemClickListener {

    final CardAdapter adapter;
    /**
     * Index into adapter.items captured at bind time; every handler and helper listener reads the
     * item through it.
     */
    final int position;
    /**
     * The card's due date string, copied into the adapter's pending_date or passed as
     * DATA_SCADENZA by the date picker paths.
     */
    final String date;
    /**
     * Used only to find the notification item on this card's toolbar so its check state can be
     * updated.
     */
    final CardViewHolder holder;

    EventMenuListener(CardAdapter adapter, int position, String date, CardViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.date = date;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Milliseconds before the reopen runnable runs; it stays 0 unless the frequency is
        // non-zero.
        int delay = 0;
        switch (item.getItemId()) {
            case R.id.elimina_scadenza: {
                // Option del menu: eliminazione della scadenza dal database
                // Dialog di riposta per la cancellazione
                Builder builder = new Builder(adapter.outerFragment().getActivity());
                Resources rs = adapter.outerFragment().getResources();
                // The message embeds the event name and its due date, formatted with the
                // fragment's date format.
                String title = rs.getString(R.string.toast_snack_elimina_evento,
                        adapter.items.get(position).getName(),
                        adapter.formatDate(adapter.items.get(position).getDueDate(), adapter.outerFragment().dateFormat));
                builder.setMessage(title);
                builder.setPositiveButton(adapter.outerFragment().getResources().getString(R.string.si), new ConfirmDeleteListener(this));
                builder.setNegativeButton(adapter.outerFragment().getResources().getString(R.string.no), new SpecialiCancelDeleteListener(this));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                break;
            }
            case R.id.menu_stato_notifica: {
                // Starts at 0, so an event with no notification details is treated as off and gets
                // switched on.
                int stato = 0;
                // il controllo dello stato di attivazione/disattivazione delle notifiche è sui dettagli
                List<EventDetail> dettagli = adapter.outerFragment().db.listNotificationsByDeadline(adapter.items.get(position).getId());
                // Each pass overwrites stato, so only the last detail decides: with states 1 then
                // 0 the result is 0 and notifications are turned on.
                for (EventDetail el : dettagli) {
                    stato = el.getNotificationState();
                }
                MenuItem itemMenu = holder.toolbar.getMenu().findItem(R.id.menu_stato_notifica);
                itemMenu.setCheckable(true);
                // Only states 0 and 1 are handled; any other value leaves the menu item and the
                // database untouched.
                if (stato == 0) {
                    itemMenu.setChecked(true);
                    SpecialiFragment.makeColoredSnackbar(
                            adapter.outerFragment().getView(),
                            adapter.outerFragment().getResources().getString(R.string.toast_snack_notifica_on),
                            1000,
                            adapter.outerFragment().getResources().getColor(R.color.md_teal_700),
                            Color.WHITE).show();
                    adapter.outerFragment().db.setDeadlineNotifyFlag(adapter.items.get(position).getId(), 1);
                } else if (stato == 1) {
                    itemMenu.setChecked(false);
                    SpecialiFragment.makeColoredSnackbar(
                            adapter.outerFragment().getView(),
                            adapter.outerFragment().getResources().getString(R.string.toast_snack_notifica_off),
                            1000,
                            adapter.outerFragment().getResources().getColor(R.color.material_red_700),
                            Color.WHITE).show();
                    adapter.outerFragment().db.setDeadlineNotifyFlag(adapter.items.get(position).getId(), 0);
                }
                break;
            }
            case R.id.modifica_scadenza: {
                Bundle bundle = new Bundle();
                // Type 2 opens the editor in IMPEGNO mode and every other type in SCADENZA mode,
                // the same type test ConfirmReopenListener uses.
                if (adapter.items.get(position).getType() == 2) {
                    bundle.putString("TIPO INSERIMENTO", "IMPEGNO");
                } else {
                    bundle.putString("TIPO INSERIMENTO", "SCADENZA");
                }
                bundle.putInt("EDIT", adapter.items.get(position).getId());
                Fragment fragment = new MemoEditFragment();
                fragment.setArguments(bundle);
                FragmentTransaction ft = adapter.outerFragment().getFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, fragment, "fragment");
                ft.commit();
                // The navigation view is looked up again from the activity and stored on the
                // fragment before uncheckMenu receives it.
                adapter.outerFragment().navView =
                        adapter.outerFragment().getActivity().findViewById(R.id
                                .nav_view);
                adapter.uncheckMenu(adapter.outerFragment().navView);
                break;
            }
            case R.id.riapri_scadenza:
                // For a non-zero frequency a warning snackbar is shown and the reopen dialog waits
                // 1000 ms; otherwise the runnable is posted with no delay.
                if (adapter.items.get(position).getFrequency() != 0) {
                    SpecialiFragment.makeColoredSnackbar(
                            adapter.outerFragment().getView(),
                            adapter.outerFragment().getResources().getString(R.string.toast_snack_operazione_annullata_in_esecuzione),
                            1500,
                            adapter.outerFragment().getResources().getColor(R.color.md_deep_orange_700),
                            Color.WHITE).show();
                    delay = 1000;
                }
                // The no-argument Handler binds to the calling thread's looper, here the one
                // running this callback, so the runnable's dialog opens on that thread.
                new Handler().postDelayed(new SpecialiReopenDialogRunnable(this), delay);
                break;
            case R.id.scadenza_effettuata: {
                // modifica dell'impegno/scadenza con dialog per selezione data
                Builder builderX = new Builder(adapter.outerFragment().getActivity());
                builderX.setMessage(adapter.outerFragment().getResources().getString(R.string.toast_snack_modifica_stato_evento,
                        adapter.items.get(position).getName(),
                        adapter.formatDate(adapter.items.get(position).getDueDate(), adapter.outerFragment().dateFormat)));
                builderX.setPositiveButton(adapter.outerFragment().getResources().getString(R.string.si), new ConfirmMarkDoneListener(this));
                builderX.setNegativeButton(adapter.outerFragment().getResources().getString(R.string.no), new CancelMarkDoneListener(this));
                builderX.setIcon(android.R.drawable.ic_dialog_alert);
                builderX.show();
                break;
            }
        }
        // Returns true for every item, including ids no case matches, so the click is always
        // reported as handled.
        return true;
    }
}
