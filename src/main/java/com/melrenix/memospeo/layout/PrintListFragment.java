/*
 * Shows an HTML string passed in the fragment arguments under "STAMPA" as styled text, and fills
 * the host activity's floating action menu with three mini buttons that save that text to a .txt
 * file, copy it to the clipboard or share it through a chooser. onCreateView builds the buttons
 * and sets the text, onActivityCreated reveals the menu after a delay, and onResume applies the
 * background stored in the general settings and then calls refreshContent to re-read the arguments
 * and recolor the toolbar. A successful save shows a snackbar and then a notification: from Oreo
 * on through an immediate alarm broadcast, below that directly through NotificationCompat. The
 * fragment works on views that live in the activity layout (toolbar, app bar, FAB menu, side
 * panel), so those ids must exist there.
 */
package com.melrenix.memospeo.layout;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.storage.DatabaseHelper;
import app.model.settings.DisplayPreference;
import app.core.base.helper.ActionHelper;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melrenix.memospeo.NotificationEventTodayAndTomorrow.ReceiverEventDayOreo;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.UtilityClass.AppBarStateChangeListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment keeps references to views owned by the host activity, so it must only run while
 * attached to that activity's layout.
 */
public class PrintListFragment extends Fragment implements View.OnClickListener {


    AppBarLayout appBarLayout;

    // Fab
    private Handler handler = new Handler();
    /**
     * Menus shown in order by onActivityCreated; floatingMenu is added there each time that method
     * runs.
     */
    private List<FloatingActionMenu> fabMenus = new ArrayList<>();
    FloatingActionMenu floatingMenu;
    RelativeLayout rootLayout;
    TextView printTextView;
    /**
     * Kept in a field so the countdown timer's callbacks can re-show and finally cancel the same
     * toast.
     */
    private Toast toast;

    /**
     * Checks the permission against the attached activity, so it must only be called while the
     * fragment is attached.
     */
    private boolean hasStoragePermission() {
        int res = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasStorage = res == PackageManager.PERMISSION_GRANTED;
        return hasStorage;
    }

    /**
     * When the system says a rationale is due, only the explanatory toast is shown for 7000 ms and
     * no request dialog appears on that click; otherwise the request uses code 112, which
     * onRequestPermissionsResult checks.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showCountdownToast(7000, getResources().getString(R.string.permission_external_storage));
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the app bar listener so the app bar stops calling into this fragment's menu
        // after it is destroyed; nulling it keeps a later removal from running twice.
        if (appBarLayout != null && offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
            offsetListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.getActivity();
        if (activity != null) {
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, getResources().getString(R.string.screen_analytics_Stampa),
                    PrintListFragment.class.getSimpleName());
        }

        // A new DatabaseHelper is opened on every resume, before refreshContent and
        // updateToolbarColors read settings from it.
        rootLayout = getActivity().findViewById(R.id.relative_first);
        themeStore = new DatabaseHelper(getActivity());

        // The loop keeps the value from the last settings row; with no rows it stays 0 and the
        // background is white. Example: rows with 0 then 1 give 1, so black.
        int sfondo = 0;
        for (DisplayPreference c : themeStore.listGeneralSettings()) {
            sfondo = c.getBackgroundTheme();
        }
        if (sfondo == 0) { //sfondo bianco
            rootLayout.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
        } else { //sfondo scuro
            rootLayout.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
        }

        // Runs after the background is set, so the toolbar and text are refreshed on every resume,
        // not only on creation.
        refreshContent();
    }

    // fades the status bar from the given color to the theme's dark primary color
    public void animateStatusBarColor(final int initialColor) {

        // Both animators start from the current status bar color; the first ends at colorPrimary,
        // the second at colorPrimaryDark.
        ValueAnimator colorAnimationToolbar = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor,
                resolveThemeColor(getActivity(), R.attr.colorPrimary));
        ValueAnimator colorAnimationDefault = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor,
                resolveThemeColor(getActivity(), R.attr.colorPrimaryDark));

        colorAnimationToolbar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
            }
        });


        colorAnimationDefault.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                try {
                    // Only the second animator writes the status bar; if the fragment is detached
                    // mid-animation getActivity returns null, and the catch logs and skips that
                    // frame.
                    getActivity().getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                } catch (Exception e) {
                    Log.d("OK", "error ChangeColorToolbar");
                }
            }

        });
        // Both animators read the same duration resource and start with no delay, so they run in
        // step.
        colorAnimationToolbar.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorAnimationToolbar.setStartDelay(0);
        colorAnimationToolbar.start();
        //animazione barra stato
        colorAnimationDefault.setDuration(getResources().getInteger(R.integer.valore_fade_toolbar));
        colorAnimationDefault.setStartDelay(0);
        colorAnimationDefault.start();
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
    }

    /**
     * Sets the toolbar title and its color from the stored background, and fades the status bar to
     * colorPrimaryDark when needed; it needs themeStore set first, as onResume and refreshContent
     * do.
     */
    public void updateToolbarColors() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        boolean sfondo = true;

        // Same last-row rule as onResume but as a flag: true means light background, which is also
        // the result when there are no rows; light gives a grey title and dark a white one.
        for (DisplayPreference c : themeStore.listGeneralSettings()) {
            if (c.getBackgroundTheme() == 0) {
                sfondo = true;
            } else {
                sfondo = false;
            }
        }
        // aggiornamento colori Action Bar
        toolbar.setTitleTextColor(getResources().getColor((sfondo) ? R.color.md_grey_800 : R.color.md_white_1000));
        // The fade only starts when the status bar differs from colorPrimaryDark, so a bar already
        // at that color is left alone.
        int initialColor = getActivity().getWindow().getStatusBarColor();

        if (initialColor != resolveThemeColor(getActivity(), R.attr.colorPrimaryDark)) {
            animateStatusBarColor(initialColor);
        }
        toolbar.setTitle(getResources().getString(R.string.activity_stampa));
    }

    /**
     * Needs arguments holding "STAMPA"; onCreateView keeps that key, so this can re-read it on
     * every resume.
     */
    public void refreshContent() {
        themeStore = new DatabaseHelper(getActivity());
        updateToolbarColors();
        LinearLayoutCompat mainLayout = getActivity().findViewById(R.id.linear_panel_right);
        // isShown is true only when the panel and all its ancestors are visible; INVISIBLE hides
        // it but keeps its space in the layout.
        if (mainLayout.isShown()) {
            mainLayout.setVisibility(View.INVISIBLE);
        }
        Bundle arguments = getArguments();
        String s = arguments.getString("STAMPA");
        // Html.fromHtml turns the markup into styled text; later calls to getText().toString()
        // return only the plain characters, without tags.
        printTextView.setText(Html.fromHtml(s));
    }

    /**
     * Buttons are added to the activity's shared menu, so removeAllMenuButtons first drops buttons
     * left by a previous fragment and re-creation does not duplicate them; hideMenuButton(false)
     * hides the menu at once, so onActivityCreated can animate it in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View itemView = inflater.inflate(R.layout.fragment_elenco_stampa,
                container, false);
        //inizializzazione FAB menu
        floatingMenu = getActivity().findViewById(R.id.menu_red);
        floatingMenu.removeAllMenuButtons();
        floatingMenu.setVisibility(View.VISIBLE);
        floatingMenu.setClosedOnTouchOutside(true);
        floatingMenu.hideMenuButton(false);

        // Save button: writes the shown text to a file named by the path_file_text resource.
        final FloatingActionButton fab1 = new FloatingActionButton(getActivity());
        fab1.setColorNormal(resolveThemeColor(getActivity(), R.attr.colorPrimary));
        fab1.setButtonSize(FloatingActionButton.SIZE_MINI);
        fab1.setLabelText(getString(R.string.fab_download));
        fab1.setImageResource(R.drawable.ic_file_download_white_24dp);
        floatingMenu.addMenuButton(fab1);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button recolors its own label when tapped; the other two buttons do the
                // same.
                fab1.setLabelColors(ContextCompat.getColor(getActivity(), R.color.md_grey_500), ContextCompat.getColor(getActivity(), R.color.md_grey_200), ContextCompat.getColor(getActivity(), R.color.md_white_1000));
                fab1.setLabelTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                // verifica permessi
                if (Build.VERSION.SDK_INT >= 23) {
                    // requestPermissions is asynchronous, so when requestStoragePermission asks
                    // for permission the file is written only on a later click.
                    if (hasStoragePermission()) {
                        // Saves exactly what the text view shows, as plain text without the HTML
                        // tags.
                        saveToFile(getResources().getString(R.string.path_file_text), printTextView.getText().toString());
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    saveToFile(getResources().getString(R.string.path_file_text), printTextView.getText().toString());
                }

                // The menu is closed after each action, whichever branch ran.
                floatingMenu.close(true);
            }
        });

        final FloatingActionButton fab2 = new FloatingActionButton(getActivity());
        fab2.setColorNormal(resolveThemeColor(getActivity(), R.attr.colorPrimary));
        fab2.setButtonSize(FloatingActionButton.SIZE_MINI);
        fab2.setLabelText(getString(R.string.fab_copia));
        fab2.setImageResource(R.drawable.clipboard_menu);
        floatingMenu.addMenuButton(fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab2.setLabelColors(ContextCompat.getColor(getActivity(), R.color.md_grey_500), ContextCompat.getColor(getActivity(), R.color.md_grey_200), ContextCompat.getColor(getActivity(), R.color.md_white_1000));
                fab2.setLabelTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                // Copy button: puts the displayed plain text on the clipboard and confirms with a
                // snackbar.
                copyToClipboard(printTextView.getText().toString());
                floatingMenu.close(true);
            }
        });

        final FloatingActionButton fab3 = new FloatingActionButton(getActivity());
        fab3.setButtonSize(FloatingActionButton.SIZE_MINI);
        fab3.setColorNormal(resolveThemeColor(getActivity(), R.attr.colorPrimary));
        fab3.setLabelText(getString(R.string.fab_condividi));
        fab3.setImageResource(R.drawable.ic_share_white_24dp);
        floatingMenu.addMenuButton(fab3);
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab3.setLabelColors(ContextCompat.getColor(getActivity(), R.color.md_grey_500), ContextCompat.getColor(getActivity(), R.color.md_grey_200), ContextCompat.getColor(getActivity(), R.color.md_white_1000));
                fab3.setLabelTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                // Share button: sends the plain text as text/plain through a system chooser titled
                // with the share string.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, printTextView.getText().toString());
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                floatingMenu.close(true);
            }
        });

        // Assigned after the listeners are built; that is enough because they only read
        // printTextView when clicked, after this method returns.
        printTextView = itemView.findViewById(R.id.textElencoStampa);

        final NavigationView navView = getActivity().findViewById(R.id.nav_view);

        ActionHelper actionHelper = new ActionHelper();

        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

        // appBarLayout is read later by onCreateOptionsMenu to attach the offset listener and by
        // onDestroy to detach it.
        appBarLayout = getActivity().findViewById(R.id.app_bar);

        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        String s = arguments.getString("STAMPA");
        printTextView.setText(Html.fromHtml(s));
        // Only "EDIT" is removed; "STAMPA" stays in the arguments for refreshContent.
        arguments.remove("EDIT");
        return itemView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // show the FAB menus one after another
        fabMenus.add(floatingMenu);
        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
            }
        });

        // Each menu appears 150 ms after the previous one, starting at 400 ms: the first at 400
        // ms, a second would appear at 550 ms.
        int delay = 400;
        for (final FloatingActionMenu menu : fabMenus) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Shows the button with its animation; it was hidden without animation in
                    // onCreateView.
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }

        // Tapping the main button opens the menu when closed and closes it when open, animated.
        floatingMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.isOpened();
                floatingMenu.toggle(true);
            }
        });
    }

    /**
     * Copies under the clip label "label", then confirms with a teal snackbar shown for 5000 ms.
     */
    public void copyToClipboard(String result) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", result);
        clipboard.setPrimaryClip(clip);
        //notifica copia appunti OK
        PrintListFragment.makeStyledSnackbar(getView(), getResources().getString(R.string.copia_appunti), 5000, getResources().getColor(R.color.md_teal_800),
                Color.WHITE).show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The toolbar_elenco item is consumed here with no action; any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.toolbar_elenco:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 112 matches requestStoragePermission; this only logs, so after granting the user
        // has to tap save again to write the file.
        if (requestCode == 112) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("value", "Permission Granted, Now you can use local drive .");
            } else {
                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }

    /**
     * Builds the path "sdcard/" + filename + ".txt"; for a filename "list" that is
     * "sdcard/list.txt".
     */
    public void saveToFile(String filename, String text) {
        File file = new File("sdcard/" + (filename) + ".txt");

        // A failed createNewFile is only printed; FileWriter below tries to create the file again
        // and throws IOException if it cannot, which the outer catch reports.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // FileWriter without the append flag truncates the file, so each save replaces the
            // previous content instead of adding to it.
            FileWriter fWriter = new FileWriter(file);
            // The inner finally closes the writer even when writing fails; the exception then
            // reaches the outer catch and no snackbar or notification is shown.
            try {
                fWriter.append(text);
                fWriter.flush();
            } finally {
                fWriter.close();
            }
            //notifica salvataggio file
            PrintListFragment.makeStyledSnackbar(getView(), getResources().getString(R.string.saved_file, file.getAbsolutePath()), 7000, getResources().getColor(R.color.md_teal_800),
                    Color.WHITE).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //notifica file salvato con le ultime versioni di android
                scheduleFileNotification(2, file.getAbsolutePath(), file);
            } else {
                //notifica file sotto oreo
                NotificationManager manager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity().getApplicationContext());
                // The authority is the package name plus ".provider", so a FileProvider with that
                // authority must be declared for the app or this call throws.
                Uri path = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_VIEW);
                // Lets the viewer app chosen for ACTION_VIEW read the content URI without holding
                // storage permission itself.
                intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent1.setDataAndType(path, "text/*");
                // Request code -1 with FLAG_CANCEL_CURRENT replaces the pending intent from an
                // earlier save, and notification id -1 makes each new save replace the previous
                // notification.
                PendingIntent pIntent = PendingIntent.getActivity(getActivity(), -1, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentTitle(getResources().getString(R.string.saved_file, file.getAbsolutePath()));
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                builder.setSmallIcon(R.mipmap.ic_launcher_notification);
                builder.setContentIntent(pIntent);
                builder.build();
                Notification notification = builder.build();
                manager.notify(-1, notification);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Shows the exception text to the user, since the save has stopped at that point.
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    //metodo recupero colore dinamico tema (attributi XML)
    private static int resolveThemeColor(Context context, @AttrRes int attributeColor) {
        // Reads one attribute from the current theme; if the theme does not define it, the default
        // 0 (fully transparent) is returned. recycle releases the TypedArray once the color is
        // read.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attributeColor});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    //notifica salvataggio memoFile con android oreo e succ.
    public void scheduleFileNotification(int ore, String path, File file) {
        int idevento;
        idevento = ore;

        Intent notificationIntent = new Intent(getActivity(), ReceiverEventDayOreo.class);
        notificationIntent.putExtra("eventi", idevento);
        notificationIntent.putExtra("path_prontuario", path);
        notificationIntent.putExtra("prontuario_file", file);
        PendingIntent broadcast = PendingIntent.getBroadcast(getActivity(), -1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), broadcast);
    }

    /**
     * Returns without showing, so the caller must call show(); snackbar_text is the Material
     * library's id for the message view, whose color is set here.
     */
    public static Snackbar makeStyledSnackbar(@NonNull View view, @NonNull CharSequence text, int duration, int bgcolor, int textcolor) {

        final Snackbar snackbar = Snackbar.make(view, text, duration);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(bgcolor);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(textcolor);
        return snackbar;
    }

    //Toast con conto alla rovescia
    public void showCountdownToast(int timer, String toastMessage) {
        // The toast is shown at once and again on each 1000 ms tick, so it stays visible for about
        // timer milliseconds, then onFinish cancels it. Example: 7000 gives about seven seconds
        // even though LENGTH_LONG alone lasts less.
        toast = Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG);
        CountDownTimer toastCountDown;
        toastCountDown = new CountDownTimer(timer, 1000 /* Interval */) {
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

    /**
     * Settings store reopened by onResume and refreshContent; updateToolbarColors and onResume
     * read general settings from it.
     */
    DatabaseHelper themeStore;
    /**
     * Current app bar listener; kept so it can be swapped in onCreateOptionsMenu and removed in
     * onDestroy.
     */
    private AppBarStateChangeListener offsetListener;

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // The menu is cleared before inflating, so repeated calls do not stack duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_elenco);
        // The old listener is removed before a new one is added, so only one listener acts on the
        // menu.
        if (offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
        offsetListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Both branches hide the first menu item, so it stays hidden in every app bar
                // state.
                switch (state.name()) {
                    case "EXPANDED":
                        menu.getItem(0).setVisible(false);
                        break;
                    default:
                        menu.getItem(0).setVisible(false);
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
