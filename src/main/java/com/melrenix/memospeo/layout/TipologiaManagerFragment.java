/*
 * Manages the reminder categories stored through DatabaseHelper. A RecyclerView lists each
 * category with its colored circle and icon, and a flow layout shows category icons for one of
 * three queries chosen in a dialog: descending, ascending or unused. Tapping a row, the mini FAB
 * or the toolbar add item replaces the content of frame_container with TypologyAddEditFragment. A
 * long press asks for confirmation, then deletes the category and its subcategories and rebuilds
 * both views. Dark mode comes from the last DisplayPreference returned by listGeneralSettings and
 * sets the background, card, toolbar title and menu icon colors. In onCreateView, llIcon must be
 * filled and setupViews must run, creating db, before any other method reads db.
 */
package com.melrenix.memospeo.layout;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.UtilityClass.FlowLayout;

import app.core.base.helper.ActionHelper;
import app.model.color.ColorOption;
import app.model.settings.DisplayPreference;
import app.model.purchase.Purchase;
import app.model.reminder.Reminder;
import app.model.reminder.ReminderDetail;
import app.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the view references and shared state that onCreateView fills and that the adapters,
 * dialogs and lifecycle callbacks read later.
 */
public class TipologiaManagerFragment extends Fragment {
    TextView listSpinner;
    TextView emptyView, emptyViewUsed;
    CardView cardList;
    /**
     * Drawable ids looked up by name; a category's getRepeatCount value indexes this 32-entry
     * array, so stored values must be 0 to 31, and reordering entries changes the icon every saved
     * category shows.
     */
    int [] llIcon;
    /**
     * Filter chosen in the list dialog, 0 to 2, passed to populateUsedIcons; onCreateView resets
     * it to 0 and a deletion reuses it.
     */
    int selectedIndex;
    /**
     * Assigned in setupRecyclerView, which creates a new instance each time it runs, including
     * after a deletion.
     */
    DatabaseHelper db;
    private FlowLayout usedContainer;
    RelativeLayout relativeFirst;
    FloatingActionMenu floatingMenu;
    /**
     * FAB menus revealed one after another with a delay in onActivityCreated.
     */
    private List<FloatingActionMenu> menuList = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Number of TipologiaViewHolder instances created since setupRecyclerView last reset it to 0.
     */
    public int viewHolderCount = 0;
    /**
     * Assigned in onCreateView; refresh is called on it after navigating to the add screen.
     */
    ActionHelper actionHelper;



    public TipologiaManagerFragment() {
        // Required empty public constructor
    }


    /**
     * Reports the screen to analytics, then reapplies the background color and toolbar each time
     * the fragment becomes active.
     */
    @Override
    public void onResume() {

        super.onResume();
        // Analytics runs only while attached, because getActivity returns null when the fragment
        // has no activity.
        FragmentActivity act = getActivity();
        if (act != null) {
            FirebaseAnalytics.getInstance(act)
                    .setCurrentScreen(act, getResources().getString(R.string.screen_analytics_tipologie), TipologiaManagerFragment.class.getSimpleName());
        }
        // Stays 0 when no settings rows exist; otherwise the loop keeps the dark mode value of the
        // last row returned.
        int darkNightMode = 0;
        relativeFirst = (RelativeLayout) getActivity().findViewById(R.id.relative_first);
        List<DisplayPreference> displayPreferences = db.listGeneralSettings();
        for (DisplayPreference preference : displayPreferences) {
            darkNightMode = preference.getDarkMode();
        }
        // A value of 0 gives the light grey background; any other value, such as 1, gives black.
        if (darkNightMode == 0) {
            relativeFirst.setBackgroundColor(getResources().getColor(R.color.md_grey_200));
        } else {
            relativeFirst.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
        }
        // Reapplies title, title color and status bar color on every resume.
        updateToolbar();
    }

    /**
     * Inflates the layout, wires the filter dialog and the activity's FAB menu, fills llIcon, then
     * builds both views and applies the dark card color.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int darkNightMode = 0;

        View rootView = inflater.inflate(R.layout.fragment_tipologia_manager, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        emptyViewUsed = (TextView) rootView.findViewById(R.id.empty_view_utilizzate);
        cardList = rootView.findViewById(R.id.card_list);
        usedContainer = (FlowLayout) rootView.findViewById(R.id.container_utilizzati);
        listSpinner = (TextView) rootView.findViewById(R.id.spinner_liste);
        // The label acts as a spinner: clicking it opens a dialog listing the three filters for
        // the icon flow layout.
        listSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: entries 0, 1 and 2 match the descending, ascending and unused
                // branches of populateUsedIcons, because the clicked position is passed there
                // unchanged.
                final String[] names = {getString(R.string.all_list_used), getString(R.string.all_list_noused), getString(R.string.all_list_noused2)};
                int primaryColor = getResources().getColor(R.color.md_black_1000);

                final int[] colors = {primaryColor, primaryColor, primaryColor};

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.liste_top, null);
                ListView listView = dialogView.findViewById(R.id.lv);
                // The dialog list takes 90% of the screen width; for example a 1080 px screen
                // gives a 972 px list.
                int width = (int) (0.9 * (getResources().getDisplayMetrics().widthPixels));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                listView.setLayoutParams(lp);
                dialogBuilder.setView(dialogView);
                TypedValue typedValue = new TypedValue();
                // Resolves the primary text color attribute, then reads textColorTertiary from it,
                // with white as the fallback.
                getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
                TypedArray arr = getActivity().obtainStyledAttributes(typedValue.data, new int[]{
                        android.R.attr.textColorTertiary});
                final int fgColor = arr.getColor(0, Color.WHITE);
                arr.recycle();

                List<ColorOption> options = new LinkedList<>();

                // Builds one ColorOption per filter name, all three using the same black color.
                for (int i = 0; i <= names.length - 1; i++) {

                    options.add(new ColorOption(names[i],
                            0,
                            colors[i],
                            0,
                            0));
                }

                listView.setAdapter(new ColorListAdapter(getActivity(), options));
                final Dialog dialog = dialogBuilder.create();
                dialog.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        listSpinner.setText(names[position]);
                        selectedIndex = position;
                        populateUsedIcons(emptyViewUsed, selectedIndex);
                        dialog.dismiss();
                    }
                });
            }
        });
        // The FAB menu belongs to the activity, so buttons left by another screen are removed
        // before this screen adds its own.
        floatingMenu = (FloatingActionMenu) getActivity().findViewById(R.id.menu_red);
        floatingMenu.removeAllMenuButtons();
        floatingMenu.setVisibility(View.VISIBLE);
        floatingMenu.setClosedOnTouchOutside(true);
        // Hidden without animation here so that onActivityCreated can reveal it with an animated
        // show after a delay.
        floatingMenu.hideMenuButton(false);
        final FloatingActionButton fab;
        fab = new FloatingActionButton(getActivity());
        // Mini button tinted with the theme's colorPrimary, or 0 when the theme does not define
        // it.
        fab.setColorNormal(resolveThemeColor(getActivity(), R.attr.colorPrimary));
        fab.setButtonSize(FloatingActionButton.SIZE_MINI);

        fab.setLabelText(getString(R.string.fab_testo_lista));
        fab.setImageResource(R.drawable.ic_list_white_24dp);
        floatingMenu.addMenuButton(fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab.setColorNormal(ContextCompat.getColor(getActivity(), R.color.md_grey_500));
                fab.setColorPressed(ContextCompat.getColor(getActivity(), R.color.md_grey_200));
                fab.setColorRipple(ContextCompat.getColor(getActivity(), R.color.md_white_1000));
                fab.setLabelTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                Fragment secondFragment = new TypologyAddEditFragment();
                Bundle args = new Bundle();
                // The value "NUOVA" opens the add/edit fragment for a new category; a row tap
                // passes "MODIFICA" and a ROW id instead.
                args.putString("ADD_EDIT", "NUOVA");
                secondFragment.setArguments(args);
                getFragmentManager();
                // Replaces the content of frame_container with slide animations and does not add
                // the transaction to the back stack.
                FragmentTransaction secondFragmentTransaction = getFragmentManager().beginTransaction();
                secondFragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                secondFragmentTransaction.replace(R.id.frame_container, secondFragment, "fragment");
                secondFragmentTransaction.commit();
                actionHelper.refresh();

            }
        });

        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar);

        // Each id is resolved by resource name at runtime; getIdentifier returns 0 for a name that
        // does not exist, so that index would show no image.
        llIcon = new int[]{
                getResources().getIdentifier("ic_list_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_account_balance_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_cake_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_school_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_location_city_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_beach_access_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_fitness_center_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_free_breakfast_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_business_center_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_kitchen_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_casino_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_build_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_motorcycle_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_directions_car_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_restaurant_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_hotel_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_local_pharmacy_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_spa_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_child_friendly_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_favorite_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_sentiment_very_satisfied_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_event_seat_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_shopping_cart_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_radio_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("ic_local_florist_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_fastfood_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_pets_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_event_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_assignment_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_call_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_email_black_48dp", "drawable", getActivity().getPackageName()),
                getResources().getIdentifier("baseline_alternate_email_black_48dp", "drawable", getActivity().getPackageName())
        };
        final Animation anim_fade_in = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_in);
        final Animation anim_fade_out = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_out);
        final NavigationView nav = getActivity().findViewById(R.id.nav_view);
        // The default filter is the first dialog entry, so the flow layout starts with the
        // descending list.
        selectedIndex = 0;
        // Must precede every other db access: setupViews creates db through setupRecyclerView and
        // then populateUsedIcons reads from it, with llIcon already filled above.
        setupViews(rootView);
        actionHelper = new ActionHelper();
        refreshUsageState(rootView);
        // Same last-row rule as in onResume, read again to decide the card color.
        List<DisplayPreference> displayPreferences = db.listGeneralSettings();
        for (DisplayPreference preference : displayPreferences) {
            darkNightMode = preference.getDarkMode();
        }
        // Only the value 1 darkens the card, while onResume turns the background black for any
        // non-zero value.
        if (darkNightMode == 1) {
            setCardDark();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every menu in menuList is shown below with its own delay.
        menuList.add(floatingMenu);
        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
            }
        });
        // Show each menu button with a staggered delay.
        int delay = 400;
        // The first menu appears after 400 ms and each later one 150 ms after the previous; a
        // third menu, for example, would appear at 700 ms.
        for (final FloatingActionMenu menu : menuList) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }

        // Tapping the main button toggles the menu open or closed with animation.
        floatingMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.isOpened();
                floatingMenu.toggle(true);
            }
        });
    }

    /**
     * Takes the state of the last purchase row, or 0 when there are none, and calls apply on a new
     * ActionHelper unless that state is 1.
     */
    public void refreshUsageState(final View rootView) {
        List<Purchase> purchases = db.listPurchases();
        int upgradeState = 0;
        for (Purchase purch : purchases) {
            upgradeState = purch.getState();
        }
        ActionHelper actionHelper = new ActionHelper();
        if (upgradeState != 1) {
            actionHelper.apply();
        }
    }

    /**
     * Builds the category list, fills the flow layout for the current filter, enables this
     * fragment's options menu and hides the activity's right-side panel when it is visible.
     */
    public void setupViews(View rootView) {
        setupRecyclerView(rootView);
        populateUsedIcons(emptyViewUsed, selectedIndex);
        setHasOptionsMenu(true);
        LinearLayoutCompat rightLayout = getActivity().findViewById(R.id.linear_panel_right);
        if (rightLayout.isShown()) {
            rightLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Animates from startColor toward the theme's colorPrimary and colorPrimaryDark over the
     * duration in valore_fade_toolbar; the second animator writes each step to the window's status
     * bar.
     */
    public void animateToolbarColor(int startColor) {

        int newStatusTarget = resolveThemeColor(getActivity(), R.attr.colorPrimary);
        int newStatusBarTarget = resolveThemeColor(getActivity(), R.attr.colorPrimaryDark);

        ValueAnimator colorAnim1 = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, newStatusTarget);
        ValueAnimator colorAnim2 = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, newStatusBarTarget);

        colorAnim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }
        });

        colorAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // getActivity can return null if the fragment is detached while the animation
                // runs; the exception is caught and logged so the animation step does not crash.
                try {
                    getActivity().getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                } catch (Exception e) {
                    Log.d("OK", "error ChangeColorToolbar");
                }
            }
        });
        colorAnim1.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorAnim1.setStartDelay(0);
        colorAnim1.start();
        colorAnim2.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorAnim2.setStartDelay(0);
        colorAnim2.start();
    }

    /**
     * Sets the title text and its color for the current mode and moves the status bar toward
     * colorPrimaryDark when needed.
     */
    public void updateToolbar() {

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        int darkNightMode = 0;
        List<DisplayPreference> displayPreferences = db.listGeneralSettings();
        for (DisplayPreference preference : displayPreferences) {
            darkNightMode = preference.getDarkMode();
        }
        boolean isLightColor;
        // Light mode (0) gives a dark grey title; any other value gives a white one.
        if (darkNightMode == 0) {
            isLightColor = true;
        } else {
            isLightColor = false;
        }
        toolbar.setTitleTextColor(getResources().getColor(isLightColor ? R.color.md_grey_800 : R.color.md_white_1000));
        int startColor = getActivity().getWindow().getStatusBarColor();
        int newStatusTarget = resolveThemeColor(getActivity(), R.attr.colorPrimaryDark);
        // Animates only when the status bar differs from colorPrimaryDark, for example after
        // another screen set its own color; otherwise the bar is left as is.
        if (startColor != newStatusTarget) {
            animateToolbarColor(startColor);
        }
        toolbar.setTitle(getResources().getString(R.string.tipologie));
    }

    /**
     * Darkens the card that holds the category list; called only in dark mode.
     */
    public void setCardDark() {
        cardList.setCardBackgroundColor(getResources().getColor(R.color.md_grey_900));
    }

    /**
     * Runs when the view is created and again after each deletion, building a new adapter from
     * fresh queries each time.
     */
    public void setupRecyclerView(View rootView) {
        db = new DatabaseHelper(getActivity());
        int listSize = 0;
        // This first pass only counts rows to size the array; the same query runs again below to
        // fill it, so both calls must return the same number of rows.
        for (ReminderDetail det : db.listCategories("GET_COUNT", "NULL", 0)) {
            listSize++;
        }
        ReminderDetail[] list = new ReminderDetail[listSize];
        int sizeIteration = 0;

        for (ReminderDetail detr : db.listCategories("GET_COUNT", "NULL", 0)) {
            // Copies each category, passing its subcategory count as the fourth argument and an
            // empty string for the text.
            list[sizeIteration] = new ReminderDetail(detr.getIndex(), detr.getTitle(), detr.getStartHour(), db.listSubcategories(detr.getIndex(), "FOREIGN_KEY", "").size(), "", detr.getRepeatCount(), detr.getSnoozeMinutes());

            sizeIteration++;
        }
        // With no categories the empty label replaces the card; otherwise the card is shown and
        // the label hidden.
        if (list.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
            cardList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            cardList.setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Reset here because the new adapter creates new holders, and each one increments the
        // counter.
        viewHolderCount = 0;
        RecyclerView.Adapter<TipologiaAdapter.TipologiaViewHolder> adapter = new TipologiaAdapter(list);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }





    /**
     * Binds the fixed array built by setupRecyclerView; the data never changes inside the adapter,
     * so any change means building a new one.
     */
    public class TipologiaAdapter extends RecyclerView.Adapter<TipologiaAdapter.TipologiaViewHolder> {

        private ReminderDetail[] itemsData;

        public TipologiaAdapter(ReminderDetail[] list) {
            this.itemsData = list;
        }

        @Override
        public TipologiaAdapter.TipologiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_list, null);
            TipologiaViewHolder tipologiaViewHolder = new TipologiaViewHolder(itemLayoutView);
            return tipologiaViewHolder;
        }

        @Override
        public void onBindViewHolder(final TipologiaAdapter.TipologiaViewHolder holder, final int defaultPosition) {

            // The category's getStartHour value is used as the circle color, getRepeatCount as the
            // llIcon index and getSnoozeMinutes as the icon tint.
            holder.titleView.setText(itemsData[defaultPosition].getTitle());
            // A 200 by 200 single-color oval with a transparent 2 px stroke; multiplying by white
            // leaves the color unchanged.
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setColors(new int[]{itemsData[defaultPosition].getStartHour(), itemsData[defaultPosition].getStartHour(), itemsData[defaultPosition].getStartHour()});
            bgShape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            bgShape.setGradientRadius(100);
            bgShape.setShape(GradientDrawable.OVAL);
            bgShape.setStroke(2, 0);
            bgShape.setSize(200, 200);
            bgShape.setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);
            holder.backgroundView.setImageDrawable(bgShape);
            holder.iconView.setImageResource(llIcon[itemsData[defaultPosition].getRepeatCount()]);
            holder.iconView.setColorFilter(itemsData[defaultPosition].getSnoozeMinutes());
            // The number of deadlines in this category picks which warning the long press shows.
            final List<?> categories = db.listDeadlinesByCategory(itemsData[defaultPosition].getIndex());
            final List<Reminder> subcategories = db.listSubcategories(itemsData[defaultPosition].getIndex(), "FOREIGN_KEY", "");
            final int linkedCount = categories.size();
            for (Reminder subcat : subcategories) {
            }

            holder.tipologiaName = itemsData[defaultPosition].getTitle();
            holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String warningMessage = "";
                    // Zero, one and more deadlines select three different strings; with 3
                    // deadlines, for example, the count is inserted wrapped in a red font tag.
                    if (linkedCount == 0) {
                        warningMessage = getResources().getString(R.string.toast_snack_eliminazione_tipologia, itemsData[defaultPosition].getTitle());
                    } else if (linkedCount == 1) {
                        warningMessage = getResources().getString(R.string.toast_snack_eliminazione_tipologia_unique, itemsData[defaultPosition].getTitle(), "<br />" + "<br />");
                    } else {
                        warningMessage = getResources().getString(R.string.toast_snack_eliminazione_tipologia_more, itemsData[defaultPosition].getTitle(), "<br />" + "<br />", "<font color=#CF0000>" + linkedCount + "</font>" + " ");

                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // The message is parsed as HTML so the inserted br and font tags render.
                    alertDialogBuilder.setMessage(Html.fromHtml(warningMessage));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.si),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Deletes the category row, then its subcategory rows, then
                                    // rebuilds the list and the flow layout with the current
                                    // filter, so positions captured by listeners match the new
                                    // data.
                                    db.deleteCategory(itemsData[defaultPosition].getIndex());
                                    db.deleteSubcategory(itemsData[defaultPosition].getIndex(), "ALL_ROW_ID_TIPOLOGIA");
                                    setupRecyclerView(getView());
                                    populateUsedIcons(emptyViewUsed, selectedIndex);
                                    // A positive duration is taken as milliseconds, so this
                                    // snackbar stays for 1500 ms.
                                    makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_eliminazione), 1500, getResources().getColor(R.color.md_teal_500), Color.WHITE).show();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A duration of 0 equals Snackbar.LENGTH_LONG.
                            makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_operazione_annullata), 0, getResources().getColor(R.color.md_red_900), Color.WHITE).show();
                        }
                    });
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.show();

                    // Returning true reports the long press as consumed.
                    return true;
                }
            });
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment secondFragment = new TypologyAddEditFragment();
                    Bundle args = new Bundle();
                    args.putString("ADD_EDIT", "MODIFICA");
                    // Looks up the category by its index; ROW is set to the last match, or left
                    // out of the arguments when there is none.
                    for (ReminderDetail reminder : db.listCategories("FOREIGN KEY", "", itemsData[defaultPosition].getIndex())) {
                        args.putInt("ROW", reminder.getIndex());
                    }
                    secondFragment.setArguments(args);
                    getFragmentManager();
                    FragmentTransaction secondFragmentTransaction = getFragmentManager().beginTransaction();
                    secondFragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                    secondFragmentTransaction.replace(R.id.frame_container, secondFragment, "fragment");
                    secondFragmentTransaction.commit();
                }
            });
            // One-based position of this row.
            holder.displayNumber = defaultPosition + 1;
        }

        @Override
        public int getItemCount() {
            return itemsData.length;
        }


        /**
         * Caches the row views that onBindViewHolder fills and wires with listeners.
         */
        public class TipologiaViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public String tipologiaName;
            ImageView iconView, backgroundView;
            public int displayNumber;
            LinearLayoutCompat rowLayout;

            public TipologiaViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                titleView = (TextView) itemLayoutView.findViewById(R.id.textview_item_title);
                iconView = (ImageView) itemLayoutView.findViewById(R.id.ImageFirst);
                backgroundView = (ImageView) itemLayoutView.findViewById(R.id.imageview_ico_back);
                CardView card = (CardView) itemLayoutView.findViewById(R.id.card_view_tipologia);
                LinearLayoutCompat mainLayout = itemLayoutView.findViewById(R.id.container);
                rowLayout = itemLayoutView.findViewById(R.id.linear_view_tipologia);
                // Each holder created increments the fragment's counter.
                viewHolderCount++;
            }
        }
    }


    /**
     * The toolbar add item does the same as the mini FAB, opening the add/edit fragment in new
     * mode, and returns true to mark the event handled; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.toolbar_add:

                Fragment secondFragment = new TypologyAddEditFragment();
                Bundle args = new Bundle();
                args.putString("ADD_EDIT", "NUOVA");
                secondFragment.setArguments(args);
                getFragmentManager();
                FragmentTransaction secondFragmentTransaction = getFragmentManager().beginTransaction();
                secondFragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                secondFragmentTransaction.replace(R.id.frame_container, secondFragment, "fragment");
                secondFragmentTransaction.commit();
                actionHelper.refresh();

                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints every menu icon to match the mode before the menu shows; the options menu is only
     * enabled in setupViews, after db exists.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        int darkNightMode = 0;
        List<DisplayPreference> displayPreferences = db.listGeneralSettings();
        for (DisplayPreference preference : displayPreferences) {
            darkNightMode = preference.getDarkMode();
        }
        boolean isLightColor;
        if (darkNightMode == 0) {
            isLightColor = true;
        } else {
            isLightColor = false;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // SRC_IN keeps each icon's shape from its alpha and replaces its color.
                drawable.setColorFilter(getResources().getColor(isLightColor ? R.color.md_grey_800 : R.color.md_white_1000), PorterDuff.Mode.SRC_IN);
                item.setIcon(drawable);
            }
        }
    }


    /**
     * Clears the flow layout and refills it with one view per category from the query chosen by
     * position; any other position leaves the arrays empty, so only the empty label shows.
     */
    public void populateUsedIcons(TextView textView, int position) {
        usedContainer.removeAllViews();
        // Empty arrays let an unknown position still reach updateUsedVisibility, which then shows
        // the empty label.
        int[] usedIconInt = new int[0];
        int[] usedIconColors = new int[0];
        int[] usedIconTint = new int[0];
        String[] usedIconName = new String[0];
        int[] usedIconCount = new int[0];
        if (position == 0) {
            // Each query runs twice, once for the size and once to fill, so both calls must return
            // the same rows.
            usedIconInt = new int[db.listCategoriesDescending().size()];
            usedIconColors = new int[usedIconInt.length];
            usedIconTint = new int[usedIconInt.length];
            usedIconName = new String[usedIconInt.length];
            usedIconCount = new int[usedIconInt.length];
            int iteration = 0;
            for (ReminderDetail usedIcon : db.listCategoriesDescending()) {
                usedIconInt[iteration] = usedIcon.getRepeatCount();
                usedIconColors[iteration] = usedIcon.getStartHour();
                usedIconTint[iteration] = usedIcon.getSnoozeMinutes();
                // The label is HTML: the title, a line break and the message in bold parentheses.
                usedIconName[iteration] = usedIcon.getTitle() + "<br/> <b>(" + usedIcon.getMessage() + ")<b/>";
                String counterStr = usedIcon.getMessage();
                // The message must hold a whole number, or Integer.parseInt throws
                // NumberFormatException; a message of "3", for example, gives a count of 3 and the
                // entry is shown.
                usedIconCount[iteration] = Integer.parseInt(counterStr);
                iteration++;
            }
        } else if (position == 1) {
            usedIconInt = new int[db.listCategoriesAscending().size()];
            usedIconColors = new int[usedIconInt.length];
            usedIconTint = new int[usedIconInt.length];
            usedIconName = new String[usedIconInt.length];
            usedIconCount = new int[usedIconInt.length];
            int iteration = 0;
            for (ReminderDetail usedIcon : db.listCategoriesAscending()) {
                usedIconInt[iteration] = usedIcon.getRepeatCount();
                usedIconColors[iteration] = usedIcon.getStartHour();
                usedIconTint[iteration] = usedIcon.getSnoozeMinutes();
                usedIconName[iteration] = usedIcon.getTitle() + "<br/> <b>(" + usedIcon.getMessage() + ")<b/>";
                String counterStr = usedIcon.getMessage();
                usedIconCount[iteration] = Integer.parseInt(counterStr);
                iteration++;
            }
        } else if (position == 2) {
            usedIconInt = new int[db.listUnusedCategories().size()];
            usedIconColors = new int[usedIconInt.length];
            usedIconTint = new int[usedIconInt.length];
            usedIconName = new String[usedIconInt.length];
            usedIconCount = new int[usedIconInt.length];
            int iteration = 0;
            for (ReminderDetail usedIcon : db.listUnusedCategories()) {
                usedIconInt[iteration] = usedIcon.getRepeatCount();
                usedIconColors[iteration] = usedIcon.getStartHour();
                usedIconTint[iteration] = usedIcon.getSnoozeMinutes();
                usedIconName[iteration] = usedIcon.getTitle() + "<br/> <b>(" + usedIcon.getMessage() + ")<b/>";
                // Unused categories get a count of 1, so each one is shown and keeps the container
                // visible.
                usedIconCount[iteration] = 1;
                iteration++;
            }
        }

        // The five arrays are parallel and share the index i.
        if (usedIconInt.length != 0) {
            for (int i = 0; i <= usedIconInt.length - 1; i++) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.row_ico_liste_utilizzate, null);
                ImageView categoryIcon = (ImageView) view.findViewById(R.id.ImageFirst);
                ImageView categoryIconBack = (ImageView) view.findViewById(R.id.imageview_ico_back);
                TextView textViewIcon = (TextView) view.findViewById(R.id.textview_item_title);
                GradientDrawable bgShape = new GradientDrawable();
                bgShape.setColors(new int[]{usedIconColors[i], usedIconColors[i], usedIconColors[i]});
                bgShape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                bgShape.setGradientRadius(100);
                bgShape.setShape(GradientDrawable.OVAL);
                bgShape.setStroke(2, 0);
                // Same circle as the list rows but at 1000 by 1000.
                bgShape.setSize(1000, 1000);
                bgShape.setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);
                categoryIcon.setImageResource(llIcon[usedIconInt[i]]);
                categoryIcon.setColorFilter(usedIconTint[i]);
                categoryIconBack.setImageDrawable(bgShape);
                textViewIcon.setText(Html.fromHtml(usedIconName[i]));
                // Only entries with a positive count are added; in the first two branches a
                // category whose message is 0 is built but not added.
                if (usedIconCount[i] > 0) {
                    usedContainer.addView(view);
                }
            }
            updateUsedVisibility(usedIconCount, textView);
        } else {
            updateUsedVisibility(usedIconCount, textView);
        }
    }

    // Shows the empty label instead of the icon container when no entry has a non-zero count.
    public void updateUsedVisibility(int[] usedIconCount, TextView textView) {
        int in = 0;
        int out = 0;
        for (int i = 0; i <= usedIconCount.length - 1; i++) {
            if (usedIconCount[i] == 0) {
                in++;
            } else {
                out++;
            }
        }
        // For counts [3, 0, 1] out is 2 and the container shows; for [0, 0] or an empty array out
        // is 0 and the label shows, since in is never negative.
        if (in >= 0 && out == 0) {
            usedContainer.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            usedContainer.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
    }


    /**
     * Reads one color attribute from the context's theme and returns 0 when it is not set; the
     * TypedArray is recycled before returning.
     */
    private static int resolveThemeColor(Context context, int colorAttribute) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{colorAttribute});
        int res = a.getColor(0, 0);
        a.recycle();
        return res;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items left by the activity or another fragment from staying beside
        // this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_tipologia_manager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the snackbar without showing it, so callers chain show(); duration follows Snackbar,
     * where 0 is LENGTH_LONG and positive values are milliseconds.
     */
    public static Snackbar makeColoredSnackbar(View layout, CharSequence message, int duration, int backGroundColor, int textColor) {
        Snackbar snack = Snackbar.make(layout, message, duration);
        View view = snack.getView();
        view.setBackgroundColor(backGroundColor);

        // The text color is set on the snackbar's own text view, found by the material library's
        // snackbar_text id.
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(textColor);

        return snack;
    }

    /**
     * Feeds the filter dialog; passing 0 as the layout resource works because getView inflates
     * row_lista_top itself.
     */
    public class ColorListAdapter extends ArrayAdapter<ColorOption> {
        public ColorListAdapter(Context context, List<ColorOption> colors) {
            super(context, 0, colors);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates only when convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_lista_top, parent, false);
            }

            final ColorOption color = getItem(position);



            final TextView textView = (TextView) convertView.findViewById(R.id.text_category);
            final ImageView icon = (ImageView) convertView.findViewById(R.id.ImageFirst);
            final ImageView iconBack = (ImageView) convertView.findViewById(R.id.imageview_ico_back);
            // Both images are hidden, so each row shows only the option's name.
            icon.setVisibility(View.GONE);
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setColors(new int[]{color.color, color.color, color.color});
            bgShape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            bgShape.setGradientRadius(100);
            bgShape.setShape(GradientDrawable.OVAL);
            bgShape.setStroke(2, 0);
            bgShape.setSize(200, 200);
            bgShape.setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_white_1000), PorterDuff.Mode.MULTIPLY);

            iconBack.setVisibility(View.GONE);
            textView.setText(color.name);

            return convertView;
        }
    }
}
