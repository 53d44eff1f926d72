/*
 * Shows the stored birthday and anniversary events in a RecyclerView, first ten rows and then more
 * on each press of a "more" button. onCreateView builds the floating action menu and calls
 * setupList, which recomputes each event's days remaining with daysUntil, writes them back to the
 * database, and fills BIRTHDAY_ITEMS, the list the inner EventAdapter reads. Swiping a row left
 * removes it from that list at once, but the database delete waits until the undo snackbar leaves
 * the screen. The theme mode from the general settings (0 for the light colors) drives the
 * background, toolbar and card colors. The action buttons and card taps replace the frame
 * container with BirthdayEditFragment, passing an insertion type.
 */
package com.melrenix.memospeo.layout;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.core.base.helper.ActionHelper;
import app.callback.Callback;
import app.model.birthday.Birthday;
import app.model.birthday.BirthdayNotification;
import app.model.settings.Config;
import app.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;

/**
 * Fragment that owns the event list, its swipe-to-delete handling, the undo snackbar and the
 * toolbar and FAB setup for this screen.
 */
public class BirthdayFragment extends Fragment {
    FloatingActionMenu fabMenu;
    View view;
    /**
     * Set just before a BirthdayEditFragment is created and passed to it under the key
     * "INSERIMENTO COMPL"; values used are COMPLEANNO, ANNIVERSARIO, EDIT_COMPLEANNO and
     * EDIT_ANNIVERSARIO.
     */
    String INSERTION_TYPE;
    /**
     * Rebuilt by every setupList call; deleteAt and the more button act on whichever instance was
     * built last.
     */
    EventAdapter ADAPTER_COMPLEANNI;
    /**
     * Stored by both onAttach overloads and used by the adapter for inflating rows and reading
     * strings, so it is set before any row binds.
     */
    Context context;
    RelativeLayout relative_first;
    ActionHelper action;
    DatabaseHelper database;
    NavigationView navigationView;
    TextView button_more;
    TextView emptyView;

    /**
     * FAB menus revealed one after another with a growing delay in onActivityCreated.
     */
    private List<FloatingActionMenu> menu = new ArrayList<>();
    private Handler mUiHandler = new Handler();

    /**
     * Backing list for EventAdapter; setupList replaces it with a new list, and a null entry would
     * be drawn as a loading row.
     */
    private List<Birthday> BIRTHDAY_ITEMS = new ArrayList<>();

    /**
     * Written by daysUntil and read by yearsSince, so its value belongs to whichever date
     * daysUntil handled last.
     */
    private int index = 0; //1 se il compleanno di quest'anno è già passato
    /**
     * One Paint reused for every swipe frame; its color is reset before each background is drawn.
     */
    private Paint p = new Paint();
    /**
     * Kept so the previous ItemTouchHelper can be detached before a new one is attached, which
     * stops swipe handlers piling up on the same RecyclerView.
     */
    private ItemTouchHelper swipeHelper;

    /**
     * ciclo che elimina un evento Birthday con snackbar annullabile
     */

    private void deleteAt(int position) {
        // The row leaves the in-memory list straight away; the database row is only deleted later
        // by deleteWithUndo, which makes undo a plain reload.
        int id = ADAPTER_COMPLEANNI.removeAndGetId(position);
        // A full rebind is used because every row after the removed one shifts up by one position.
        ADAPTER_COMPLEANNI.notifyDataSetChanged();
        deleteWithUndo(id);

    }

    /**
     * Logs the screen to analytics, sets the page background from the theme mode and refreshes the
     * toolbar each time the fragment comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();

        if(activity != null){

            // Analytics is only reported when the fragment is attached to an activity.
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, getResources().getString(R.string.screen_analytics_dashboard_compleanno), BirthdayFragment.class.getSimpleName());
        }

        int back_mode = 0;
        relative_first = getActivity().findViewById(R.id.relative_first);

        // Only the last settings row counts; with no rows back_mode stays 0 and the light
        // background is used.
        for (DisplayPreference prown : database.listGeneralSettings()) {
            back_mode = prown.getThemeMode();
        }

        // Mode 0 gives the light grey background, any other value gives black.
        if (back_mode == 0) {
            relative_first.setBackgroundColor(getResources().getColor(R.color.md_grey_200));

        } else
            relative_first.setBackgroundColor(getResources().getColor(R.color.md_black_1000));


        updateToolbar();


    }

    /**
     * Returns the whole days from today to the next occurrence of a "dd/MM/yyyy" date, as a
     * string, and sets index to 0 when that occurrence is this year or 1 when it is next year. For
     * a day and month five days before today, this year's date has passed, so next year's is used,
     * index becomes 1 and the result is 360 or 361 depending on a leap day.
     */
    public String daysUntil(String data_birthday){

        try{
            String today_date = todayString();

            // The first six characters "dd/MM/" keep the trailing slash, so appending a four-digit
            // year gives a full date; this relies on zero-padded day and month.
            String date_string_year = data_birthday.substring(0,6);
            date_string_year = date_string_year + yearString(0);

            String date_string_year_next = data_birthday.substring(0,6);
            date_string_year_next = date_string_year_next + yearString(1);

            Date dateOne;
            Date dateTwo;

            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

            // Equal times count as this year, so an event falling today gives 0 days and index 0.
            if(parseMillis(date_string_year) >= parseMillis(today_date)){
                dateOne = formatter.parse(today_date);
                dateTwo = formatter.parse(date_string_year);
                index = 0;
            } else {
                dateOne = formatter.parse(today_date);
                dateTwo = formatter.parse(date_string_year_next);

                index = 1;
            }
            // The difference is rounded to whole days. A span that is not an exact multiple of
            // 24 hours, as across a daylight-saving change, goes to the nearest day.
            long diff = dateTwo.getTime() - dateOne.getTime(); //result in millis

            return Long.toString(Math.abs(Math.round(diff / (double) (24 * 60 * 60 * 1000))));
        }catch (Exception e){
            // Any failure, such as a date shorter than six characters, falls through to "0", which
            // setupList stores as zero days remaining and the adapter shows as the event day.
            Log.e("DIDN'T WORK", "exception " + e);
        }

        return "0";

    }

    /**
     * Age reached at the next occurrence: the current year minus the event year, plus one when
     * this year's date has already passed. A birth year thirty years back with the birthday
     * already passed gives 30 + 1 = 31.
     */
    public int yearsSince(String data_birthday){
        //Aggiorna index per questa data
        daysUntil(data_birthday);

        String today_date = todayString();

        // The last four characters of both "dd/MM/yyyy" strings are the years.
        String date_string_year = today_date.substring(today_date.length()-4);
        String date_string_year_next = data_birthday.substring(data_birthday.length()-4);

        return Integer.parseInt(date_string_year) - Integer.parseInt(date_string_year_next) + index;
    }

    /**
     * Animates the status bar from the given color to the theme's colorPrimaryDark over the
     * valore_fade_toolbar duration. The first animator runs over the same colors but its update
     * listener applies nothing.
     */
    public void animateToolbarColor(int fromColor){

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, getThemeColor(getActivity(), R.attr.colorPrimary));
        ValueAnimator colorStatusAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, getThemeColor(getActivity(), R.attr.colorPrimaryDark));

        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }
        });

        colorStatusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                try {
                    // getActivity() returns null once the fragment is detached, which can happen
                    // while the animation is still running; the catch logs instead of crashing.
                    getActivity().getWindow().setStatusBarColor((int) animator.getAnimatedValue());

                } catch (Exception e) {
                    Log.d("OK", "error ChangeColorToolbar");
                }
            }
        });

        colorAnimator.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorAnimator.setStartDelay(0);
        colorAnimator.start();

        colorStatusAnimator.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorStatusAnimator.setStartDelay(0);
        colorStatusAnimator.start();

    }

    /**
     * Metodo che traduce la variabile int index in un Anno stringa
     * @param index corrisponde agli anni che devono passare dal presente
     * @return l'anno sotto forma di stringa
     */

    public String yearString(int index){

        // Current year, moved forward by index years; yearString(1) gives next year and
        // yearString(0) this year.
        Calendar c = Calendar.getInstance();

        if (index != 0){
            c.add(Calendar.YEAR,index);
        }

        return "" + c.get(Calendar.YEAR);
    }

    /**Cancellazione snackbar o della nota dal database dopo SnackbarDuration */

    public void deleteWithUndo(int id){
        // One-element arrays serve as holders that the anonymous listeners can read and write.
        final String[] nameel = new String[2];
        for (Birthday rown : database.listBirthdays(1,id)){
            nameel[0] = rown.getName();
            rown.getType();

        }

        // A null name means listBirthdays(1, id) returned no row for this id.
        if (nameel[0] != null) {

            snackbar = Snackbar.make(view, getResources().getString(R.string.evento_eliminato,nameel[0]), 10000);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.md_indigo_900));
            TextView textView2 = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView2.setTextColor(getResources().getColor(R.color.md_yellow_100));

            // True means "delete when hidden"; only the undo action flips it to false.
            final boolean[] clicked = {true};
            snackbar.setAction(getResources().getString(R.string.filtro_annulla), new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    clicked[0] = false;

                    if (view.isShown()) {
                        // The database row was never touched, so reloading the list brings the
                        // event back.
                        setupList(view);
                    }
                }
            });

            snackbar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View arg0) {
                    // Show
                }

                @Override
                public void onViewDetachedFromWindow(View arg0) {
                    // Hidden


                    if (clicked[0]) {
                        // Deletes the event and then its notification rows under the same id.
                        database.deleteBirthday(id);
                        database.deleteBirthdayNotifications(id);
                    } else {
                        // The undo message is only shown while the list view is still on screen.
                        if (view.isShown()) {
                            makeSnackbar(view,getResources().getString(R.string.toast_snack_operazione_annullata), Snackbar.LENGTH_LONG, getResources().getColor(R.color.md_red_900),Color.WHITE).show();

                        }
                    }
                }

            });
            snackbar.show();
            snackbar.setActionTextColor(getResources().getColor(R.color.md_indigo_100));
        }else {
            makeSnackbar(view, getResources().getString(R.string.toast_snack_operazione_gia_eliminato), 4000, getResources().getColor(R.color.md_indigo_400), Color.WHITE).show();
        }
    }

    /**
     * Sets the toolbar title and title color for the theme mode and, when the status bar differs
     * from colorPrimaryDark, starts the fade from its current color.
     */
    public void updateToolbar(){
        boolean textColor = true;
        int back_mode = 0;

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);


        // As in onResume, the last settings row wins and no rows means mode 0.
        for (DisplayPreference prown : database.listGeneralSettings()) {
            back_mode = prown.getThemeMode();
        }

        if (back_mode == 0) {
            textColor = true;
        }
        else
            textColor = false;



        if (textColor){
            toolbar.setTitleTextColor(getResources().getColor(R.color.md_grey_800));
        }else {
            toolbar.setTitleTextColor(getResources().getColor(R.color.md_white_1000));
        }


        int statusColor = getActivity().getWindow().getStatusBarColor();

        // The fade only runs when a previous screen left a different status bar color.
        if (statusColor != getThemeColor(getActivity(),R.attr.colorPrimaryDark)){
            animateToolbarColor(statusColor);
        }

        toolbar.setTitle(getResources().getString(R.string.compleanni));

    }

    //Setup dei FAB
    public void setupFab(){
        fabMenu = getActivity().findViewById(R.id.menu_red);
        fabMenu.removeAllMenuButtons();
        fabMenu.setVisibility(View.VISIBLE);
        fabMenu.setClosedOnTouchOutside(true);
        // The menu starts hidden; onActivityCreated shows it after a delay.
        fabMenu.hideMenuButton(false);

        // Sotto pulsanti

        //Primo sottopulsante
        final FloatingActionButton birthdayFab = new FloatingActionButton(getActivity());
        birthdayFab.setColorNormal(getResources().getColor(R.color.md_light_green_500));
        birthdayFab.setButtonSize(1);
        birthdayFab.setLabelText(getString(R.string.fab_testo_compleano));

        birthdayFab.setImageResource(R.drawable.baseline_cake_white_24dp);
        fabMenu.addMenuButton(birthdayFab);

        birthdayFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Changes the label colors of the tapped button before leaving the screen.
                birthdayFab.setLabelColors(ContextCompat.getColor(context, R.color.md_grey_500)
                        , ContextCompat.getColor(context, R.color.md_grey_200)
                        , ContextCompat.getColor(context, R.color.md_white_1000));
                birthdayFab.setLabelTextColor(ContextCompat.getColor(context, R.color.black));
                INSERTION_TYPE = "COMPLEANNO";
                Bundle args = new Bundle();
                args.putString("INSERIMENTO COMPL", INSERTION_TYPE);
                androidx.fragment.app.Fragment fragment = new BirthdayEditFragment();
                fragment.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                // Replaces whatever is in frame_container, this fragment included, under the tag
                // "fragment".
                ft.replace(R.id.frame_container, fragment, "fragment");
                ft.commit();

                // Clears every checked drawer item, since the edit screen has no drawer entry of
                // its own.
                uncheckMenuItems(navigationView);
                action.update();


                // Hides the menu while the edit fragment is shown.
                fabMenu.setVisibility(View.INVISIBLE);
            }
        });

        //Secondo sottopulsante
        final FloatingActionButton anniversaryFab = new FloatingActionButton(getActivity());
        anniversaryFab.setColorNormal(getResources().getColor(R.color.md_purple_400));
        anniversaryFab.setButtonSize(1);
        anniversaryFab.setLabelText(getString(R.string.fab_testo_anniversario));

        anniversaryFab.setImageResource(R.drawable.baseline_spa_white_24dp);
        fabMenu.addMenuButton(anniversaryFab);

        anniversaryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                anniversaryFab.setLabelColors(ContextCompat.getColor(context, R.color.md_grey_500)
                        , ContextCompat.getColor(context, R.color.md_grey_200)
                        , ContextCompat.getColor(context, R.color.md_white_1000));
                anniversaryFab.setLabelTextColor(ContextCompat.getColor(context, R.color.black));
                INSERTION_TYPE = "ANNIVERSARIO";
                Bundle args = new Bundle();
                args.putString("INSERIMENTO COMPL", INSERTION_TYPE);
                androidx.fragment.app.Fragment fragment = new BirthdayEditFragment();
                fragment.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                ft.replace(R.id.frame_container, fragment, "fragment");
                ft.commit();

                uncheckMenuItems(navigationView);
                action.update();


                fabMenu.setVisibility(View.INVISIBLE);
            }
        });


    }

    /**
     * Today's date in the same "dd/MM/yyyy" pattern that daysUntil and parseMillis parse.
     */
    public String todayString(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        System.out.println(df.format(c.getTime()));

        return df.format(c.getTime());
    }

    /**
     * Milliseconds of a "dd/MM/yyyy" date at midnight in the default time zone, or 0 when parsing
     * fails.
     */
    public long parseMillis(String date_string){
        long timeInMilliseconds = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date_to_parse = formatter.parse(date_string);

            timeInMilliseconds = date_to_parse.getTime();

        } catch(ParseException e) {
            e.printStackTrace();
        }

        return timeInMilliseconds;
    }

    /**
     * The database and view lookups come before setupFab and setupList because both read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_compleanno, container, false);

        database = new DatabaseHelper(getActivity());
        navigationView = (NavigationView)getActivity().findViewById(R.id.nav_view);

        button_more = view.findViewById(R.id.button_more);
        emptyView = (TextView) view.findViewById(R.id.empty_view);


        action = new ActionHelper();

        int mode = 0;

        for (DisplayPreference prown : database.listGeneralSettings()) {
            mode = prown.getThemeMode();
        }

        setupFab();
        setupList(view);

        return view;
    }

    /**
     * Rebuilds the list from the database: refreshes days remaining, loads the first ten events,
     * toggles the empty view and more button, and wires a new adapter and swipe handler.
     */
    public void setupList (final View view){
        final RecyclerView RECYCLER_COMPLEANNI = view.findViewById(R.id.recicler_compleanni);
        // Clearing the adapter makes the null check below succeed on every call, so each call
        // builds a fresh adapter.
        RECYCLER_COMPLEANNI.setAdapter(null);
        BIRTHDAY_ITEMS = new ArrayList<>();
        int counter_noti = 0;
        int counter_birthday = 0;

        //Aggiorna nel database i giorni mancanti di ogni evento
        for (Birthday rown : database.listBirthdays(2,0)){
            database.setBirthdayDaysRemaining(rown.getId(),Integer.parseInt(daysUntil(rown.getDate())));
        }

        // carica i primi 10 eventi
        for (Birthday rown : database.listBirthdays(0,0)){
            // Only the first ten rows are added, but counter_birthday keeps counting so the total
            // is known for the more button.
            if (counter_birthday < 10){
                BIRTHDAY_ITEMS.add(new Birthday(rown.getId(),rown.getSurname(),rown.getName(),rown.getNotes(),rown.getDate(), rown.getTime(),rown.getImage(),rown.getType(),rown.getDaysRemaining()) );

                counter_noti++;
            }



            counter_birthday++;


        }

        // counter_noti equals the number of rows shown, so zero means the database returned
        // nothing.
        if (counter_noti == 0){
            //empty view on
            emptyView.setVisibility(View.VISIBLE);

        } else {
            //empty view off
            emptyView.setVisibility(View.GONE);
        }



        try{
            if (RECYCLER_COMPLEANNI.getAdapter() == null){

                // The more button appears only when more than ten events exist.
                if(counter_birthday <= 10) {
                    button_more.setVisibility(View.GONE);
                } else button_more.setVisibility(View.VISIBLE);

                RECYCLER_COMPLEANNI.setVisibility(View.VISIBLE);

                RECYCLER_COMPLEANNI.setLayoutManager(new LinearLayoutManager(getActivity()));

                ADAPTER_COMPLEANNI = new EventAdapter(RECYCLER_COMPLEANNI);
                RECYCLER_COMPLEANNI.setAdapter(ADAPTER_COMPLEANNI);

                setupSwipe(RECYCLER_COMPLEANNI);

                //Listener bottone more
                int finalCounter_birthday = counter_birthday;
                button_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each press drops the last item and then reloads from that position. With
                        // 10 items: size becomes 9, rows 9 to 18 are loaded and the size ends at
                        // 19; the next press goes to 28.
                        if (BIRTHDAY_ITEMS.size() < finalCounter_birthday) {
                            if (BIRTHDAY_ITEMS.size() != 0) {
                                BIRTHDAY_ITEMS.remove(BIRTHDAY_ITEMS.size() - 1);
                                ADAPTER_COMPLEANNI.notifyItemRemoved(BIRTHDAY_ITEMS.size());
                            }

                            int index = BIRTHDAY_ITEMS.size();
                            int end = index + 10;
                            int count_item = 0;

                            // Walks the full query again and keeps only the rows in the window
                            // from index up to but not including end.
                            for (Birthday rown : database.listBirthdays(0, 0)) {
                                if (count_item >= index) {
                                    if (count_item >= end) {
                                        break;
                                    }
                                    BIRTHDAY_ITEMS.add(new Birthday(rown.getId(), rown.getSurname(), rown.getName(), rown.getNotes(), rown.getDate(), rown.getTime(), rown.getImage(),rown.getType(),rown.getDaysRemaining()));

                                }
                                count_item++;
                            }

                            // Setting the same adapter again forces a full rebind; the swipe
                            // handler is then attached afresh.
                            RECYCLER_COMPLEANNI.setAdapter(ADAPTER_COMPLEANNI);
                            setupSwipe(RECYCLER_COMPLEANNI);

                            // Once every row is loaded the button is hidden and a toast reports
                            // it.
                            if (BIRTHDAY_ITEMS.size() >= finalCounter_birthday) {
                                button_more.setVisibility(View.GONE);

                                Toast.makeText(getActivity(), getResources().getString(R.string.elementi_caricati), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                //setup Fine

            }
        }catch (IllegalStateException e){
            Log.d("exceptions:","" +e.getMessage()+" " +e.getStackTrace()+" "+e.getLocalizedMessage());
        }
    }

    /**
     * Setup delle swipe
     *
     * @param RECYCLER_COMPLEANNI RecyclerView del fragment
     */

    private void setupSwipe(RecyclerView RECYCLER_COMPLEANNI){
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition(); //get position which is swipe

                if (direction == ItemTouchHelper.LEFT) {    //if swipe left
                    // A left swipe hands the row's current adapter position to deleteAt.
                    deleteAt(viewHolder.getAdapterPosition());

                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                Bitmap icon;
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                    View itemView = viewHolder.itemView;
                    // The icon size is a third of the row height. For a 90 px row, width is 30, so
                    // the icon is a 30 by 30 square placed 30 px in from the edge and centered
                    // vertically.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // A positive dX means rightward movement: green background and a done icon on
                    // the left. Otherwise a red background with the delete icon fills from the
                    // right edge by dX.
                    if(dX > 0){
                        p.setColor(getResources().getColor(R.color.md_green_500));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX,(float) itemView.getBottom());
                        c.drawRect(background,p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_done_white_24dp);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width ,(float) itemView.getTop() + width,(float) itemView.getLeft()+ 2*width,(float)itemView.getBottom() - width);
                        c.drawBitmap(icon,null,icon_dest,p);
                    } else {
                        p.setColor(getResources().getColor(R.color.md_red_700));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background,p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24dp);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2*width ,(float) itemView.getTop() + width,(float) itemView.getRight() - width,(float)itemView.getBottom() - width);
                        c.drawBitmap(icon,null,icon_dest,p);
                    }
                }
                // The default drawing moves the row itself after the background has been painted
                // under it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // Removes the previous helper's touch handling before the new one is attached.
        if (swipeHelper != null) {
            swipeHelper.attachToRecyclerView(null);
        }
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(RECYCLER_COMPLEANNI);
        swipeHelper = itemTouchHelper;
    }

    /**
     * Both overloads store the context, so it is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.setContext(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.setContext(context);
    }

    /**
     * Unchecks every top-level item without a submenu and every item one level inside a submenu;
     * items that own a submenu are not unchecked themselves.
     */
    private  void uncheckMenuItems(NavigationView navigationView) {
        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            if (mi.hasSubMenu()) {
                SubMenu subMenu = mi.getSubMenu();
                for (int j=0; j <subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    subMenuItem.setChecked(false);
                }
            } else mi.setChecked(false);

        }
    }

    private void setContext(Context context){
        this.context = context;
    }

    /**
     * Builds a snackbar with the given background and text colors; the caller must call show().
     */
    public static Snackbar makeSnackbar(View view, CharSequence text, int duration, int backgroundColor, int textColor){
        Snackbar snackbar = Snackbar.make(view, text, duration);
        snackbar.getView().setBackgroundColor(backgroundColor);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(textColor);
        return snackbar;
    }

    Snackbar snackbar;

    /**
     * Runs after onCreateView, so fabMenu has already been set by setupFab.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        //Codice utile per mostrare il menu uno per volta
        menu.add(fabMenu);
        // The first menu appears after 400 ms, and each further one 150 ms after the previous.
        int delay = 400;

        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean statusOpen) {

            }
        });

        for (final FloatingActionMenu menu1 : menu) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu1.showMenuButton(true);
                }

            }, delay);
            delay += 150;
        }

            // Tapping the main button opens or closes the menu with animation.
            fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    fabMenu.isOpened();
                    fabMenu.toggle(true);
                }
            });



    }



    /**
     * Resolves a color attribute from the context's theme, giving 0 when it is not defined; the
     * TypedArray must be recycled after use.
     */
    private static int getThemeColor(Context context, int id) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { id });
        int theme_color = a.getColor(0,0);
        a.recycle();
        return theme_color;
    }

    /**
     * Inner class custom adapter for loading items
     */
    class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Callback loadListener;
        private boolean loading;
        /**
         * How many items from the end the last visible row may be before loading starts.
         */
        private int threshold = 5;
        private int lastVisibleItem, firstVisibleItem;
        int boundCount;




        public EventAdapter(RecyclerView recyclerView) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // firstVisibleItem receives the total item count, not a position.
                    firstVisibleItem = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();


                    // Fires once the total is within threshold of the last visible row. With 10
                    // items and row 5 the last one visible, 10 <= 5 + 5 triggers; loading then
                    // blocks further calls.
                    if (!loading && (firstVisibleItem <= lastVisibleItem + threshold)) {
                        if (loadListener != null) {
                            loadListener.onSelected();
                        }
                        loading = true;
                    }
                }
            });
        }

        /**
         * Elimina dalla lista l'evento alla posizione indicata e ne restituisce l'id
         *
         * @param position posizione dell'evento nella lista
         */

        private int removeAndGetId(int position) {
            // The position must be a valid index into BIRTHDAY_ITEMS.
            int id = BIRTHDAY_ITEMS.get(position).getId();
            BIRTHDAY_ITEMS.remove(position);
            return id;
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries map to type 1, the loading row; real events map to type 0.
            return BIRTHDAY_ITEMS.get(position) == null ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return BIRTHDAY_ITEMS == null ? 0 : BIRTHDAY_ITEMS.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // A type other than 0 or 1 leaves this null.
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(context);

            if (viewType == 0) {
                View v0 = inflater.inflate(R.layout.row_compleanno, viewGroup, false);
                viewHolder = new EventViewHolder(v0);
            } else if (viewType == 1) {
                View v1 = inflater.inflate(R.layout.layout_loading_item, viewGroup, false);
                viewHolder = new LoadingViewHolder(v1);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {


            if (viewHolder instanceof EventViewHolder) {
                final Birthday birthday = BIRTHDAY_ITEMS.get(position);
                final EventViewHolder currentViewHolder = (EventViewHolder) viewHolder;

                int style_date = 0;
                int notification_bar = 0;
                String DATE_STYLE = "";

                for (DisplayPreference prown : database.listGeneralSettings()) {
                    style_date = prown.getDateStyle();
                }

                for (Config nrow : database.listNotificationSettings()) {
                    notification_bar = nrow.getNotificationBar();
                }

                // Date style 0 shows day first; any other value shows year first.
                if (style_date == 0){
                    DATE_STYLE = "dd-MM-yyyy";
                } else {
                    DATE_STYLE = "yyyy-MM-dd";
                }

                DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");

                DateFormat targetFormat = new SimpleDateFormat(DATE_STYLE);
                String s = birthday.getDate();
                // The stored "dd/MM/yyyy" becomes "dd-MM-yyyy" to match originalFormat, then is
                // printed again as "yyyy-MM-dd" when the style is not 0.
                s = s.replace("/","-");

                Date date = null;
                try {
                    date = originalFormat.parse(s);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String formattedDate = targetFormat.format(date);

                int back_mode = 0;
                boolean textColor = true;

                for (DisplayPreference prown : database.listGeneralSettings()) {
                    back_mode = prown.getThemeMode();
                }

                if (back_mode == 0) {
                    textColor = true;
                }
                else
                    textColor = false;

                Resources res = getResources();

                // Light mode gives a white card with dark text; other modes give a dark card with
                // light text.
                if (textColor){
                    ((EventViewHolder) viewHolder).cardView.setCardBackgroundColor(getResources().getColor(R.color.md_white_1000));
                    currentViewHolder.birthDateText.setTextColor(res.getColor(R.color.md_grey_800));
                    currentViewHolder.notesText.setTextColor(res.getColor(R.color.md_grey_800));

                }else {
                    ((EventViewHolder) viewHolder).cardView.setCardBackgroundColor(getResources().getColor(R.color.md_grey_950));
                    currentViewHolder.birthDateText.setTextColor(res.getColor(R.color.md_grey_200));
                    currentViewHolder.notesText.setTextColor(res.getColor(R.color.md_grey_200));

                }

                //Se esistono le note fai tutto normale altrimenti oscura tutto
                if (birthday.getNotes().trim().length() != 0){
                    currentViewHolder.notesText.setText(birthday.getNotes());
                    currentViewHolder.notesText.setVisibility(View.VISIBLE);
                    ((EventViewHolder) viewHolder).notesIcon.setVisibility(View.VISIBLE);
                    ((EventViewHolder) viewHolder).notesIcon.setColorFilter(textColor ? (res.getColor(R.color.md_grey_800)) : (res.getColor(R.color.md_grey_200)));
                } else {
                    currentViewHolder.notesText.setVisibility(View.GONE);
                    ((EventViewHolder) viewHolder).notesIcon.setVisibility(View.GONE);
                }

                //Se il tempo rimanente è zero stampa il messaggio del giorno dell'evento, altrimenti stampa il tempo rimanente
                if (birthday.getDaysRemaining() == 0){
                    if (birthday.getType() == 0) {
                        currentViewHolder.remainingText.setTextColor(getResources().getColor(R.color.md_light_green_500));
                        currentViewHolder.remainingText.setText(context.getString(R.string.tempo_esatto_al_compleanno,""+ yearsSince(birthday.getDate())));
                        ((EventViewHolder) viewHolder).anniversaryIcon.setVisibility(View.GONE);
                        ((EventViewHolder) viewHolder).cakeIcon.setVisibility(View.VISIBLE);

                    } else {
                        currentViewHolder.remainingText.setTextColor(getResources().getColor(R.color.md_purple_400));
                        currentViewHolder.remainingText.setText(context.getString(R.string.tempo_esatto_al_anniversario));
                        ((EventViewHolder) viewHolder).cakeIcon.setVisibility(View.GONE);
                        ((EventViewHolder) viewHolder).anniversaryIcon.setVisibility(View.VISIBLE);

                    }
                } else {
                    if (birthday.getType() == 0){
                        currentViewHolder.remainingText.setText(context.getString(R.string.tempo_rimanente_al_compleanno,"" + birthday.getDaysRemaining(),""+ yearsSince(birthday.getDate())));
                        // Events seven days away or less turn orange; later ones use the theme
                        // text color.
                        if (birthday.getDaysRemaining() <= 7){
                            currentViewHolder.remainingText.setTextColor(getResources().getColor(R.color.md_orange_400));
                        } else {
                            currentViewHolder.remainingText.setTextColor(textColor ? (res.getColor(R.color.md_grey_800)) : (res.getColor(R.color.md_grey_200)));

                        }
                    } else         {
                        currentViewHolder.remainingText.setText(context.getString(R.string.tempo_rimanente_al_anniversario,""+ birthday.getDaysRemaining()));
                        if (birthday.getDaysRemaining() <= 7){
                            currentViewHolder.remainingText.setTextColor(getResources().getColor(R.color.md_orange_400));
                        } else currentViewHolder.remainingText.setTextColor(textColor ? (res.getColor(R.color.md_grey_800)) : (res.getColor(R.color.md_grey_200)));
                    }

                    ((EventViewHolder) viewHolder).cakeIcon.setVisibility(View.GONE);
                    ((EventViewHolder) viewHolder).anniversaryIcon.setVisibility(View.GONE);
                }


                currentViewHolder.nameText.setText(birthday.getName());

                if (birthday.getType() == 0) {
                    currentViewHolder.birthDateText.setText(context.getString(R.string.data_di_nascita,"" +formattedDate));
                }
                else
                    currentViewHolder.birthDateText.setText(context.getString(R.string.data_di_anniversario,"" +formattedDate));

                // The last notification row decides: status 0 shows the "off" icon, anything else
                // the "on" icon. When no rows come back, neither icon is changed here.
                for (BirthdayNotification nrow : database.listBirthdayNotifications(1, birthday.getId())) {
                    if (nrow.getStatus() == 0){
                        ((EventViewHolder) viewHolder).offNotificationIcon.setVisibility(View.VISIBLE);
                        ((EventViewHolder) viewHolder).onNotificationIcon.setVisibility(View.GONE);
                    }else {
                        ((EventViewHolder) viewHolder).offNotificationIcon.setVisibility(View.GONE);
                        ((EventViewHolder) viewHolder).onNotificationIcon.setVisibility(View.VISIBLE);

                    }
                }




                ((EventViewHolder) viewHolder).cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Bundle args = new Bundle();
                        // Type 0 opens the editor in birthday edit mode and any other type in
                        // anniversary edit mode; the event id goes along as a string under "INDEX
                        // COMPL".
                        if (birthday.getType() == 0){
                            INSERTION_TYPE = "EDIT_COMPLEANNO";
                        }else INSERTION_TYPE = "EDIT_ANNIVERSARIO";

                        args.putString("INSERIMENTO COMPL", INSERTION_TYPE);
                        args.putString("INDEX COMPL", Integer.toString(birthday.getId()));
                        androidx.fragment.app.Fragment fragment = new BirthdayEditFragment();
                        fragment.setArguments(args);
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                        ft.replace(R.id.frame_container, fragment, "fragment");
                        ft.commit();

                        uncheckMenuItems(navigationView);
                        fabMenu.setVisibility(View.INVISIBLE);

                    }
                });

                // With no image the bitmap is cleared, so a reused holder does not keep another
                // event's picture.
                if (birthday.getImage() != null){

                    currentViewHolder.backImage.setImageBitmap(decodeBitmap(birthday.getImage()));
                } else {
                    currentViewHolder.backImage.setImageBitmap(null);
                }


                // Counts event rows bound over the adapter's lifetime.
                boundCount++;
            } else if (viewHolder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;

            }
        }
    }

    /**
     * Inner class viewholder per la riga di un evento
     */
    class EventViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, birthDateText, notesText, remainingText;
        ImageView backImage, cakeIcon, anniversaryIcon, notesIcon, offNotificationIcon, onNotificationIcon;
        CardView cardView;


        /**
         * Looks up each row view once, when the holder is created.
         */
        public EventViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.TxtNome);
            birthDateText = (TextView) v.findViewById(R.id.Txt_data_di_nascita);
            notesText = (TextView) v.findViewById(R.id.Txt_Annotazioni);
            remainingText = (TextView) v.findViewById(R.id.Txt_Tempo_Rimanente);
            backImage = (ImageView) v.findViewById(R.id.imageview_ico_back);
            cardView = (CardView) v.findViewById(R.id.card_view_compleanno);
            cakeIcon = (ImageView) v.findViewById(R.id.imageview_cake);
            anniversaryIcon = (ImageView) v.findViewById(R.id.imageview_anniversary);
            notesIcon = (ImageView) v.findViewById(R.id.imageview_annotazioni);
            offNotificationIcon = (ImageView) v.findViewById(R.id.imageview_off_notification);
            onNotificationIcon = (ImageView) v.findViewById(R.id.imageview_on_notification);
        }
    }

    /**
    ViewHolder per l'elemento di caricamento
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for the loading row; it binds no data.
         */
        public LoadingViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Decodes stored image bytes into a mutable bitmap; null input gives null, and BitmapFactory
     * also returns null for bytes it cannot decode.
     */
    public Bitmap decodeBitmap(byte[] image){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inMutable = true;

        Bitmap bitmap = null;
        if (image != null) {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length,opt);
        }

        return bitmap;
    }
}
