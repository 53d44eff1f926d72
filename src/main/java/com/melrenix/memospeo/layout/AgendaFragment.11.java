/*
 * Renders agenda records as cards in a RecyclerView, one card per EventRecord. For each bound
 * position the inner adapter takes the record from the fragment's events list and queries
 * DatabaseHelper for its category, notification details, notification group and event state,
 * display theme and contacts, then fills the card's text, colors, icons and toolbar menu. The
 * adapter shares the fragment's fields (events, database, monthNames, categoryIcons,
 * currencySymbol, dateFormat), so these must be filled before any row is bound. Tapping an open
 * card hands its id to MemoEditFragment, and card menu actions go to
 * RepeatEventMenuItemClickListener.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import app.callback.Callback;
import app.storage.DatabaseHelper;
import app.model.reminder.ReminderDetail;
import app.memo.core.data.model.contact.Contact;
import app.memo.core.data.model.event.EventDetail;
import app.memo.core.data.model.event.EventRecord;
import app.memo.core.data.model.notification.EventNotification;
import app.memo.core.data.model.settings.DisplayPreference;
import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns the agenda list and the shared data its adapter reads; it handles view clicks
 * through View.OnClickListener.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d {

    /**
     * Every per-row query during binding goes through this helper, so it must be set before the
     * adapter binds.
     */
    DatabaseHelper database;

    ArrayList<Integer> eventIds,eventIds2,commitmentIds;
    /**
     * Backing list for the adapter: a row's adapter position is used directly as the index into
     * this list.
     */
    private List<EventRecord> events = new ArrayList<>();
    int currentFilter;
    String currencySymbol,dateFormat;

    LinearLayoutCompat emptyLayout, actionBar, filterBar;
    RelativeLayout rootLayout;
    RecyclerView recyclerView;

    /**
     * Indexed by a record's frequency index to give the card's frequency label, so every stored
     * frequency index must fall within this array.
     */
    String[] monthNames;
    /**
     * Indexed by a category's icon index; when a record has no category the index stays 0 and the
     * first entry is shown.
     */
    int[] categoryIcons;

    /**
     * Assigned in the card click handler, just before its menu items are unchecked.
     */
    NavigationView navigationView;

    /**
     * Holder for rows that carry no record data; binding leaves it untouched.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter that binds agenda records into ToolbarHolder cards and passes other holders through;
     * it also implements DatePickerDialog.OnDateSetListener.
     */
    class RepeatDateHandler extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            DatePickerDialog.OnDateSetListener {

        private Callback dataSource;
        int eventTitle, pendingDate,eventIndex;
        private int visibleThreshold = 5,lastVisibleItems, totalItemCount;
        private boolean loading;
        String mode, dueDate, eventType;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ToolbarHolder) {
                final EventRecord record = events.get(position);
                final ToolbarHolder toolbarHolder = (ToolbarHolder) holder;

                String categoryTitle = "";
                int categoryIndex = 0, categoryIcon=0,categoryColor=0;

                // A parent id of 0 means no category; the title then stays empty, which later
                // selects the default card look.
                if (record.getParentId() != 0) {
                    List<ReminderDetail> categories = database.listCategories("FOREIGN KEY",null,record.getParentId());

                    // If several categories come back, the last one's values win, because each
                    // pass overwrites the previous one.
                    for (ReminderDetail category : categories) {
                        categoryTitle = category.getTitle();
                        categoryIcon = category.getIconColor();
                        categoryColor = category.getColor();
                        categoryIndex = category.getIconIndex();

                    }
                }

                // Only priorities 0, 1 and 2 set the icon tint and label; any other value leaves
                // whatever a reused holder showed before.
                if (record.getPriority() == 0) {
                    toolbarHolder.priorityIcon.setColorFilter(getResources().getColor(R.color.md_amber_500));
                    toolbarHolder.priorityView.setText(getResources().getString(R.string.priority_low_text));
                    toolbarHolder.priorityView.setTextColor(getResources().getColor(R.color.md_amber_500));
                } else if (record.getPriority() == 1) {
                    toolbarHolder.priorityIcon.setColorFilter(getResources().getColor(R.color.md_teal_400));
                    toolbarHolder.priorityView.setText(getResources().getString(R.string.priority_normal_text));
                    toolbarHolder.priorityView.setTextColor(getResources().getColor(R.color.md_teal_400));
                } else if (record.getPriority() == 2) {
                    toolbarHolder.priorityIcon.setColorFilter(getResources().getColor(R.color.md_red_500));
                    toolbarHolder.priorityView.setText(getResources().getString(R.string.priority_high_text));
                    toolbarHolder.priorityView.setTextColor(getResources().getColor(R.color.md_red_500));
                }

                String notificationDate = "";
                String notificationTime = "";
                int notificationState = 0;
                // Only the last returned row is kept for state, time and date; with no rows the
                // state stays 0 and the strings stay empty, so the notify view shows blank text.
                List<EventDetail> eventDetails = database.listNotificationsByDeadline(record.getId());

                for (EventDetail eventDetail : eventDetails) {
                    notificationState = eventDetail.getNotificationState();
                    toolbarHolder.frequency = eventDetail.getTime();
                    notificationTime = eventDetail.getTime();
                    notificationDate = eventDetail.getNotificationDate();

                }

                int groupState = 0;
                // The group state decides the background shade below; 0, also the value when no
                // notification exists, gives the plain background.
                List<EventNotification> notifications = database.listEventNotifications("index", record.getId());
                for (EventNotification notification : notifications) {
                    groupState = notification.getGroupState();
                }

                int themeIndex = 0;
                // The last settings row supplies the theme index; 0 picks the light palette and
                // any other value the dark one.
                List<DisplayPreference> settings = database.listGeneralSettings();
                for (DisplayPreference setting : settings) {
                    themeIndex = setting.getThemeIndex();
                }

                if (themeIndex == 0) {

                    if (groupState == 0) {
                        toolbarHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
                        toolbarHolder.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));

                    } else {
                        toolbarHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_100));
                        toolbarHolder.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_100));
                    }

                } else {
                    if (groupState == 0) {
                        toolbarHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_900));
                        toolbarHolder.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_900));
                    } else {
                        toolbarHolder.leftLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
                        toolbarHolder.rightLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_950));
                    }

                }

                // The edit click handler is attached only to records whose state is 0.
                if (record.getState() == 0) {
                    toolbarHolder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle arguments = new Bundle();

                            // Event type 2 marks the record as a commitment in the arguments;
                            // every other type is sent as a deadline.
                            if (record.getEventType() == 2) {
                                arguments.putString("TIPO INSERIMENTO", "IMPEGNO");
                            } else {
                                arguments.putString("TIPO INSERIMENTO", "SCADENZA");
                            }

                            // The record id under "EDIT" tells MemoEditFragment which existing
                            // record to load rather than create a new one.
                            arguments.putInt("EDIT", record.getId());
                            Fragment addFragment = new MemoEditFragment();

                            addFragment.n(arguments);// passo argomenti contenenti ruolo strutturale (appuntamento/impegno) di inserimento
                            FragmentTransaction fragmentTransaction = t().a();
                            fragmentTransaction.a(R.id.frame_container, addFragment, "fragment");
                            fragmentTransaction.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            fragmentTransaction.a();
                            // Menu items of the drawer are unchecked after the edit screen is
                            // requested, since it does not match any drawer entry.
                            navigationView = (NavigationView) h()
                                    .findViewById(R.id.nav_view);
                            uncheckMenuItems(navigationView);
                        }
                    });
                }



                toolbarHolder.titleView.setText(record.getTitle());

                String notes = record.getNotes();

                // Notes that are empty or whitespace only hide the whole notes row instead of
                // showing a blank line.
                if (notes.trim().length() != 0) {
                    toolbarHolder.notesView.setText(notes);
                    toolbarHolder.notesRow.setVisibility(View.VISIBLE);
                } else
                    toolbarHolder.notesRow.setVisibility(View.GONE);

                String place = record.getPlace();
                // The same blank test as for notes applies to the place; a blank place hides its
                // layout.
                if (place.trim().length() != 0) {
                    toolbarHolder.placeView.setText(place);
                    toolbarHolder.eventLayout.setVisibility(View.VISIBLE);

                } else
                    toolbarHolder.eventLayout.setVisibility(View.GONE);

                // Contact names are joined with ", " and the final two characters drop the
                // trailing separator: names A and B build "A, B, ", which becomes "A, B".
                if (database.listContacts(record.getId()).size() != 0) {
                    String contacts = "";

                    for (Contact contact : database.listContacts(record.getId())) {
                        contacts = contacts + contact.getName() + ", ";

                    }
                    contacts = contacts.substring(0, contacts.length() - 2);

                    toolbarHolder.eventContacts.setText(contacts);
                    toolbarHolder.contactsLayout.setVisibility(View.VISIBLE);

                } else
                    toolbarHolder.contactsLayout.setVisibility(View.GONE);



                // The frequency index selects an entry of monthNames for the frequency label.
                toolbarHolder.frequencyView.setText(monthNames[record.getFrequencyIndex()]);
                toolbarHolder.notifyView.setText(notificationDate);

                // The duration is split into a whole part and a cents part; only types 0 and 1
                // show them as an amount.
                long timeArray[] = splitTime((int) record.getDuration());
                long amount = timeArray[0];
                long cents = timeArray[1];
                // The pattern groups thousands using the default locale's separator, so 1234567 is
                // shown as 1,234,567 with that locale's grouping symbol.
                DecimalFormat myFormatter = new DecimalFormat("#,###,###");

                String amountDue = myFormatter.format(amount);
                // The timestamp is formatted several times: once with the user's date format for
                // the holder, then as day, short month, year and weekday for the date block.
                String notifyDate = formatTimestamp(record.getTimestamp(), dateFormat);

                String dueDate = formatTimestamp(record.getTimestamp(), "dd");
                String month = formatTimestamp(record.getTimestamp(), "MMM");
                String year = formatTimestamp(record.getTimestamp(), "yyyy");
                String day = formatTimestamp(record.getTimestamp(), "EEE");

                // Types 0 and 1 show the amount with the currency symbol; type 0 switches its red
                // shade by theme while type 1 always uses teal.
                if (record.getEventType() == 0) {

                    if (themeIndex == 0) {
                        toolbarHolder.timeView.setTextColor(getResources().getColor(R.color.md_red_900));
                    } else {
                        toolbarHolder.timeView.setTextColor(getResources().getColor(R.color.md_red_400));
                    }
                    // Cents are padded to two digits: 5 cents with a whole part of 12 gives
                    // "12,05", 45 gives "12,45", and 0 gives "12,00", each followed by the
                    // currency symbol.
                    if (cents != 0) {
                        if (cents < 10)
                            toolbarHolder.timeView.setText(amountDue + ",0" + cents + " " + currencySymbol);
                        else
                            toolbarHolder.timeView.setText(amountDue + "," + cents + " " + currencySymbol);
                    } else
                        toolbarHolder.timeView.setText(amountDue + ",00" + " " + currencySymbol);

                    toolbarHolder.dueDateView.setText(dueDate);
                    toolbarHolder.monthView.setText(month.toUpperCase());
                    toolbarHolder.yearView.setText(year);
                    toolbarHolder.eventTypeIndex = 0;
                } else if (record.getEventType() == 1) {

                    toolbarHolder.timeView.setTextColor(getResources().getColor(R.color.md_teal_800));

                    // Same two-digit cents padding as for type 0, for example 7 cents after 300
                    // shows "300,07".
                    if (cents != 0) {
                        if (cents < 10)
                            toolbarHolder.timeView.setText(amountDue + ",0" + cents + " " + currencySymbol);
                        else
                            toolbarHolder.timeView.setText(amountDue + "," + cents + " " + currencySymbol);
                    } else
                        toolbarHolder.timeView.setText(amountDue + ",00" + " " + currencySymbol);

                    toolbarHolder.dueDateView.setText(dueDate);
                    toolbarHolder.monthView.setText(month.toUpperCase());
                    toolbarHolder.yearView.setText(year);
                    toolbarHolder.eventTypeIndex = 0;

                } else {

                    //TIPO IMPEGNO

                    toolbarHolder.dueDateView.setText(dueDate);
                    toolbarHolder.monthView.setText(month.toUpperCase());
                    toolbarHolder.yearView.setText(year);
                    // For commitments the time view shows the notification time, converted through
                    // convertTimeFormat, in place of an amount; eventTypeIndex 1 records this
                    // case.
                    toolbarHolder.timeView.setText(convertTimeFormat(notificationTime));
                    toolbarHolder.eventTypeIndex = 1;

                }

                toolbarHolder.dayNameView.setText(day);

                int eventState = 0;
                // The event state comes from the last returned notification row and stays 0 when
                // none exists; a value of 2 later shows the postponed icon.
                List<EventNotification> eventNotificationss = database.listEventNotifications("index", record.getId());
                for (EventNotification notification : eventNotificationss) {
                    eventState = notification.getEventState();

                }

                // The star drawable id is stored as the icon's tag and read back into starState,
                // so the holder's star state always equals the drawable now shown.
                if (record.getStarState() == 0) {

                    // From API 21 the themed getDrawable overload is used; older versions use the
                    // overload without a theme.
                    if (Build.VERSION.SDK_INT >= 21) {
                        toolbarHolder.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                        toolbarHolder.starState = (int) toolbarHolder.specialIcon.getTag();
                        toolbarHolder.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_black_36dp, h().getTheme()));
                    } else {
                        toolbarHolder.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                        toolbarHolder.starState = (int) toolbarHolder.specialIcon.getTag();
                        toolbarHolder.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_black_36dp));
                    }

                    toolbarHolder.specialIcon.setColorFilter(getResources().getColor(R.color.md_grey_300));

                } else if (record.getStarState() == 1) {

                    if (Build.VERSION.SDK_INT >= 21) {
                        toolbarHolder.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                        toolbarHolder.starState = (int) toolbarHolder.specialIcon.getTag();
                        toolbarHolder.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_black_36dp, h().getTheme()));

                    } else {
                        toolbarHolder.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                        toolbarHolder.starState = (int) toolbarHolder.specialIcon.getTag();
                        toolbarHolder.specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_black_36dp));
                    }

                    toolbarHolder.specialIcon.setColorFilter(getResources().getColor(R.color.md_yellow_600)); // YELLOW

                }

                GradientDrawable gd = new GradientDrawable();
                // A found category gives the card its color, icon, icon tint and title; otherwise
                // the card uses the theme's primary color and the setting_15 string.
                if (categoryTitle.equals("") == false) {

                    gd.setColors(new int[] {categoryColor, categoryColor, categoryColor});
                    gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gd.setGradientRadius(100f);
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(2, 0);
                    gd.setSize(200, 200);
                    gd.setColorFilter(ContextCompat.getColor(h(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);

                    toolbarHolder.eventTitle.setText(categoryTitle);
                    // The icon tint here is the category's icon color, separate from the card
                    // background color.
                    toolbarHolder.firstIcon.setImageResource(categoryIcons[categoryIndex]);
                    toolbarHolder.firstIcon.setColorFilter(categoryIcon);
                    toolbarHolder.cardView.setCardBackgroundColor(categoryColor);

                }

                else {
                    gd.setColors(new int[] {getThemeColor(h(), R.attr.colorPrimary), getThemeColor(h(),
                            R.attr.colorPrimary), getThemeColor(h(), R.attr.colorPrimary)});
                    gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gd.setGradientRadius(100f);
                    gd.setShape(GradientDrawable.OVAL);
                    gd.setStroke(2, 0);
                    gd.setSize(200, 200);
                    gd.setColorFilter(ContextCompat.getColor(h(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);

                    toolbarHolder.eventTitle.setText(a(R.string.setting_15));
                    // With no category the icon index is still 0, so the first icon of
                    // categoryIcons is used.
                    toolbarHolder.firstIcon.setImageResource(categoryIcons[categoryIndex]);
                    toolbarHolder.cardView.setCardBackgroundColor(getThemeColor(h(), R.attr.colorPrimary));

                }

                // These values are stored on the holder, which is handed to the menu listener
                // built below; eventPlace and timeFormat hold formatted timestamps.
                toolbarHolder.eventDate = record.getTitle();
                toolbarHolder.eventNotes = record.getNotes();
                toolbarHolder.dueTime = record.getDuration();
                toolbarHolder.eventPlace = formatTimestamp(record.getTimestamp(), dateFormat);
                toolbarHolder.rowIndex = record.getId();
                toolbarHolder.timeFormat = formatTimestamp(record.getDueTimestamp(), dateFormat);
                toolbarHolder.formattedDate = notifyDate;

                // A postponed event, event state 2, shows only the postponed icon whatever the
                // record's own state.
                if (eventState == 2) {

                    toolbarHolder.neutralIcon.setVisibility(View.INVISIBLE);
                    toolbarHolder.overdueIcon.setVisibility(View.INVISIBLE);
                    toolbarHolder.doneIcon.setVisibility(View.INVISIBLE);
                    toolbarHolder.postponedIcon.setVisibility(View.VISIBLE);
                } else {

                    // Record state 0 ends with only the neutral icon visible and priority field 1;
                    // state 1 shows the done icon and sets 2.
                    if (record.getState() == 0) {

                        toolbarHolder.neutralIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.overdueIcon.setVisibility(View.VISIBLE);
                        toolbarHolder.doneIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.postponedIcon.setVisibility(View.INVISIBLE);

                        toolbarHolder.priority = 1;
                        toolbarHolder.neutralIcon.setVisibility(View.VISIBLE);
                        toolbarHolder.overdueIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.doneIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.postponedIcon.setVisibility(View.INVISIBLE);

                    } else if (record.getState() == 1) {

                        toolbarHolder.priority = 2; // CONCLUSO
                        toolbarHolder.neutralIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.overdueIcon.setVisibility(View.INVISIBLE);
                        toolbarHolder.doneIcon.setVisibility(View.VISIBLE);
                        toolbarHolder.postponedIcon.setVisibility(View.INVISIBLE);

                    }

                }

                // Rows whose layout has no card toolbar skip all menu setup.
                if (toolbarHolder.cardToolbar != null) {

                    // The toolbar's context theme is chosen before inflating, so menu items match
                    // the light or dark palette.
                    if (themeIndex == 0) {

                        toolbarHolder.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);

                    } else {

                        toolbarHolder.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
                    }


                    // Clearing first is needed because inflateMenu adds items to the existing
                    // menu, and a reused holder would otherwise collect items from earlier
                    // bindings.
                    toolbarHolder.cardToolbar.getMenu().clear();

                    // Closed records, state 1, get the closed-event menu, which has no
                    // notification toggle.
                    if (record.getState() == 1) {

                        toolbarHolder.cardToolbar.inflateMenu(R.menu.menu_cardview_evento_chiuso);

                    } else {


                        toolbarHolder.cardToolbar.inflateMenu(R.menu.menu_cardview_scadenza);
                        // The notification item becomes checkable and reflects the notification
                        // state: 0 unchecked, 1 checked, other values leave the check unchanged.
                        MenuItem item = toolbarHolder.cardToolbar.getMenu().findItem(R.id.menu_stato_notifica);
                        item.setCheckable(true);

                        if (notificationState == 0) {

                            item.setChecked(false);

                        }

                        else if (notificationState == 1) {

                            item.setChecked(true);

                        }

                        // High priority records, priority 2, hide the notification toggle
                        // entirely.
                        if (record.getPriority() == 2) {

                            item.setVisible(false);

                        }



                    }

                    // A new listener is built on every bind, so it always acts on this record, its
                    // formatted date and this holder.
                    toolbarHolder.cardToolbar.setOnMenuItemClickListener(new RepeatEventMenuItemClickListener(this, record, notifyDate, toolbarHolder));
                }

            } else if (holder instanceof LoadingViewHolder) {

                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

            }
        }


    }
}
