package com.melrenix.memospeo.layout;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.layout.AgendaFragment.EventItemAdapter;

import app.model.deadline.EventDetail;

/**
 * Toolbar menu handler for one agenda row. It captures the row position, due date and view holder
 * so the follow-up dialogs and listeners act on the same event.
 */
class EventMenuClickListener implements Toolbar.OnMenuItemClickListener {

    final EventItemAdapter adapter;
    final int position;
    final String dueDate;
    final EventItemAdapter.ItemViewHolder holder;

    EventMenuClickListener(EventItemAdapter adapter, int position, String dueDate, EventItemAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.dueDate = dueDate;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_stato_notifica) {
            // If the event has several details, the last detail's flag wins. With no details the
            // flag stays 0, so the toggle turns notifications on.
            int notifyFlag = 0;
            for(EventDetail item : adapter.fragment.database.listNotificationsByDeadline(adapter.items.get(position).getId())){
                notifyFlag = item.getNotifyFlag();
            }
            // The menu item's checked state is kept in step with the flag being written, so the
            // toolbar reflects the new state without a reload.
            MenuItem item = holder.toolbar.getMenu().findItem(R.id.menu_stato_notifica);
            item.setCheckable(true);
            // Only flags 0 and 1 are handled. Any other value leaves the item and the database
            // unchanged.
            if (notifyFlag == 0) {
                // Set Item to Checked
                item.setChecked(true);
                AgendaFragment fragmentRef = adapter.fragment;
                AgendaFragment.showSnackbar(fragmentRef.rootView, fragmentRef.getResources().getString(R.string.toast_snack_notifica_on),
                        1000, adapter.fragment.getResources().getColor(R.color.md_teal_700), Color.WHITE).show();
                EventItemAdapter adp = adapter;
                adp.fragment.database.setDeadlineNotifyFlag(adp.items.get(position).getId(), 1);
            } else if (notifyFlag == 1) {
                // Unset Item
                item.setChecked(false);
                AgendaFragment fragmentRef = adapter.fragment;
                AgendaFragment.showSnackbar(fragmentRef.rootView, fragmentRef.getResources().getString(R.string.toast_snack_notifica_off),
                        1000, adapter.fragment.getResources().getColor(R.color.material_red_700), Color.WHITE).show();
                EventItemAdapter adp = adapter;
                adp.fragment.database.setDeadlineNotifyFlag(adp.items.get(position).getId(), 0);
            }
        } else if (itemId == R.id.scadenza_effettuata) {
            // Marking done asks for confirmation first. The message shows the event title and
            // formatted end time.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.fragment.getActivity());
            alertDialogBuilder.setMessage(adapter.fragment.getResources().getString(R.string.toast_snack_modifica_stato_evento,
                    adapter.items.get(position).getTitle(),
                    adapter.formatTimestamp(adapter.items.get(position).getEndTime(), adapter.fragment.timeFormat)));
            alertDialogBuilder.setPositiveButton(adapter.fragment.getResources().getString(R.string.si), new MarkDoneConfirmListener(this));
            alertDialogBuilder.setNegativeButton(adapter.fragment.getResources().getString(R.string.no), new MarkDoneCancelListener(this));
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.show();
        } else if (itemId == R.id.riapri_scadenza) {
            int delta = 0;
            // A nonzero frequency marks a repeating event. It gets a warning snackbar, and the
            // dialog is delayed by 1000 ms. A non-repeating event gets the dialog with zero delay.
            if(adapter.items.get(position).getFrequency() != 0){
                AgendaFragment fragmentRef = adapter.fragment;
                AgendaFragment.showSnackbar(fragmentRef.rootView, fragmentRef.getResources().getString(R.string.toast_snack_operazione_annullata_in_esecuzione),
                        1500, adapter.fragment.getResources().getColor(R.color.md_deep_orange_700), Color.WHITE).show();
                // Give the warning snackbar time to appear before the dialog
                delta = 1000;
            }
            // The Handler is created without a Looper, so it binds to the calling thread. Menu
            // callbacks run on the main thread, which is where the dialog must be shown.
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new ReopenDialogRunnable(this), delta);
        } else if (itemId == R.id.modifica_scadenza) {
            Bundle args = new Bundle();
            // The edit fragment picks its form from the kind: 2 opens as IMPEGNO, anything else as
            // SCADENZA.
            if(adapter.items.get(position).getKind() == 2){
                args.putString("TIPO INSERIMENTO", "IMPEGNO");
            }else{
                args.putString("TIPO INSERIMENTO", "SCADENZA");
            }
            args.putInt("EDIT", adapter.items.get(position).getId());
            Fragment fragment = new MemoEditFragment();
            fragment.setArguments(args);
            // The agenda is replaced in frame_container. The navigation view is then refreshed, so
            // its selection follows the new screen.
            androidx.fragment.app.FragmentTransaction fragmentTransaction = adapter.fragment.getParentFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
            fragmentTransaction.replace(R.id.frame_container, fragment, "fragment");
            fragmentTransaction.commit();
            adapter.fragment.navigationView = (NavigationView) adapter.fragment.getActivity().findViewById(R.id.nav_view);
            adapter.updateNavigationView(adapter.fragment.navigationView);
        } else if (itemId == R.id.elimina_scadenza) {
            // Deleting is confirmed in a dialog. The actual removal happens in
            // DeleteConfirmListener.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.fragment.getActivity());
            alertDialogBuilder.setMessage(adapter.fragment.getResources().getString(R.string.toast_snack_elimina_evento,
                    adapter.items.get(position).getTitle(),
                    adapter.formatTimestamp(adapter.items.get(position).getEndTime(), adapter.fragment.timeFormat)));
            alertDialogBuilder.setPositiveButton(adapter.fragment.getResources().getString(R.string.si), new DeleteConfirmListener(this));
            alertDialogBuilder.setNegativeButton(adapter.fragment.getResources().getString(R.string.no), new DeleteCancelListener(this));
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.show();
        }
        // Returns true for every item, so the click counts as consumed even when no branch
        // matched.
        return true;
    }
}
