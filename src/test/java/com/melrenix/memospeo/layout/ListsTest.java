/*
 * Robolectric tests that drive the lists screen of MainActivity through its drawer, toolbar menu,
 * dialogs and rows, then check both the views and the rows in DatabaseHelper. The helpers seed
 * lists straight into the database with addList, open the screen with openLists and read sub-lists
 * back with subLists. current() idles the main looper before it looks up the fragment tagged
 * "fragment", so after any click that swaps screens it must be called before the new screen is
 * seen. answerDialog fills and confirms whichever dialog opened last, so it has to follow the
 * click that opens the name or sub-list dialog.
 */
package com.melrenix.memospeo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.model.reminder.Reminder;
import app.model.reminder.ReminderDetail;
import app.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;

import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.UtilityClass.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests count rows from zero, so they rely on the runner giving every test method a fresh
 * application environment.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Used both to seed rows and to read back what the screen saved, so the assertions only hold
     * if this helper and the screen reach the same database.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    /**
     * Set by openLists or directly by a test; current() and row() read it, so they only work after
     * one of those has run.
     */
    private MainActivity activity;

    /** Opens the lists screen from the drawer, as a user does. */
    private Fragment openLists() {
        // setup() takes the activity through create, start and resume, so the drawer view exists
        // before its menu item is invoked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        return current();
    }

    private Fragment current() {
        // Idling runs queued main-thread work such as pending fragment commits; without it
        // findFragmentByTag can still return the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    /**
     * Inserts one category, then reads the newest row back to learn its index and hangs each
     * sub-list name on it. For example, addList("Casa", "Luce", "Gas") gives one list and two
     * sub-lists whose foreign key is the returned index.
     */
    private int addList(String name, String... subLists) {
        db.insertCategory(new ReminderDetail(name, 0xff112233, 0, "", 3, 0xffffffff));
        // Relies on the "LAST_ROW" query putting the newest category first; any other row here
        // would attach the sub-lists to the wrong list.
        int id = db.listCategories("LAST_ROW", null, 0).get(0).getIndex();
        for (String sub : subLists) {
            db.insertSubcategory(new Reminder(sub, id, 0, ""));
        }
        return id;
    }

    /**
     * Collects the names of the sub-lists whose foreign key is id, in query order; an unknown id
     * gives an empty list.
     */
    private List<String> subLists(int id) {
        List<String> names = new ArrayList<>();
        for (Reminder sub : db.listSubcategories(id, "FOREIGN_KEY", "")) {
            names.add(sub.getName());
        }
        return names;
    }

    /** Types text into the open name / sub-list dialog and confirms it. */
    private void answerDialog(String text) {
        // The cast fails if the latest dialog is not an AlertDialog, which is why this must run
        // straight after the click that opens the text dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComments)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm's effects, such as a new chip or updated name text, land before the
        // caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(Fragment lists, int position) {
        RecyclerView recycler = lists.getView().findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition only finds laid-out positions, so position must be one
        // that is on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linear_view_tipologia);
    }

    /**
     * Depth-first search of the view tree that returns the first FlowLayout in child order, or
     * null if there is none. The instanceof check in the loop condition makes a leaf view skip the
     * loop.
     */
    private static FlowLayout swatches(View view) {
        if (view instanceof FlowLayout) {
            return (FlowLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FlowLayout found = swatches(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsShowWithUsedIconsPanelAndItsFilter() {
        addList("Casa", "Luce", "Gas");
        addList("Auto");
        Fragment lists = openLists();
        assertTrue(lists instanceof TipologiaManagerFragment);
        RecyclerView recycler = lists.getView().findViewById(R.id.recyclerView);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // "Auto" is expected at position 0 although it was inserted second, so the screen does not
        // show lists in insertion order.
        assertEquals("Auto", ((TextView) recycler.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textview_item_title)).getText().toString());

        // no list is used by an event yet: the "most used" panel is empty
        ViewGroup used = lists.getView().findViewById(R.id.container_utilizzati);
        assertEquals(0, used.getChildCount());
        assertEquals(View.VISIBLE, lists.getView().findViewById(R.id.empty_view_utilizzate).getVisibility());

        // the filter picks "never used": both icons show
        lists.getView().findViewById(R.id.spinner_liste).performClick();
        // The filter choices appear in a dialog's ListView; the click passes no view, with
        // position and id both 2.
        android.widget.ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        options.performItemClick(null, 2, 2);
        // After the filter switch the panel that was empty holds one entry per list, two here.
        assertEquals(2, used.getChildCount());
        assertEquals(View.VISIBLE, used.getVisibility());
    }

    @Test
    public void addListWithIconColoursSubListsAndVoice() {
        openLists();
        shadowOf(activity).clickMenuItem(R.id.toolbar_add);
        Fragment add = current();
        assertTrue(add instanceof TypologyAddEditFragment);
        View form = add.getView();

        form.findViewById(R.id.textview_nome_tipologia).performClick();
        // Only the outgoing recognizer intent is checked; no result is fed back, so the name still
        // comes from the typed answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.mic_tipologia).performClick();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        answerDialog("Casa");
        assertEquals("Casa", ((TextView) form.findViewById(R.id.textview_nome_tipologia)).getText().toString());

        form.findViewById(R.id.mic_sotto_tipo).performClick();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        form.findViewById(R.id.text_nuovo_suggerimento).performClick();
        answerDialog("Luce");
        form.findViewById(R.id.text_nuovo_suggerimento).performClick();
        // "luce" differs from the first entry only in case and "123" has no letters; the single
        // chip left shows that both are turned away.
        answerDialog("luce");
        form.findViewById(R.id.text_nuovo_suggerimento).performClick();
        answerDialog("123");
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.container)).getChildCount());

        // icon 5, then a background colour from the swatch dialog
        form.findViewById(R.id.imageview_ico).performClick();
        // The icon control opens a list dialog: item 0 leads to a second list in which item 5 is
        // the icon that is saved.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 5, 5);
        form.findViewById(R.id.imageview_ico).performClick();
        // Item 2 of the same first list opens the colour dialog; swatch child 1 is the one whose
        // colour equals md_red_500 in the later check.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        swatches(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(1).performClick();

        shadowOf(activity).clickMenuItem(R.id.toolbar_save);
        assertTrue(current() instanceof TipologiaManagerFragment);
        // Finds the saved list by its name; the "STRING PARAMETER" mode takes the name as its
        // argument.
        ReminderDetail saved = db.listCategories("STRING PARAMETER", "Casa", 0).get(0);
        assertEquals(5, saved.getIconIndex());
        assertEquals(activity.getResources().getColor(R.color.md_red_500), saved.getBackgroundColor());
        assertEquals(List.of("Luce"), subLists(saved.getIndex()));
    }

    @Test
    public void emptyOrDuplicateNameIsRefused() {
        addList("Casa Mia");
        // main-screen setting 3 opens the lists first
        DisplayPreference settings = new DisplayPreference();
        settings.setStartScreen(3);
        db.insertGeneralSettings(settings);
        // The activity is built only after the settings row exists, so the start-screen choice is
        // read at startup and the lists screen opens without the drawer.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(current() instanceof TipologiaManagerFragment);
        shadowOf(activity).clickMenuItem(R.id.toolbar_add);
        Fragment add = current();

        shadowOf(activity).clickMenuItem(R.id.toolbar_save);
        // Saving with no name keeps the very same form instance on screen instead of returning to
        // the list.
        assertTrue(current() == add);

        add.getView().findViewById(R.id.textview_nome_tipologia).performClick();
        // "casamia" differs from the seeded "Casa Mia" only in case and a space, yet it is also
        // refused, and the count check below confirms nothing was written.
        answerDialog("casamia");
        shadowOf(activity).clickMenuItem(R.id.toolbar_save);
        assertTrue(current() == add);
        assertEquals(1, db.listCategories("GET_COUNT", "NULL", 0).size());
    }

    @Test
    public void editListNameAndSubLists() {
        int id = addList("Casa", "Luce", "Gas");
        Fragment lists = openLists();
        // Tapping a row opens the same form used for adding, filled with that list's name and its
        // sub-lists as chips.
        row(lists, 0).performClick();
        Fragment edit = current();
        assertTrue(edit instanceof TypologyAddEditFragment);
        View form = edit.getView();
        ViewGroup chips = form.findViewById(R.id.container);
        assertEquals(2, chips.getChildCount());

        // Removing chip 0 drops "Luce": after saving, only "Gas" remains of the two seeded names.
        chips.getChildAt(0).findViewById(R.id.buttonCanc).performClick();
        form.findViewById(R.id.text_nuovo_suggerimento).performClick();
        answerDialog("Acqua");
        form.findViewById(R.id.textview_nome_tipologia).performClick();
        answerDialog("Casa al mare");
        shadowOf(activity).clickMenuItem(R.id.toolbar_save);

        assertTrue(current() instanceof TipologiaManagerFragment);
        // The "FOREIGN KEY" mode looks the list up by the id passed as third argument, so the
        // rename is checked on the same row rather than on a new one.
        assertEquals("Casa al mare", db.listCategories("FOREIGN KEY", "", id).get(0).getName());
        List<String> subs = subLists(id);
        // One sub-list removed and one added leaves two.
        assertEquals(2, subs.size());
        assertTrue(subs.contains("Gas") && subs.contains("Acqua"));
    }

    @Test
    public void deleteListWithSubListsAfterWarning() {
        int id = addList("Casa", "Luce");
        Fragment lists = openLists();
        // A long press asks for confirmation first; the positive button performs the delete.
        row(lists, 0).performLongClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        ((AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(db.listCategories("GET_COUNT", "NULL", 0).isEmpty());
        // The sub-lists under the deleted id are gone as well, not only the list itself.
        assertTrue(subLists(id).isEmpty());
        assertEquals(View.VISIBLE, lists.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void spokenSubListIsAddedAsATypedOne() {
        openLists();
        shadowOf(activity).clickMenuItem(R.id.toolbar_add);
        View form = current().getView();
        form.findViewById(R.id.mic_sotto_tipo).performClick();
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returns the recognizer result "luce" to the activity as if speech had succeeded, which
        // fills the dialog the mic opened; the positive click then confirms it.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("luce"))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup subLists = form.findViewById(R.id.container);
        // The spoken "luce" appears as "Luce", capitalised the same way a typed entry is.
        assertEquals("Luce", ((TextView) subLists.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
    }
}
