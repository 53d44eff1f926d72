/*
 * Binds agenda event records to cards in a RecyclerView and reloads the agenda lists afterwards.
 * For every position, onBindViewHolder reads the record from items, then queries DatabaseHelper
 * for the category, event details, notification state, display settings and contacts, and uses
 * them to set the card's colors, texts, icons and toolbar menu. Tapping an open card builds a
 * Bundle and replaces frame_container with a MemoEditFragment. refreshLists reloads the calendar
 * for the current month and then the list chosen by the fragment's filterMode. The adapter reads
 * fragment fields such as dateFormat, monthNames, currencySymbol and categoryIcons, so these must
 * be set before any bind runs.
 */
package com.melrenix.memospeo.layout;

import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import app.memo.data.core.model.contact.Contact;
import app.memo.data.core.model.event.EventDetail;
import app.memo.data.core.model.event.EventRecord;
import app.memo.data.core.model.notification.EventNotification;
import app.model.reminder.ReminderDetail;
import app.memo.data.core.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;
import com.google.android.material.navigation.NavigationView;
import com.melrenix.memospeo.R;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Fragment holding the agenda list; its fields are the shared lookup data and filter state that
 * the inner adapter reads while binding and refreshing.
 */
public class AgendaFragment extends Fragment implements View.OnClickListener, c.b.a.a.h.c_2, c.b.a.a.h.d
{

    /**
     * Queried on every bind, several times per card, so bind cost grows with each query.
     */
    DatabaseHelper database;
    RelativeLayout rootLayout;
    ArrayList<Integer> eventIds;
    ArrayList<Integer> eventIds2;
    ArrayList<Integer> commitmentIds;
    /**
     * Indexed directly by EventRecord.getMonth(), so that value must be a valid index into this
     * array.
     */
    String[] monthNames;
    /**
     * Appended after a space to every amount shown on type 0 and type 1 cards.
     */
    String currencySymbol;
    TextView emptyText;
    int currentFilter;
    /**
     * SimpleDateFormat pattern shared by the card dates, refreshLists and daysBetween, so all
     * dates passed between them must use this same pattern.
     */
    String dateFormat;
    LinearLayoutCompat filterLayout;
    LinearLayoutCompat filterPanelFive;
    LinearLayoutCompat filterBar2;
    /**
     * Assigned when a card is tapped, right before its drawer items are unchecked.
     */
    NavigationView navigationView;
    /**
     * Indexed by the category row's repeat count value, or by 0 when the event has no category.
     */
    int[] categoryIcons;
    /**
     * Chooses the loader refreshLists calls: 0 deadlines, 1 events of selectedDay, 2 upcoming
     * list, 3 typed events, 4 month filter description.
     */
    int filterMode;
    /**
     * Passed to loadEvents when filterMode is 1.
     */
    long selectedDay = 0L;
    /**
     * Passed to updateFilterDescription when filterMode is 4.
     */
    int filterMonth = 0;

    // Adapter of the event cards shown in the agenda list
    public class EventItemAdapter extends RecyclerView.Adapter<EventItemAdapter.ItemViewHolder> implements DatePickerDialog.OnDateSetListener {
        /**
         * Only items and selectionMode are read in the methods below; the other fields are not
         * used here.
         */
        String dateFormatPattern;
        String pendingDate;
        int mode;
        int filterType;
        String label;
        /**
         * Backing list; positions in getItemCount and onBindViewHolder index into it.
         */
        ArrayList<EventRecord> items;
        /**
         * When true, open cards show the select icon and take cardState 0 instead of 1.
         */
        boolean selectionMode;

        /**
         * Fills one recycled card. Each database loop keeps the values of the last row it returns
         * and falls back to the defaults set before it when there are no rows. Every branch below
         * that sets nothing for an unexpected value leaves whatever an earlier bind put on the
         * same holder.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            String contacts;
            int triggerDate, firstTime, popupMessage;

            // A category id of 0 means no category, so the defaults are kept and the theme's
            // primary color is used further down.
            if (items.get(position).getCategoryId() != 0) {
                contacts = "";
                popupMessage = 0;
                triggerDate = 0;
                firstTime = 0;

                // Despite their names, contacts receives the category title, firstTime a color
                // used for the badge and card background, popupMessage the icon tint, and
                // triggerDate the index into categoryIcons.
                for (ReminderDetail reminderRow : database.getCategories("FOREIGN KEY", null, items.get(position).getCategoryId())) {
                    contacts = reminderRow.getTitle();
                    firstTime = reminderRow.getStartHour();
                    popupMessage = reminderRow.getSnoozeMinutes();
                    triggerDate = reminderRow.getRepeatCount();
                }
            } else {
                contacts = "";
                popupMessage = 0;
                triggerDate = 0;
                firstTime = 0;
            }

            // Priority 0, 1 and 2 map to amber low, teal normal and red high; any other value
            // changes neither the icon nor the text.
            if ((items.get(position).getPriority() == 0)) {
                holder.priorityIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_amber_500));
                holder.priorityText.setText(AgendaFragment.this.getResources().getString(R.string.priority_low_text));
                holder.priorityText.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_amber_500));

            } else if ((items.get(position).getPriority() == 1)) {
                holder.priorityIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_teal_400));
                holder.priorityText.setText(AgendaFragment.this.getResources().getString(R.string.priority_normal_text));
                holder.priorityText.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_teal_400));

            } else if ((items.get(position).getPriority() == 2)) {
                holder.priorityIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_red_500));
                holder.priorityText.setText(AgendaFragment.this.getResources().getString(R.string.priority_high_text));
                holder.priorityText.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_red_500));

            }

            String modality = "";
            String eventTime = "";
            int triggerTime = 0;

            // The last detail row decides the shown time and modality; triggerTime later sets the
            // check state of the notification menu item.
            for (EventDetail detailRow : database.getEventDetails(items.get(position).getId())) {
                triggerTime = detailRow.getNotify();
                holder.time = detailRow.getTime();
                eventTime = detailRow.getTime();
                modality = detailRow.getModality();
            }

            // STATO notifica
            int notificationFlag = 0;
            // A non-zero notified flag gives the card a slightly different grey, so cards already
            // notified stand apart from the rest.
            for (EventNotification eventNoteRow : database.getNotificationStates("index", items.get(position).getId())) {
                notificationFlag = eventNoteRow.getNotified();
            }
            int themeNow = 0;
            // Theme mode 0 is treated as light and any other value as dark, both here and for the
            // amount color and toolbar theme.
            for (DisplayPreference settingRow : database.getSettings()) {
                themeNow = settingRow.getThemeMode();
            }
            if (themeNow == 0) {
                if (notificationFlag == 0) {
                    holder.cardLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_white_1000));
                    holder.detailLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_white_1000));
                } else {
                    holder.cardLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_100));
                    holder.detailLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_100));
                }
            } else {
                if (notificationFlag == 0) {
                    holder.cardLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_900));
                    holder.detailLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_900));
                } else {
                    holder.cardLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_950));
                    holder.detailLayout.setBackgroundColor(AgendaFragment.this.getResources().getColor(R.color.md_grey_950));
                }
            }


            // Open events can be edited by tapping the card
            if (items.get(position).getClosed() == 0 ) {


                // Closed cards get no listener in this bind, so only open events lead to the edit
                // screen.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle data = new Bundle();

                        Log.d("sharing_card","ok");

                        // Type 2 opens the editor as "IMPEGNO" and every other type as "SCADENZA";
                        // the "EDIT" key carries the event id.
                        if(items.get(position).getType()==2)
                            data.putString("TIPO INSERIMENTO", "IMPEGNO");
                        else
                            data.putString("TIPO INSERIMENTO", "SCADENZA");
                        data.putInt("EDIT",items.get(position).getId());
                        Fragment newFragment = new MemoEditFragment();
                        newFragment.n(data);


                        // The four animations cover entering, exiting, and the pop back in both
                        // directions.
                        FragmentTransaction fragmentManager = AgendaFragment.this.t().beginTransaction();
                        fragmentManager.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out, R.animator.slide_right_in, R.animator.slide_left_out);
                        fragmentManager.a(R.id.frame_container, newFragment, "fragment");
                        fragmentManager.a();

                        // After switching screens, every drawer item is unchecked so that no
                        // drawer entry stays highlighted for the edit screen.
                        navigationView=(NavigationView) AgendaFragment.this.h().findViewById(R.id.nav_view);
                        clearNavigationChecks(navigationView);


                    }
                });




            }

            holder.titleText.setText(items.get(position).getTitle());

            // Descrizione
            if (items.get(position).getDescription().trim().length() != 0) {
                // The trim makes a description of only whitespace count as empty, so its row is
                // hidden instead of shown blank.
                holder.descriptionText.setText(items.get(position).getDescription());
                holder.descriptionLayout.setVisibility(View.VISIBLE);
            } else
                holder.descriptionLayout.setVisibility(View.GONE);


            // Place
            if (items.get(position).getPlace().trim().length() != 0) {
                // Same rule as the description: a place of only whitespace hides the place row.
                holder.placeText.setText(items.get(position).getPlace());
                holder.placeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.placeLayout.setVisibility(View.GONE);
            }

            // Contacts
            if (database.getContacts(items.get(position).getId()).size() != 0) {
                Iterator iterator = database.getContacts(items.get(position).getId()).iterator();
                String contactList = "";
                while (iterator.hasNext()) {
                    contactList = contactList + ((Contact) iterator.next()).getName() + ", ";
                }
                // Drops the trailing ", " left by the loop; for names A and B the loop builds "A,
                // B, " and this gives "A, B". The size check above keeps the string at least two
                // characters long.
                String contactText = contactList.substring(0, contactList.length() - 2);
                holder.contactsText.setText(contactText);
                holder.contactsLayout.setVisibility(View.VISIBLE);
            } else
                holder.contactsLayout.setVisibility(View.GONE);


            // MESE DELL'EVENTO
            holder.monthText.setText(monthNames[items.get(position).getMonth()]);


            holder.modalityText.setText(modality);

            // Calcolo importo dell'evento
            long sum[] = changeToolbarColor((int) items.get(position).getAmount());
            long intPart = sum[0];
            long decimalPart = sum[1];
            String currencyUnit = Long.toString(intPart);
            currencyUnit = currencyUnit.replaceAll("[ \\p{Punct}]", "");

            // Groups thousands with the default locale's separator; the comma written before the
            // hundredths is fixed, whatever the locale.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            currencyUnit = formatter.format(intPart);

            // getDueDate is in seconds, and formatTimestamp multiplies it by 1000; each part of
            // the date is formatted on its own for the separate day, month, year and weekday
            // views.
            String dueDate = formatTimestamp(items.get(position).getDueDate(), dateFormat);
            String day = formatTimestamp(items.get(position).getDueDate(), "dd");
            String months = formatTimestamp(items.get(position).getDueDate(), "MMM");
            String year = formatTimestamp(items.get(position).getDueDate(), "yyyy");
            String dayOfWeek = formatTimestamp(items.get(position).getDueDate(), "EEE");

            // COLORAZIONE EVENTI
            if (items.get(position).getType() == 0) {
                if (themeNow == 0) {
                    holder.amountText.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_red_900));
                } else {
                    holder.amountText.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_red_400));
                }

                // Pads the hundredths to two digits: with whole part 12, a fraction of 5 gives
                // "-12,05", 25 gives "-12,25" and 0 gives "-12,00", each followed by the currency
                // symbol.
                if (decimalPart != 0) {
                    if (decimalPart < 10)
                        holder.amountText.setText("-" + currencyUnit + "," + "0" + decimalPart + " " + currencySymbol);
                    else
                        holder.amountText.setText("-" + currencyUnit + "," + decimalPart + " " + currencySymbol);
                } else {
                    holder.amountText.setText("-" + currencyUnit + "," + "00" + " " + currencySymbol);
                }
                holder.dayText.setText(day);
                holder.monthShortText.setText(months.toUpperCase());
                holder.yearText.setText(year);
                holder.displayMode = 0;
            }
            else if (items.get(position).getType() == 1) {
                holder.amountText.setTextColor(AgendaFragment.this.getResources().getColor(R.color.md_teal_800));
                // Same padding as for type 0, without the minus sign.
                if (decimalPart != 0) {
                    if (decimalPart < 10)
                        holder.amountText.setText(currencyUnit + "," + "0" + decimalPart + " " + currencySymbol);
                    else
                        holder.amountText.setText(currencyUnit + "," + decimalPart + " " + currencySymbol);
                } else {
                    holder.amountText.setText(currencyUnit + "," + "00" + " " + currencySymbol);
                }
                holder.dayText.setText(day);
                holder.monthShortText.setText(months.toUpperCase());
                holder.yearText.setText(year);
                holder.displayMode = 0;
            }
            else {
                holder.dayText.setText(day);
                holder.monthShortText.setText(months.toUpperCase());
                holder.yearText.setText(year);
                // eventTime comes from the last detail row, or is empty when the event has no
                // details.
                holder.amountText.setText(AgendaFragment.this.convertTimeFormat(eventTime));
                holder.displayMode = 1;
            }

            holder.weekdayText.setText(dayOfWeek);

            // Status 2 in the last notification row makes the done icon win over the closed and
            // open states below.
            int filterState = 0;
            for (EventNotification eventNoteRow : database.getNotificationStates("index", items.get(position).getId())) {
                filterState = eventNoteRow.getStatus();
            }

            // Stella bookmark rispetto ai preferiti
            if (items.get(position).getFavorite() == 0) {
                // From Lollipop on, the drawable is loaded with a theme; the tag records which
                // star is shown so holder.bookmarkTag can tell the states apart later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.bookmarkIcon.setTag(R.drawable.ic_star_border_black_36dp);
                    holder.bookmarkTag = (Integer) holder.bookmarkIcon.getTag();
                    holder.bookmarkIcon.setImageDrawable(AgendaFragment.this.getResources().getDrawable(R.drawable.ic_star_border_black_36dp, AgendaFragment.this.h().getTheme()));
                }
                else {
                    holder.bookmarkIcon.setTag(R.drawable.ic_star_border_black_36dp);
                    holder.bookmarkTag = (Integer) holder.bookmarkIcon.getTag();
                    holder.bookmarkIcon.setImageDrawable(AgendaFragment.this.getResources().getDrawable(R.drawable.ic_star_border_black_36dp));
                }

                // The empty star is tinted light grey; a favorite of 1 gets the filled star in
                // yellow.
                holder.bookmarkIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_grey_300));
            }
            else if (items.get(position).getFavorite() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.bookmarkIcon.setTag(R.drawable.ic_star_black_36dp);
                    holder.bookmarkTag = (Integer) holder.bookmarkIcon.getTag();
                    holder.bookmarkIcon.setImageDrawable(AgendaFragment.this.getResources().getDrawable(R.drawable.ic_star_black_36dp, AgendaFragment.this.h().getTheme()));
                }
                else {
                    holder.bookmarkIcon.setTag(R.drawable.ic_star_black_36dp);
                    holder.bookmarkTag = (Integer) holder.bookmarkIcon.getTag();
                    holder.bookmarkIcon.setImageDrawable(AgendaFragment.this.getResources().getDrawable(R.drawable.ic_star_black_36dp));
                }

                holder.bookmarkIcon.setColorFilter(AgendaFragment.this.getResources().getColor(R.color.md_yellow_600));
            }

            // DISEGNO icona categoria evento
            GradientDrawable shape = new GradientDrawable();
            // A category row with an empty title is treated like no category, though its icon
            // index is still used below.
            if(!contacts.equals(""))
            {
                shape.setColors(new int[]{firstTime, firstTime, firstTime});
                shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                shape.setGradientRadius(100);
                shape.setShape(GradientDrawable.OVAL);
                shape.setStroke(2, 0);
                shape.setSize(200, 200);
                shape.setColorFilter(ContextCompat.getColor(AgendaFragment.this.h(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);
                holder.categoryText.setText(contacts);
                // triggerDate must be a valid index into categoryIcons, or this throws.
                holder.categoryIcon.setImageResource(AgendaFragment.this.categoryIcons[triggerDate]);
                holder.categoryIcon.setColorFilter(popupMessage);
                holder.cardView.setCardBackgroundColor(firstTime);
            }
            else {
                // No category: the theme's primary color is used
                shape.setColors(new int[]{AgendaFragment.getThemeColor(AgendaFragment.this.h(), R.attr.colorPrimary), AgendaFragment.getThemeColor(AgendaFragment.this.h(), R.attr.colorPrimary),
                        AgendaFragment.getThemeColor(AgendaFragment.this.h(), R.attr.colorPrimary)});
                shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                shape.setGradientRadius(100);
                shape.setShape(GradientDrawable.OVAL);
                shape.setStroke(2, 0);
                shape.setSize(200, 200);
                shape.setColorFilter(ContextCompat.getColor(AgendaFragment.this.h(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);
                // Cards without a category show the setting_15 string as the label and index 0 of
                // categoryIcons.
                holder.categoryText.setText(AgendaFragment.this.a(R.string.setting_15));
                holder.categoryIcon.setImageResource(AgendaFragment.this.categoryIcons[triggerDate]);
                holder.cardView.setCardBackgroundColor(AgendaFragment.getThemeColor(AgendaFragment.this.h(), R.attr.colorPrimary));
            }
            // These copies on the holder keep the data of this bind for the menu listener built
            // below.
            holder.title=items.get(position).getTitle();
            holder.description= items.get(position).getDescription();

            holder.amount= items.get(position).getAmount();
            holder.dueDate= formatTimestamp(items.get(position).getDueDate(), dateFormat);
            holder.eventId= items.get(position).getId();
            holder.startDate= formatTimestamp(items.get(position).getStartDate(), dateFormat);
            String dateLabel = holder.dateLabel = dueDate;

            // Exactly one of the four status icons ends up visible; cardState is 0 for selection,
            // 1 for open and 2 for closed.
            if (filterState == 2) {
                holder.openStatusIcon.setVisibility(View.INVISIBLE);
                holder.selectStatusIcon.setVisibility(View.INVISIBLE);
                holder.closedStatusIcon.setVisibility(View.INVISIBLE);
                holder.doneStatusIcon.setVisibility(View.VISIBLE);
            } else {
                if (items.get(position).getClosed() == 0) {
                    if (selectionMode) {
                        holder.cardState=0;
                        holder.openStatusIcon.setVisibility(View.INVISIBLE);
                        holder.selectStatusIcon.setVisibility(View.VISIBLE);
                        holder.closedStatusIcon.setVisibility(View.INVISIBLE);
                        holder.doneStatusIcon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.cardState=1;
                        holder.openStatusIcon.setVisibility(View.VISIBLE);
                        holder.selectStatusIcon.setVisibility(View.INVISIBLE);
                        holder.closedStatusIcon.setVisibility(View.INVISIBLE);
                        holder.doneStatusIcon.setVisibility(View.INVISIBLE);
                    }
                }
                else if (items.get(position).getClosed() == 1)
                {
                    holder.cardState=2;
                    holder.openStatusIcon.setVisibility(View.INVISIBLE);
                    holder.selectStatusIcon.setVisibility(View.INVISIBLE);
                    holder.closedStatusIcon.setVisibility(View.VISIBLE);
                    holder.doneStatusIcon.setVisibility(View.INVISIBLE);
                }
            }

            // Inflating the card view's menu
            if(holder.toolbar!=null) {

                // The theme is set on the toolbar's context before the menu is inflated below, so
                // the inflated items take the light or dark style.
                if(themeNow==0)
                    holder.toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);
                else
                    holder.toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
                // Clearing first keeps recycled holders from piling up menu items from earlier
                // binds.
                holder.toolbar.getMenu().clear();
                if (items.get(position).getClosed() == 1) {
                    holder.toolbar.inflateMenu(R.menu.menu_cardview_evento_chiuso);
                }else {
                    holder.toolbar.inflateMenu(R.menu.menu_cardview_scadenza);
                    // The notification item is checked only when the notify value is 1; a value of
                    // 0 unchecks it, and it is hidden for high priority events.
                    MenuItem item = holder.toolbar.getMenu().findItem(R.id.menu_stato_notifica);
                    item.setCheckable(true);
                    if (triggerTime == 0)
                        item.setChecked(false);
                    else if (triggerTime == 1)
                        item.setChecked(true);
                    if (items.get(position).getPriority() == 2)
                        item.setVisible(false);
                }

                // The listener gets this adapter, the position, the formatted due date and the
                // holder so that menu actions can act on this card.
                holder.toolbar.setOnMenuItemClickListener(new CardMenuListener(this, position, dateLabel, holder));

            }

        }

        /**
         * Each card is inflated from row_panoramica_new and wrapped in a new ItemViewHolder.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_panoramica_new, null);
            return new ItemViewHolder(inflate);
        }

        /**
         * Returns milliseconds since the epoch, not the seconds formatTimestamp expects; text that
         * cannot be parsed is logged and gives 0.
         */
        public long toTimestamp(String dob_var, String datePattern) {
            try {
                Date date = new SimpleDateFormat(datePattern).parse(dob_var);
                Timestamp timeStampDate = new Timestamp(date.getTime());

                return  timeStampDate.getTime();
            } catch (ParseException e) {
                Log.d("Exception :", e.getMessage());
            }
            return 0;
        }

        /**
         * Goes down only one level: items with a submenu are not unchecked themselves, only their
         * children are.
         */
        private void clearNavigationChecks(NavigationView navigation){
            Menu menu = navigation.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem.hasSubMenu()) {
                    SubMenu subMenu = menuItem.getSubMenu();
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem = subMenu.getItem(j);
                        subMenuItem.setChecked(false);
                    }
                } else {
                    menuItem.setChecked(false);
                }
            }
        }

        // Formats a timestamp given in seconds
        public String formatTimestamp(long seconds, String pattern) {
            // The 1000L makes the multiplication long, so large second values don't overflow int;
            // for example, 86400 gives one day after the epoch, formatted in the default time
            // zone.
            Date date = new Date(seconds * 1000L);
            return new SimpleDateFormat(pattern).format(date);
        }

        /**
         * The argument is only used in the parse check; the reload always uses the current month
         * and year and the fragment's filter state.
         */
        public void refreshLists(String dateVisiblePattern2) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Calendar today = Calendar.getInstance();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            String todayString = sdf.format(today.getTime());
            String tomorrowString = sdf.format(tomorrow.getTime());

            // Only checks that the dates can be parsed
            try
            {
                // A parse failure only shows a toast; the reload below still runs.
                sdf.parse(dateVisiblePattern2);
                sdf.parse(todayString);
                sdf.parse(tomorrowString);
            }
            catch (ParseException e)
            {
                Toast.makeText(AgendaFragment.this.h(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            Calendar kalendar = Calendar.getInstance();
            // Calendar months are zero-based, so January is passed as 0.
            int currentMonth = kalendar.get(Calendar.MONTH);
            int presentYear = kalendar.get(Calendar.YEAR);
            AgendaFragment.this.fillCalendarEvents(currentMonth, presentYear);

            AgendaFragment fragment = AgendaFragment.this;
            // For a filterMode outside 0 to 4 no list is reloaded, but the widget is still
            // refreshed.
            if (fragment.filterMode == 0)
                fragment.loadDeadlines(fragment.H(), true);
            else if (fragment.filterMode == 1)
                fragment.loadEvents(fragment.selectedDay, true);
            else if (fragment.filterMode == 2) {
                fragment.loadUpcomingList(fragment.H(), true);
            } else if (fragment.filterMode == 3) {
                fragment.loadTypedEvents(fragment.H(), true);
            } else if (fragment.filterMode == 4) {
                fragment.updateFilterDescription(fragment.filterMonth);

            }

            refreshWidget();


        }

        /**
         * Both strings are parsed with dateFormat and the gap is returned in whole days, ignoring
         * order and truncating partial days: 71 hours gives 2. It returns 0 both for equal dates
         * and when parsing fails.
         */
        public long daysBetween(String reminderDate2, String reminderTime) {
            Date currentDate = new Date();

            Date validUptoDate = new Date();

            SimpleDateFormat ft = null;
            ft = new SimpleDateFormat(dateFormat);
            try {
                currentDate = ft.parse(reminderDate2);
                validUptoDate = ft.parse(reminderTime);
                long difference = Math.abs(currentDate.getTime() - validUptoDate.getTime());
                long differenceDates = difference / (24 * 60 * 60 * 1000);

                return differenceDates;

            } catch (Exception e) {
                Log.d("exception:", "Errore durante la formattazione della data" + e.getStackTrace());
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
