/*
 * Shows the app's about screen: version and developer text, clickable third-party library links,
 * and rows that send email, open web pages, rate or share the app. onCreateView inflates the
 * layout, hides the activity's floating menu and routes row clicks to onClick. onResume reads the
 * window color setting to pick the background, then updateInfoViews and updateToolbar set the
 * title color, fade the status bar back to the theme color when it differs, and fill the version
 * text. The database helper is created in onCreateView, so onResume and updateToolbar rely on it
 * having run first.
 */
package com.melrenix.memospeo.layout;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.R;

import java.util.List;

import app.model.settings.DisplayPreference;
import app.storage.DatabaseHelper;
import app.core.base.helper.ActionHelper;

/**
 * Questa è la finestra per vedere le informazioni sul programma
 * Sono riportati, tra l'altro:
 * -il numero di versione
 * -realizzato da
 */
public class InfoFragment extends Fragment implements View.OnClickListener {



   //Metodo per ottenere la versione del programma
    static String getAppVersion(Context context)
    {
        // Reads versionName of this package from the PackageManager; if the lookup throws
        // NameNotFoundException, the string "Unknown" is returned instead.
        String result = "";
        try {
            result = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
           }
        catch (PackageManager.NameNotFoundException e) {
            result = "Unknown";
        }
        return result;

    }




    /**
     * Questo metodo controlla se c'è connessione internet attiva
     */

    public static Boolean isNetworkConnected(Context context) {
        // Checks only the mobile and wifi network types and returns true if either is in CONNECTED
        // state; other transports are not looked at.
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // i dispositivi senza rete mobile (o senza wifi) restituiscono null
        return  ((mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED));
    }


    //Controlla se la connessione internet del dispositivo è attiva
    private boolean hasActiveConnection() {
        // Unlike isNetworkConnected, this asks for the currently active network of any type and
        // requires it to be both available and connected; no active network yields false. The
        // fragment must be attached, since getActivity is dereferenced.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();

    }

    //Mostra la finestra per informare sugli aggiornamenti effettuati al programma
    private void showUpdatesDialogEn() {
        // Inflates the English changes layout into a dialog titled with the updates string; the OK
        // button only dismisses it. onClick chooses this one when the device language is not
        // Italian.
        View aboutView = LayoutInflater.from(getActivity()).
                inflate(R.layout.novita_en, null);
        AlertDialog.Builder alertDialogStopBuilder = new AlertDialog.Builder(getActivity());
        alertDialogStopBuilder.setView(aboutView);
        alertDialogStopBuilder.setTitle(getResources().getString(R.string.aggiornamenti));
        alertDialogStopBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialogStop = alertDialogStopBuilder.create();
        alertDialogStop.show();
    }

    //Mostra la finestra per informare sulle modifiche effettuate
    private void showUpdatesDialog() {
        // Italian counterpart of showUpdatesDialogEn, differing only in the inflated layout.
        View aboutView = LayoutInflater.from(getActivity()).
                inflate(R.layout.novita, null);
        AlertDialog.Builder alertDialogStopBuilder = new AlertDialog.Builder(getActivity());
        alertDialogStopBuilder.setView(aboutView);
        alertDialogStopBuilder.setTitle(getResources().getString(R.string.aggiornamenti));
        alertDialogStopBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialogStop = alertDialogStopBuilder.create();
        alertDialogStop.show();
    }


    /**
     * Clickable rows wired to this fragment's onClick in onCreateView; their view ids pick the
     * action there.
     */
    LinearLayoutCompat suggestionsLayout,bugLayout,facebookLayout,feedbackLayout,siteLayout,recommendLayout;
    TextView versionText,companyText,historyText;
    /**
     * Library site and license texts; each gets LinkMovementMethod in onCreateView so links inside
     * their text respond to taps.
     */
    TextView colorPickerSiteText,colorPickerLicenseText,textDrawableSiteText,textDrawableLicenseText,fabSiteText,fabLicenseText,
    chartSiteText,chartLicenseText,calendarSiteText,calendarLicenseText,horizontalCalendarSiteText,horizontalCalendarLicenseText;
    RelativeLayout rootLayout;
    /**
     * The activity's floating action menu, emptied and hidden while this screen is shown.
     */
    FloatingActionMenu redMenu;



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (null != activity) {
            // Reports this screen to Firebase Analytics under the info screen name, with the class
            // name as screen class.
            FirebaseAnalytics.getInstance(activity)
                    .setCurrentScreen(activity, getResources().getString(R.string.screen_analytics_info), InfoFragment.class.getSimpleName());

        }

        rootLayout = (RelativeLayout) getActivity().findViewById(R.id.relative_first);
        // The background follows the window color setting: the loop keeps the value of the last
        // stored preference row, and with no rows colorWindows stays 0, which gives the light grey
        // background; any non-zero value gives black.
        int colorWindows = 0;
        List<DisplayPreference> lista_generalPreference = database.listGeneralSettings();
        for (DisplayPreference displayPreference : lista_generalPreference) {
            colorWindows = displayPreference.getWindowColor() ;
        }
        if (colorWindows == 0)
        {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.md_grey_200));

        }
        else{
            rootLayout.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
        }
        // Toolbar, panel and texts are refreshed on every resume, after the background is set.
        updateInfoViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever menu another screen left on the shared activity toolbar and inflates the
        // info menu into it directly, rather than into the menu passed in.
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_info);
        super.onCreateOptionsMenu(menu,inflater);
    }

    //Animo il colore dalla toolbar
    public void animateToolbarColor(int start_color) {



        // Two ARGB animators run from start_color to the theme's colorPrimary and colorPrimaryDark
        // over the same duration; the primary-color animator's listener does nothing, so only the
        // status bar visibly changes.
        ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), start_color,getThemeColor (getActivity(), R.attr.colorPrimary));


        ValueAnimator statusBarColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),start_color, getThemeColor (getActivity(), R.attr.colorPrimaryDark));

        backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }

        });

        statusBarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                try
                {
                    // Each interpolated color goes to the status bar; any exception, such as
                    // getActivity returning null once detached, is only logged so the animation
                    // carries on.
                    getActivity().getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                }
                catch(Exception ex)
                {
                    Log.d("OK","error ChangeColorToolbar");
                }
            }

        });


        // The duration comes from an integer resource, and both animators start at once with no
        // delay.
        backgroundColorAnimator.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        backgroundColorAnimator.setStartDelay(0);
        backgroundColorAnimator.start();


        statusBarColorAnimator.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        statusBarColorAnimator.setStartDelay(0);
        statusBarColorAnimator.start();
    }

    @Override
    public void onClick(View clicked) {
        Intent intent;
        // Dispatches on the clicked view id; ids not listed here do nothing.
        switch (clicked.getId()) {
            case R.id.linear_bug:
                // The message/rfc822 type targets email apps; recipient and subject come from
                // string resources and the body is empty. If no app can handle it, a short toast
                // tells the user.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.email_sviluppatore)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_oggetto_bug));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try
                {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.email_invia)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_errore_utente), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linear_suggerimenti:
                // Same email flow as the bug report, differing only in the subject string.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.email_sviluppatore)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_oggetto));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try
                {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.email_invia)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_errore_utente), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linear_facebook:
                // ActivityNotFoundException is caught here and for the site link, as in the
                // email cases.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pagina_fb))));
                } catch (ActivityNotFoundException ex) {
                    Log.d("OK", "no activity for link");
                }
                break;
            case R.id.linear_feedback:
                rateApp();
                break;
            case R.id.linear_consiglia:
                // Shares the store link as plain text only when an active network exists;
                // otherwise a toast held for 3000 ms explains the connection problem.
                if(hasActiveConnection()) {
                    String marketLink = "http://play.google.com/store/apps/details?id=com.melrenix.memospeo";
                    Log.d("Market", marketLink);
                    shareText(marketLink);
                } else {
                    showTimedToast(3000,getResources().getString(R.string.toast_snack_connessione_internet_1));
                }
                break;
            case R.id.linear_site:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.sito_web))));
                } catch (ActivityNotFoundException ex) {
                    Log.d("OK", "no activity for link");
                }
                break;
            case R.id.text_cronologia_versioni:
                // The configuration locale's language picks the dialog: "it" shows the Italian
                // layout, any other language shows the English one.
                if (getResources().getConfiguration().locale.getLanguage().equals("it")){
                showUpdatesDialog();                    }
                else{
                    showUpdatesDialogEn();
                }
                break;

        }
    }



    //Apre la pagina del negozio per votare l'app se la connessione internet è attiva
    public void rateApp()
    {
        // Opens the market URI from resources when a mobile or wifi connection is up, and with no
        // connection shows a red snackbar for 3000 ms. If no app can handle the URI, a red
        // snackbar with a different message is shown instead.
        try {
            if(isNetworkConnected(getActivity())) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_package))));

            }
            else {
                makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_connessione_internet_1), 3000,getResources().getColor(R.color.md_red_800), getResources().getColor(R.color.white)).show();
            }

        }
        catch (ActivityNotFoundException e)
        {
            makeColoredSnackbar(getView(), getResources().getString(R.string.toast_snack_connessione_internet_2), 3000,getResources().getColor(R.color.md_red_800), getResources().getColor(R.color.white)).show();

        }

    }

    /**
     * Settings store, created in onCreateView and read by onResume and updateToolbar for the
     * window color.
     */
    DatabaseHelper database;



     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View viewRoot = inflater.inflate(R.layout.fragment_info, container,false);



        database = new DatabaseHelper(getActivity());
        versionText =  (TextView) viewRoot.findViewById(R.id.txt_versione);
        companyText = (TextView) viewRoot.findViewById(R.id.txt_company);
        TextView txtSigillo = (TextView) viewRoot.findViewById(R.id.txt_site);
        // The floating menu belongs to the activity, not this layout, so it is looked up through
        // getActivity; its buttons are removed and it is hidden for this screen.
        redMenu = (FloatingActionMenu) getActivity().findViewById(R.id.menu_red);

        redMenu.removeAllMenuButtons();
        redMenu.setVisibility(View.INVISIBLE);

        suggestionsLayout = (LinearLayoutCompat) viewRoot.findViewById(R.id.linear_suggerimenti);
        bugLayout = (LinearLayoutCompat) viewRoot.findViewById(R.id.linear_bug);
        facebookLayout = (LinearLayoutCompat) viewRoot.findViewById(R.id.linear_facebook);
        feedbackLayout = (LinearLayoutCompat) viewRoot.findViewById(R.id.linear_feedback);
        siteLayout = (LinearLayoutCompat) viewRoot.findViewById(R.id.linear_site);
        recommendLayout = (LinearLayoutCompat) viewRoot.findViewById(R.id.linear_consiglia);
        facebookLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        siteLayout.setOnClickListener(this);
        suggestionsLayout.setOnClickListener(this);
        bugLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);


        colorPickerSiteText = (TextView) viewRoot.findViewById(R.id.text_sito_color_picker);
        colorPickerSiteText.setMovementMethod(LinkMovementMethod.getInstance());

        colorPickerLicenseText = (TextView) viewRoot.findViewById(R.id.text_licenza_color_picker);
        colorPickerLicenseText.setMovementMethod(LinkMovementMethod.getInstance());

        textDrawableSiteText = (TextView) viewRoot.findViewById(R.id.text_sito_TextDrawable);
        textDrawableSiteText.setMovementMethod(LinkMovementMethod.getInstance());

        fabSiteText = (TextView) viewRoot.findViewById(R.id.text_sito_FloatingActionButton);
        fabSiteText.setMovementMethod(LinkMovementMethod.getInstance());

        fabLicenseText = (TextView) viewRoot.findViewById(R.id.text_licenza_FloatingActionButton);
        fabLicenseText.setMovementMethod(LinkMovementMethod.getInstance());

        chartSiteText = (TextView) viewRoot.findViewById(R.id.text_sito_MPAndroidChart);
        chartSiteText.setMovementMethod(LinkMovementMethod.getInstance());

        chartLicenseText = (TextView) viewRoot.findViewById(R.id.text_licenza_MPAndroidChart);
        chartLicenseText.setMovementMethod(LinkMovementMethod.getInstance());

        calendarSiteText = (TextView) viewRoot.findViewById(R.id.text_sito_CompactCalendarView);
        calendarSiteText.setMovementMethod(LinkMovementMethod.getInstance());

        calendarLicenseText = (TextView) viewRoot.findViewById(R.id.text_licenza_CompactCalendarView);
        calendarLicenseText.setMovementMethod(LinkMovementMethod.getInstance());

        horizontalCalendarSiteText = (TextView) viewRoot.findViewById(R.id.text_sito_Horizontal_Calendar);
        horizontalCalendarSiteText.setMovementMethod(LinkMovementMethod.getInstance());

        horizontalCalendarLicenseText = (TextView) viewRoot.findViewById(R.id.text_licenza_Horizontal_Calendar);
        horizontalCalendarLicenseText.setMovementMethod(LinkMovementMethod.getInstance());


        textDrawableLicenseText = (TextView) viewRoot.findViewById(R.id.text_licenza_TextDrawable);
        textDrawableLicenseText.setMovementMethod(LinkMovementMethod.getInstance());

        this.historyText = (TextView) viewRoot.findViewById(R.id.text_cronologia_versioni);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds an underline so
        // the history text reads as a link; taps go to onClick.
        this.historyText.setPaintFlags(historyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.historyText.setOnClickListener(this);

        new ActionHelper();
        int resId = getResources().getIdentifier("ic_info_outline_white_24dp", "drawable", getActivity().getPackageName());

        // Without this, onCreateOptionsMenu is not called and the info menu would not be placed on
        // the toolbar.
        setHasOptionsMenu(true);


        return viewRoot;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The info toolbar item is consumed with no action by returning true; every other item
        // goes to the superclass.
        switch (id) {
            case R.id.toolbar_info:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Restituisce il colore dell'attributo del tema indicato
    private static int getThemeColor(Context context, int id) {
        // Resolves a theme attribute to a color through a one-element TypedArray; 0 is the
        // fallback when the attribute holds no color, and the array is recycled before returning.
        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(new int[] { id });
        int result = a.getColor(0, 0);

        a.recycle();
        return result;
    }


    //Metodo per modificare il colore dello snackbar
    public static Snackbar makeColoredSnackbar(@NonNull View view, @NonNull CharSequence text, int duration, @ColorInt int backgroundColor, @ColorInt int textColorId) {

        // Builds the snackbar, recolors its background and finds the message TextView by the
        // snackbar_text id to set its text color. The snackbar is returned unshown, so callers
        // chain show().
        Snackbar snackbar = Snackbar.make(view,text,duration);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(backgroundColor);
        TextView tvHello = (TextView) sbView.findViewById(R.id.snackbar_text);
        tvHello.setTextColor(textColorId);
        return  snackbar;
    }

    /**
     * Kept as a field so the countdown callbacks, which run after showTimedToast returns, reach
     * the same toast.
     */
    private Toast toast;

    public void showTimedToast(int toast_duration, String text) {
        // To hold the toast for toast_duration milliseconds, a CountDownTimer shows it again on
        // each 1000 ms tick and cancels it when the count ends; with 3000 that is about three
        // seconds.
        toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
        CountDownTimer toastCountDown;
        toastCountDown = new CountDownTimer(toast_duration, 1000 /*Tick duration*/) {
            public void onTick(long millisUntilFinished) {
                toast.show();
            }
            public void onFinish() {
                toast.cancel();
            }
        };
        toast.show();
        toastCountDown.start();
    }

    public void shareText(String textToShare) {
        // Wraps a plain-text ACTION_SEND in a chooser whose title comes from a string resource.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, textToShare);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.lock_note_16)));
    }

    public void updateToolbar()
    {
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        // Same last-row window color lookup as onResume: 0 means the light setting with a dark
        // grey title, anything else gives a white title.
        int colorWindows = 0;
        List<DisplayPreference> lista_generalPreference = database.listGeneralSettings();
        for (DisplayPreference displayPreference : lista_generalPreference) {
            colorWindows = displayPreference.getWindowColor() ;
        }
        boolean customToolbar = (colorWindows == 0 ? true : false);
        toolbar.setTitleTextColor(getResources().getColor(customToolbar ? R.color.md_grey_800 : R.color.md_white_1000));

        // The status bar is animated only when its current color differs from colorPrimaryDark, so
        // a bar left in another color fades back while one already matching is left alone.
        int barColor = getActivity().getWindow().getStatusBarColor();
        if (barColor != getThemeColor(getActivity(),R.attr.colorPrimaryDark)) {
            animateToolbarColor(barColor);
        }

        toolbar.setTitle(getResources().getString(R.string.informazioni_generali));
    }

    public void updateInfoViews() {

        // Hides the activity's linear_panel_right view when it is on screen, then refreshes the
        // toolbar and fills the texts, inserting versionName into the info_window_versione format
        // string.
        LinearLayoutCompat l = (LinearLayoutCompat)getActivity().findViewById(R.id.linear_panel_right);
        if (l.isShown()) {
            l.setVisibility(View.INVISIBLE);
        }
        updateToolbar();
        versionText.setText(getResources().getString(R.string.info_window_versione,getAppVersion(getActivity())));
        companyText.setText(getResources().getString(R.string.info_window_developer));

    }



}
