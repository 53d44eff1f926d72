/*
 * Shows a list of event records as cards in a RecyclerView and lets the user open one for editing
 * or confirm a status change through a date picker. The inner adapter reads the shared events2
 * list and binds each record. For each row it queries DatabaseHelper for the record's category,
 * notification detail, active flag, contacts and the dark-theme setting, and styles the card from
 * those results. The adapter also reads monthNames, categoryIcons, currencySymbol and dateFormat,
 * so these must be filled before any row is bound.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.recyclerview.widget.RecyclerView;
import app.callback.Callback;
import app.shared.core.data.model.contact.Contact;
import app.shared.core.data.model.event.EventDetail;
import app.shared.core.data.model.event.EventRecord;
import app.shared.core.data.model.notification.EventNotification;
import app.shared.core.data.model.preference.DisplayPreference;
import app.model.reminder.ReminderDetail;
import app.storage.DatabaseHelper;
import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d {

    RelativeLayout rootLayout;
    LinearLayoutCompat actionBar, filterBar;
    LinearLayoutCompat emptyLayout;
    RelativeLayout emptyStateLayout;
    RecyclerView recyclerView;

    /**
     * Indexed by an event record's frequency value to get the frequency label, so every stored
     * frequency must be a valid index here.
     */
    String[] monthNames;
    /**
     * Indexed by the icon number stored on a category; rows without a category use index 0.
     */
    int[] categoryIcons;
    /**
     * Appended after the amount, separated by a space, in the amount cell of types 0 and 1.
     */
    String currencySymbol;
    /**
     * Pattern passed to formatTimestamp for the full date strings shown in the confirmation dialog
     * and cached on each row.
     */
    String dateFormat;

    /**
     * Queried on every bind for categories, notifications, contacts and settings, so a row's look
     * always reflects the database at bind time.
     */
    DatabaseHelper database;

    int currentFilter;
    ArrayList<Integer> eventIds, eventIds2, commitmentIds;

    NavigationView navigationView;
    View rootView;

    /**
     * Backing list for the adapter; a null entry stands for a loading row instead of a record.
     */
    private List<EventRecord> events2 = new ArrayList<>();

    /**
     * Holds the inflated loading item; binding gives it no data.
     */
    class LoadingViewHolder extends RecyclerView.d0 {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Adapter over events2 that also receives the date chosen in the picker opened from
     * updateRowStatus.
     */
    class RepeatDateHandler extends RecyclerView.g<RecyclerView.d0> implements DatePickerDialog.OnDateSetListener {

        private boolean loading;
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        /**
         * Builds a confirmation dialog for the record at position; choosing yes opens a date
         * picker, choosing no reports the cancellation. The method returns the record id as soon
         * as the builder calls finish, without waiting for either button.
         */
        private int updateRowStatus(final int position, int newStatus) {

            // The record and its formatted timestamp are captured as finals so the button
            // listeners still see them after this method returns.
            final EventRecord r = events2.get(position);
            final String timeFormat = formatTimestamp(r.getTimestamp(), dateFormat);

            //Crea un dialog per confermare la modifica dello stato per repliche
            androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(h());
            // The message is filled with the record title and its timestamp formatted with
            // dateFormat.
            builder.a(A().getString(R.string.toast_snack_modifica_stato_evento,r.getTitle(),formatTimestamp(r.getTimestamp(), dateFormat)));
            builder.b(A().getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    //Finestra di scelta del giorno
                    SettingsFragment settingsFragment = new SettingsFragment();
                    // The picker starts on today's date in the device's default time zone.
                    final Calendar myCalendar = Calendar.getInstance(TimeZone.getDefault());
                    DatePickerDialog datePicker = new DatePickerDialog(o(),
                            RepeatDateHandler.this, myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // These adapter fields are set before the picker is shown, so they already
                    // hold the record id, its formatted date and mode 1 when the adapter's
                    // onDateSet is called.
                    eventIndex = r.getId();
                    pendingDate = timeFormat;
                    mode = 1;
                    datePicker.show();

                }
            });
            builder.a(A().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Reports the cancellation through makeColoredSnackbar with an md_red_900
                    // background; the record is left untouched.
                    makeColoredSnackbar(rootView,A().getString(R.string.toast_snack_operazione_annullata),0,A().getColor(R.color.md_red_900),-1).l();
                }
            });
            builder.a(android.R.drawable.ic_dialog_alert);
            builder.c();

            // Looks the record up again by position rather than using r, so the result depends on
            // events2 not having changed in between.
            return events2.get(position).getId();
        }

        /**
         * Per-adapter scratch values; eventIndex, pendingDate and mode are written just before the
         * date picker opens.
         */
        String dueDate;
        String eventTitle;
        int eventIndex;
        int eventType;
        int mode;
        String pendingDate;

        private Callback dataSource;

        /**
         * Row count is the size of events2, or 0 when the list is null, so an unset list shows no
         * rows.
         */
        @Override public int a(){
            return events2 == null ? 0 : events2.size();
        }

        /**
         * View type 1 marks a null placeholder entry and 0 a real record; the create method below
         * maps these to the two holder classes.
         */
        @Override public int b(int position){
            return events2.get(position) == null ? 1 : 0;
        }

        @Override
        public RecyclerView.d0 b(ViewGroup parent, int viewType){
            // Type 0 inflates row_panoramica_new into a ToolbarHolder and type 1 inflates
            // layout_loading_item; any other type yields null.
            if(viewType == 0){
                return new ToolbarHolder(LayoutInflater.from(h()).inflate(R.layout.row_panoramica_new, parent, false));
            }else if(viewType == 1){
                return new LoadingViewHolder(LayoutInflater.from(h()).inflate(R.layout.layout_loading_item, parent, false));
            }else{
                return null;
            }
        }

        /**
         * Binds one record to its card. Every visual property is set on each call because holders
         * are reused for different positions. Branches that set nothing can leave values from an
         * earlier record, for example a star state other than 0 or 1.
         */
        @Override
        public void b(RecyclerView.d0 holder, int position){
            if(holder instanceof ToolbarHolder){
                final EventRecord record = events2.get(position);
                final ToolbarHolder row = (ToolbarHolder) holder;

                // Defaults used when a query returns no rows: light theme, no category, priority
                // colours unset.
                int darkThemeState = 0;
                String contactName = "", categoryTitle = "";
                int categoryColor = 0, categoryLabel = 0, categoryIcon = 0;

                // Category id 0 means no category. When several category rows match, the last one
                // wins. Its start hour is used as the card colour, its snooze minutes as the icon
                // tint, and its repeat count as the index into categoryIcons.
                if(record.getCategoryId() != 0){
                    for(ReminderDetail c : database.listCategories("FOREIGN KEY", null, record.getCategoryId())){
                        categoryTitle = c.getTitle();
                        categoryColor = c.getStartHour();
                        categoryLabel = c.getSnoozeMinutes();
                        categoryIcon = c.getRepeatCount();
                    }
                }

                // Priority 0, 1 and 2 map to amber, teal and red for both the icon tint and the
                // label; any other value leaves the previous row's styling.
                if(record.getPriority() == 0){  //If low priority
                    row.priorityIcon.setColorFilter(A().getColor(R.color.md_amber_500));
                    row.priorityView.setText(A().getString(R.string.priority_low_text));
                    row.priorityView.setTextColor(A().getColor(R.color.md_amber_500));
                }else if(record.getPriority() == 1){
                    row.priorityIcon.setColorFilter(A().getColor(R.color.md_teal_400));
                    row.priorityView.setText(A().getString(R.string.priority_normal_text));
                    row.priorityView.setTextColor(A().getColor(R.color.md_teal_400));
                }else if(record.getPriority() == 2){
                    row.priorityIcon.setColorFilter(A().getColor(R.color.md_red_500));
                    row.priorityView.setText(A().getString(R.string.priority_high_text));
                    row.priorityView.setTextColor(A().getColor(R.color.md_red_500));
                }

                int state = 0, active = 0;
                String notifyTime = "", frequencyText = "";

                // If several notification rows exist for this record, the last one supplies the
                // checkbox state, the frequency text and the notify text.
                for(EventDetail n: database.listNotificationsByDeadline(record.getId())){
                    state = n.getNotificationState();
                    row.frequency = n.getFrequencyText();
                    frequencyText = n.getFrequencyText();
                    notifyTime = n.getNotifyText();
                }
                // A non-zero active flag from the last event notification row shades the card grey
                // instead of white (light theme) or grey_950 instead of grey_900 (dark theme).
                for(EventNotification e: database.listEventNotifications("index", record.getId())){
                    active = e.getActiveFlag();
                }
                // The last settings row decides the theme; 0 is treated as light everywhere in
                // this method.
                for(DisplayPreference s : database.listGeneralSettings()){
                    darkThemeState = s.getDarkTheme();
                }

                //Cambia colore a seconda del tema
                if(darkThemeState == 0){
                    if(active == 0){
                        row.leftLayout.setBackgroundColor(A().getColor(R.color.md_white_1000));
                        row.rightLayout.setBackgroundColor(A().getColor(R.color.md_white_1000));
                    }else{
                        row.leftLayout.setBackgroundColor(A().getColor(R.color.md_grey_100));
                        row.rightLayout.setBackgroundColor(A().getColor(R.color.md_grey_100));
                    }
                }else{
                    if(active == 0){
                        row.leftLayout.setBackgroundColor(A().getColor(R.color.md_grey_900));
                        row.rightLayout.setBackgroundColor(A().getColor(R.color.md_grey_900));
                    }else{
                        row.leftLayout.setBackgroundColor(A().getColor(R.color.md_grey_950));
                        row.rightLayout.setBackgroundColor(A().getColor(R.color.md_grey_950));
                    }
                }

                //Vai alla scheda di edit di un evento
                if(record.getStatus() == 0) {
                    // Only records with status 0 get a click listener. Clicking opens
                    // MemoEditFragment with "TIPO INSERIMENTO" and the record id under "EDIT".
                    row.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Type 2 is sent as "IMPEGNO"; every other type, including 0 and 1, is
                            // sent as "SCADENZA".
                            if (record.getType() == 2) {
                                bundle.putString("TIPO INSERIMENTO", "IMPEGNO");
                            } else {
                                bundle.putString("TIPO INSERIMENTO", "SCADENZA");
                            }
                            bundle.putInt("EDIT", record.getId());
                            Fragment fragment = new MemoEditFragment();
                            fragment.n(bundle);
                            // The edit fragment replaces whatever is in frame_container, with
                            // slide animations for both entering and popping back.
                            n fragmentManager = t().a();
                            fragmentManager.a(R.id.frame_container, fragment, "fragment");
                            fragmentManager.a(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                            fragmentManager.a();

                            // The drawer is looked up after the transaction is queued, and its
                            // items are unchecked because the edit screen is not one of its
                            // entries.
                            navigationView = h().findViewById(R.id.nav_view);
                            uncheckMenuItems(navigationView);
                        }
                    });
                }

                row.titleView.setText(record.getTitle());

                // Notes and place rows are hidden when the text is empty or only whitespace; a
                // null value would throw on trim.
                if(record.getNotes().trim().length() != 0){
                    row.notesView.setText(record.getNotes());
                    row.notesRow.setVisibility(View.VISIBLE);
                }else{
                    row.notesRow.setVisibility(View.GONE);
                }

                if(record.getPlace().trim().length() != 0){
                    row.placeView.setText(record.getPlace());
                    row.eventLayout.setVisibility(View.VISIBLE);
                }else{
                    row.eventLayout.setVisibility(View.GONE);
                }

                // Names are joined with ", " and the last two characters are cut off. For contacts
                // A and B, "A, B, " becomes "A, B". The non-zero size check keeps substring from
                // running on an empty string.
                if(database.listContacts(record.getId()).size() != 0){
                    String contacts = "";
                    for(Contact contact : database.listContacts(record.getId())){
                        contacts += contact.getName() + ", ";
                    }
                    contacts = contacts.substring(0, contacts.length()-2);
                    row.contactsView.setText(contacts);
                    row.contactsLayout.setVisibility(View.VISIBLE);
                }else{
                    row.contactsLayout.setVisibility(View.GONE);
                }

                // The frequency label comes from monthNames at the record's frequency value; the
                // notify text is whatever the last notification row supplied, or empty.
                row.frequencyView.setText(monthNames[record.getFrequency()]);
                row.notifyView.setText(notifyTime);

                //Divide l'importo in parte intera e decimale
                long[] amountParts = splitAmount((int) record.getAmount());
                long firstSplit = amountParts[0];
                long secondSplit = amountParts[1];

                // Only the integer part gets grouping separators; the decimal part is added by
                // hand below with a comma.
                String firstPartAmount = new DecimalFormat("#,###,###").format(firstSplit);
                String timeFormat = formatTimestamp(record.getTimestamp(), dateFormat);
                String dayOfMonth = formatTimestamp(record.getTimestamp(), "dd");
                String monthFormat = formatTimestamp(record.getTimestamp(), "MMM");
                String year = formatTimestamp(record.getTimestamp(), "yyyy");
                String dayName = formatTimestamp(record.getTimestamp(), "EEE");

                // Types 0 and 1 show the amount and set eventType 0; type 0 is red (darker in the
                // light theme) and type 1 is teal. Any other type shows the converted frequency
                // text instead and sets eventType 1. All types show the day, upper-cased month and
                // year.
                switch(record.getType()){
                    case 0:
                        if(darkThemeState == 0){
                            row.timeView.setTextColor(A().getColor(R.color.md_red_900));
                        }else{
                            row.timeView.setTextColor(A().getColor(R.color.md_red_400));
                        }
                        // The decimal part is padded to two digits. A second part of 5 prints as
                        // ",05", 45 prints as ",45", and 0 prints as ",00", each followed by a
                        // space and currencySymbol.
                        if(secondSplit != 0){
                            if(secondSplit < 10){
                                row.timeView.setText(firstPartAmount + ",0" + secondSplit + " " + currencySymbol);
                            }else{
                                row.timeView.setText(firstPartAmount + "," + secondSplit + " " + currencySymbol);
                            }
                        }else{
                            row.timeView.setText(firstPartAmount + ",00 " + currencySymbol);
                        }
                        row.dueDateView.setText(dayOfMonth);
                        row.monthView.setText(monthFormat.toUpperCase());
                        row.yearView.setText(year);
                        row.eventType = 0;
                        break;
                    case 1:
                        row.timeView.setTextColor(A().getColor(R.color.md_teal_800));
                        if(secondSplit != 0){
                            if(secondSplit < 10){
                                row.timeView.setText(firstPartAmount + ",0" + secondSplit + " " + currencySymbol);
                            }else{
                                row.timeView.setText(firstPartAmount + "," + secondSplit + " " + currencySymbol);
                            }
                        }else{
                            row.timeView.setText(firstPartAmount + ",00 " + currencySymbol);
                        }
                        row.dueDateView.setText(dayOfMonth);
                        row.monthView.setText(monthFormat.toUpperCase());
                        row.yearView.setText(year);
                        row.eventType = 0;
                        break;
                    // For types other than 0 and 1 the time cell shows convertTimeFormat of the
                    // last notification's frequency text, so no amount is shown.
                    default:
                        row.dueDateView.setText(dayOfMonth);
                        row.monthView.setText(monthFormat.toUpperCase());
                        row.yearView.setText(year);
                        row.timeView.setText(convertTimeFormat(frequencyText));
                        row.eventType = 1;
                }
                row.dayNameView.setText(dayName);

                // Read separately from the active flag above; state 2 later overrides every status
                // icon with the postponed one.
                int notificationState = 0;
                //Ottiene un eventuale cambio di stato degli eventi
                for(EventNotification e: database.listEventNotifications("index", record.getId())){
                    notificationState = e.getState();
                }

                // The drawable id is stored as the icon's tag and read back into starState. The
                // row thus knows which star is shown: grey outline for 0, yellow filled for 1.
                if(record.getStarState() == 0){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        row.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                        row.starState = (int) row.specialIcon.getTag();
                        row.specialIcon.setImageDrawable(A().getDrawable(R.drawable.ic_star_border_black_36dp,h().getTheme()));
                    }else{
                        row.specialIcon.setTag(R.drawable.ic_star_border_black_36dp);
                        row.starState = (int) row.specialIcon.getTag();
                        row.specialIcon.setImageDrawable(A().getDrawable(R.drawable.ic_star_border_black_36dp));
                    }
                    row.specialIcon.setColorFilter(A().getColor(R.color.md_grey_300));
                }else if(record.getStarState() == 1){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        row.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                        row.starState = (int) row.specialIcon.getTag();
                        row.specialIcon.setImageDrawable(A().getDrawable(R.drawable.ic_star_black_36dp,h().getTheme()));
                    }else{
                        row.specialIcon.setTag(R.drawable.ic_star_black_36dp);
                        row.starState = (int) row.specialIcon.getTag();
                        row.specialIcon.setImageDrawable(A().getDrawable(R.drawable.ic_star_black_36dp));
                    }
                    row.specialIcon.setColorFilter(A().getColor(R.color.md_yellow_600));
                }

                GradientDrawable gradientDrawable = new GradientDrawable();
                // An empty category title means no category row was found. The card then falls
                // back to the setting_15 text, the first entry of categoryIcons and the theme's
                // colorPrimary for the card background.
                if(!categoryTitle.equals("")){
                    gradientDrawable.setColors(new int[]{categoryColor, categoryColor, categoryColor});
                    gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gradientDrawable.setGradientRadius(100f);
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setStroke(2,Color.TRANSPARENT);
                    gradientDrawable.setSize(200,200);

                    int color = androidx.core.content.a_2.a(h(), R.color.md_white_1000);
                    gradientDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                    //Imposta nome gruppo
                    row.eventContacts.setText(categoryTitle);

                    //Imposta icona
                    row.firstIcon.setImageResource(categoryIcons[categoryIcon]);
                    // Tints the category icon with the category's snooze-minutes value; the
                    // no-category branch sets no tint, so a reused row keeps its earlier tint.
                    row.firstIcon.setColorFilter(categoryLabel);

                    //Imposta colore del bordo della cardview
                    row.cardView.setCardBackgroundColor(categoryColor);
                }else{
                    gradientDrawable.setColors(new int[]{getThemeColor(h(), R.attr.colorPrimary), getThemeColor(h(), R.attr.colorPrimary), getThemeColor(h(), R.attr.colorPrimary)});
                    gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    gradientDrawable.setGradientRadius(100f);
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    gradientDrawable.setStroke(2,Color.TRANSPARENT);
                    gradientDrawable.setSize(200,200);

                    int color = androidx.core.content.a_2.a(h(), R.color.md_white_1000);
                    gradientDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                    //Imposta gruppo contatto
                    row.eventContacts.setText(AgendaFragment.this.a(R.string.setting_15));

                    //Imposta icona
                    row.firstIcon.setImageResource(categoryIcons[categoryIcon]);

                    //Imposta colore del bordo della cardview
                    row.cardView.setCardBackgroundColor(getThemeColor(h(), R.attr.colorPrimary));
                }

                // Values stored on the holder, which is passed with the record to the menu
                // listener below. eventPlace holds the formatted due timestamp and eventDate the
                // formatted start timestamp.
                row.eventTitle = record.getTitle();
                row.eventNotes = record.getNotes();
                row.dueTime = record.getAmount();
                row.eventPlace = formatTimestamp(record.getTimestamp(), dateFormat);
                row.rowIndex = record.getId();
                row.eventDate = formatTimestamp(record.getStartTimestamp(), dateFormat);
                row.timeFormat = timeFormat;

                //Mostra icona di scadenza differente a seconda dello stato
                if(notificationState == 2){
                    row.neutralIcon.setVisibility(View.INVISIBLE);
                    row.overdueIcon.setVisibility(View.INVISIBLE);
                    row.doneIcon.setVisibility(View.INVISIBLE);
                    row.postponedIcon.setVisibility(View.VISIBLE);
                }else{
                    if(record.getStatus() == 0){
                        row.neutralIcon.setVisibility(View.INVISIBLE);
                        row.overdueIcon.setVisibility(View.VISIBLE);
                        row.doneIcon.setVisibility(View.INVISIBLE);
                        row.postponedIcon.setVisibility(View.INVISIBLE);
                        row.priority = 1;
                        row.neutralIcon.setVisibility(View.VISIBLE);
                        row.overdueIcon.setVisibility(View.INVISIBLE);
                        row.doneIcon.setVisibility(View.INVISIBLE);
                        row.postponedIcon.setVisibility(View.INVISIBLE);
                    }else if(record.getStatus() == 1){
                        row.priority = 2;
                        row.neutralIcon.setVisibility(View.INVISIBLE);
                        row.overdueIcon.setVisibility(View.INVISIBLE);
                        row.doneIcon.setVisibility(View.VISIBLE);
                        row.postponedIcon.setVisibility(View.INVISIBLE);
                    }
                }

                //CardView menu per repliche
                if (row.cardToolbar != null) {
                    // The toolbar context's theme is switched before inflating, so the menu is
                    // built with the overlay that matches the app theme.
                    if(darkThemeState == 0){
                        row.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);
                    }else{
                        row.cardToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
                    }
                    // Clearing first is needed because a reused holder already has a menu
                    // inflated; without it items would pile up on every bind.
                    row.cardToolbar.getMenu().clear();

                    if(record.getStatus() == 1){
                        row.cardToolbar.inflateMenu(R.menu.menu_cardview_evento_chiuso);
                    }else{
                        row.cardToolbar.inflateMenu(R.menu.menu_cardview_scadenza);
                        MenuItem notificationCheck = row.cardToolbar.getMenu().findItem(R.id.menu_stato_notifica);
                        // Notification state 0 unchecks the item and 1 checks it; other values
                        // keep the checked state that comes from the menu resource.
                        notificationCheck.setCheckable(true);

                        //Check notification state
                        if(state == 0){
                            notificationCheck.setChecked(false);
                        }else if(state == 1){
                            notificationCheck.setChecked(true);
                        }

                        // High-priority open records hide the notification toggle entirely.
                        if(record.getPriority() == 2){  //If high priority
                            notificationCheck.setVisible(false);
                        }
                    }

                    // A fresh listener per bind ties menu actions to this record, its formatted
                    // date and this holder.
                    row.cardToolbar.setOnMenuItemClickListener(new RepeatEventMenuItemClickListener(this, record, timeFormat, row));
                }
            }else if(holder instanceof LoadingViewHolder){
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
        }
    }

}
