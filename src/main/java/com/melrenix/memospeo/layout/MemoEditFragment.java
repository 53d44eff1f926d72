/*
 * Builds one form for all three kinds and hides the section a kind does not use. When an edit id
 * is given, it loads the existing deadline or note into the widgets. The chosen day and time live
 * in the single Calendar when, which the pickers, the loaders and save all read and write. Saving
 * validates first, writes either the deadline rows or the note's text, style, lock and reminder
 * rows, sets or cancels the alarm, refreshes the widgets and leaves the screen; voice notes use a
 * file in app storage with a once-a-second clock that stopAudio ends.
 */
package com.melrenix.memospeo.layout;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.core.base.helper.ActionHelper;
import app.model.contact.Contact;
import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.note.AppuntoLock;
import app.model.note.AppuntoReminder;
import app.model.note.Note;
import app.model.note.NoteStyle;
import app.model.notification.EventNotification;
import app.model.purchase.Purchase;
import app.model.reminder.ReminderDetail;
import app.model.settings.Config;
import app.storage.DatabaseHelper;

import com.melrenix.memospeo.NotificationManagment.NotificationBarAlarm;
import com.melrenix.memospeo.NotificationManagment.NotificationNoteBroadcastReceiver;
import com.melrenix.memospeo.R;
import com.melrenix.memospeo.Widget.WidgetProvider;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * Adds or edits a deadline ("SCADENZA"), an appointment ("IMPEGNO") or a note ("APPUNTO").
 * Arguments: "TIPO INSERIMENTO" (type), "EDIT" (SCADENZA id), "EDIT_APPUNTO" (APPUNTO id).
 * SCADENZA.data_scadenza holds the due day's local midnight in seconds, NOTIFICA.ora_notifica the
 * time as "HH:mm", NOTIFICA_EVENTO.timestamp_data_scadenza the due instant in epoch milliseconds;
 * the alarm fires the chosen lead time before it.
 */
public class MemoEditFragment extends Fragment {
    // Voice-note clock, advanced by ClockTimerTask / ClockUpdateRunnable.
    int seconds, minutes, hours;
    /**
     * Empty for deadlines; notes set it in onCreateView to a file in the app's files directory.
     */
    String audioPath = "";
    TextView timerText;
    MediaPlayer player;
    /**
     * Set to true when playback starts and back to false by stopAudio.
     */
    boolean isHidden;
    View flagIcon, iconView2, iconView;
    /**
     * A new Timer is made on each start, since a cancelled Timer cannot schedule again.
     */
    Timer recordTimer;
    MediaRecorder recorder;

    /**
     * Kept when no arguments, or no "TIPO INSERIMENTO" key, arrive.
     */
    String tipoInserimento = "SCADENZA";
    /**
     * -1 means a new row; both ids stay -1 without arguments.
     */
    int editId = -1;
    int editAppuntoId = -1;

    DatabaseHelper database;
    /**
     * Holds both day and time; save derives the day's midnight and the exact alarm instant from
     * it.
     */
    Calendar when = Calendar.getInstance();
    /**
     * Spinner positions match list positions, which is how loadDeadline and saveDeadline translate
     * between a position and a category index.
     */
    ArrayList<ReminderDetail> categories;
    /**
     * Null until loadDeadline finds the row; saveDeadline inserts a new row while it is still
     * null.
     */
    EventRecord record;
    Note note;
    NoteStyle style;
    /**
     * Positions match spinner_sfondo: position 0 is stored as colour 0, and the others as the
     * resolved colour of their resource.
     */
    final int[] backgrounds = {0, R.color.md_yellow_100, R.color.md_indigo_100, R.color.md_grey_100};

    EditText title, place, amount, notes, contactName, contactNumber, text, password;
    Spinner category, kind, priority, frequency, lead, background;
    CheckBox notify, bold, italic, underline;
    TextView dateText, timeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tipoInserimento = args.getString("TIPO INSERIMENTO", tipoInserimento);
            editId = args.getInt("EDIT", -1);
            editAppuntoId = args.getInt("EDIT_APPUNTO", -1);
        }
    }

    boolean isNote() {
        return "APPUNTO".equals(tipoInserimento);
    }

    /** SCADENZA.tipo_scadenza: 0 payment, 1 collection (chosen on screen), 2 appointment. */
    int dueType() {
        // An appointment ignores the hidden kind spinner; for the other types its position must be
        // 0 or 1.
        return "IMPEGNO".equals(tipoInserimento) ? 2 : kind.getSelectedItemPosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memo_edit, container, false);
        database = new DatabaseHelper(requireContext());
        title = view.findViewById(R.id.edit_titolo);
        place = view.findViewById(R.id.edit_luogo);
        amount = view.findViewById(R.id.edit_importo);
        notes = view.findViewById(R.id.edit_note);
        contactName = view.findViewById(R.id.edit_contatto);
        contactNumber = view.findViewById(R.id.edit_numero);
        text = view.findViewById(R.id.edit_testo);
        password = view.findViewById(R.id.edit_Pass);
        category = view.findViewById(R.id.spinner_tipologia);
        kind = view.findViewById(R.id.spinner_tipo_scadenza);
        priority = view.findViewById(R.id.spinner_priorita);
        frequency = view.findViewById(R.id.spinner_frequenza);
        lead = view.findViewById(R.id.spinner_preavviso);
        background = view.findViewById(R.id.spinner_sfondo);
        notify = view.findViewById(R.id.check_notifica);
        bold = view.findViewById(R.id.check_grassetto);
        italic = view.findViewById(R.id.check_corsivo);
        underline = view.findViewById(R.id.check_sottolineato);
        dateText = view.findViewById(R.id.text_data);
        timeText = view.findViewById(R.id.text_ora);
        timerText = view.findViewById(R.id.text_timer);
        iconView = view.findViewById(R.id.button_registra);
        flagIcon = view.findViewById(R.id.button_ascolta);
        iconView2 = view.findViewById(R.id.button_ferma);

        // A note hides the event section, and every other kind hides the note section.
        view.findViewById(isNote() ? R.id.linear_evento : R.id.linear_appunto).setVisibility(View.GONE);
        kind.setVisibility("SCADENZA".equals(tipoInserimento) ? View.VISIBLE : View.GONE);
        lead.setVisibility(isNote() ? View.GONE : View.VISIBLE);
        // The lead labels come from the same kind of array that saveDeadline indexes for lead
        // times, so each label's position must match its time entry.
        lead.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item,
                getResources().getStringArray("IMPEGNO".equals(tipoInserimento)
                        ? R.array.timestamp_appuntamento_testo : R.array.inizia_notifica_giorni_scadenza_testo)));
        // Loaded before either loader runs, since loadDeadline looks up the saved category in this
        // list.
        categories = database.listCategories("GET_COUNT", "", 0);
        ArrayList<String> names = new ArrayList<>();
        for (ReminderDetail detail : categories) {
            names.add(detail.getTitle());
        }
        category.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names));

        if (isNote()) {
            title.setHint(R.string.editor_titolo_appunto);
            notify.setText(R.string.editor_promemoria);
            // A new note records to "appunto_nuovo.3gp", which saveNote renames once the note's id
            // is known.
            audioPath = new File(requireContext().getFilesDir(), "appunto_" + (editAppuntoId >= 0 ? editAppuntoId : "nuovo") + ".3gp").getPath();
            loadNote();
        } else {
            // A new deadline starts with notification on and the time of the last settings row, or
            // 09:00 if there is none; loadDeadline then overwrites both for an existing row.
            notify.setChecked(true);
            String time = "09:00";
            for (Config config : database.listNotificationSettings()) {
                time = config.getDeadlineTime();
            }
            setTime(time);
            loadDeadline();
        }
        showDateTime();

        // The picker's month is zero-based like Calendar's, and set(year, month, day) leaves the
        // hour and minute unchanged.
        dateText.setOnClickListener(v -> new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            when.set(year, month, day);
            showDateTime();
        }, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH)).show());
        // Only the hour and minute change; the date chosen before is kept.
        timeText.setOnClickListener(v -> new TimePickerDialog(requireContext(), (picker, hour, minute) -> {
            when.set(Calendar.HOUR_OF_DAY, hour);
            when.set(Calendar.MINUTE, minute);
            showDateTime();
        }, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), true).show());
        iconView.setOnClickListener(v -> startRecording());
        flagIcon.setOnClickListener(v -> startPlayback());
        iconView2.setOnClickListener(v -> stopAudio());
        view.findViewById(R.id.toolbar_salva).setOnClickListener(v -> save());
        // the agenda's right-hand panel is hidden here as on the other screens
        View panelRight = requireActivity().findViewById(R.id.linear_panel_right);
        if (panelRight.isShown()) {
            panelRight.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases any recorder or player and stops the clock, so neither outlives the view.
        stopAudio();
        super.onDestroyView();
    }

    /**
     * Copies only the hour and minute into when and keeps its date, and always zeroes the seconds
     * and milliseconds. "18:30" gives 18:30:00.000 on the chosen day, while null or unreadable
     * text keeps the old hour and minute.
     */
    void setTime(String hhmm) {
        try {
            Calendar time = Calendar.getInstance();
            time.setTime(new SimpleDateFormat("HH:mm").parse(hhmm));
            when.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            when.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        } catch (ParseException | NullPointerException e) {
            // a missing or unreadable time keeps the one already set
        }
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
    }

    void showDateTime() {
        dateText.setText(new SimpleDateFormat("dd-MM-yyyy").format(when.getTime()));
        timeText.setText(new SimpleDateFormat("HH:mm").format(when.getTime()));
    }

    void loadDeadline() {
        if (editId < 0) {
            return;
        }
        // Keeps the last row returned; no row leaves record null, so saving inserts a new
        // deadline.
        for (EventRecord loaded : database.listDeadlinesByMode("with index", new long[1], editId)) {
            record = loaded;
        }
        if (record == null) {
            return;
        }
        title.setText(record.getSubcategory());
        place.setText(record.getPlace());
        // Cents are shown as euros with a comma: 1250 becomes "12,50" and 5 becomes "0,05", while
        // zero leaves the field empty.
        amount.setText(record.getAmount() == 0 ? "" : new BigDecimal(record.getAmount()).movePointLeft(2).toPlainString().replace('.', ','));
        notes.setText(record.getNotes());
        priority.setSelection(record.getPriority());
        frequency.setSelection(record.getFrequency());
        // Appointments store type 2, which the kind spinner does not offer, so their selection is
        // left alone.
        if (record.getDueType() < 2) {
            kind.setSelection(record.getDueType());
        }
        // Without a match the spinner keeps its first entry.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getIndex() == record.getCategoryId()) {
                category.setSelection(i);
            }
        }
        // The stored due date is the day's midnight in seconds, so the date is set first and the
        // NOTIFICA time below then supplies the hour and minute.
        when.setTimeInMillis(record.getDueDate() * 1000L);
        for (EventDetail detail : database.listNotificationsByDeadline(editId)) {
            setTime(detail.getTime());
            notify.setChecked(detail.getNotifyOn() == 1);
            lead.setSelection(detail.getMemoIndex());
        }
        // Only the last contact row fills the fields.
        for (Contact contact : database.listContacts(editId)) {
            contactName.setText(contact.getName());
            contactNumber.setText(contact.getNumber());
        }
    }

    void loadNote() {
        if (editAppuntoId < 0) {
            return;
        }
        // Keeps the last note returned; no row leaves note null, so saving inserts a new note.
        for (Note loaded : database.listNotes(editAppuntoId, "")) {
            note = loaded;
        }
        if (note == null) {
            return;
        }
        title.setText(note.getTitle());
        text.setText(note.getText());
        for (NoteStyle loaded : database.listEditorSettings(editAppuntoId)) {
            style = loaded;
            bold.setChecked(style.getBold() == 1);
            italic.setChecked(style.getItalic() == 1);
            underline.setChecked(style.getUnderline() == 1);
            // Starts at 1 because position 0 stands for no colour, stored as 0; the others are
            // matched by their resolved colour value.
            for (int i = 1; i < backgrounds.length; i++) {
                if (style.getBackgroundColor() == ContextCompat.getColor(requireContext(), backgrounds[i])) {
                    background.setSelection(i);
                }
            }
        }
        for (AppuntoLock lock : database.listLockSettings(editAppuntoId)) {
            password.setText(lock.getPassword());
        }
        for (AppuntoReminder reminder : database.listAppuntoNotifications(editAppuntoId, "index")) {
            // An empty timestamp means no reminder; a set one moves when to the reminder instant
            // and ticks the box.
            if (!reminder.getTimestamp().equals("")) {
                when.setTimeInMillis(Long.parseLong(reminder.getTimestamp()));
                notify.setChecked(true);
            }
        }
    }

    /** Validates the title, writes the rows, sets the alarm, refreshes the widgets and goes back. */
    void save() {
        // The checks run before anything is written, so a rejected save leaves the database
        // unchanged.
        String name = title.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(requireContext(), R.string.editor_titolo_vuoto, Toast.LENGTH_LONG).show();
            return;
        }
        if (!isNote() && cents() < 0) {
            Toast.makeText(requireContext(), R.string.editor_importo_non_valido, Toast.LENGTH_LONG).show();
            return;
        }
        if (isNote()) {
            saveNote(name);
        } else {
            saveDeadline(name);
        }
        // Runs after the rows are written, so the widget list reads the saved data.
        WidgetProvider.refreshWidgetList(requireContext());
        Toast.makeText(requireContext(), R.string.editor_salvato, Toast.LENGTH_SHORT).show();
        goBack();
    }

    /** The amount typed in euros ("80", "12,50" or "12.50") in cents, as SCADENZA.importo holds it; -1 if it is none. */
    int cents() {
        // Accepts a comma or a point, so "12,50" gives 1250. More than two decimals, as in
        // "12.345", or a value past int range makes intValueExact throw and gives -1; "-5" gives
        // -500, which save also rejects as below zero.
        String typed = amount.getText().toString().replace(',', '.');
        try {
            return typed.isEmpty() ? 0 : new BigDecimal(typed).movePointRight(2).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }

    void saveDeadline(String name) {
        // Editing is decided by whether loadDeadline found a row, not by the EDIT argument alone.
        boolean editing = record != null;
        if (!editing) {
            record = new EventRecord();
            record.setCategory("");
            // A new row gets an empty category and its creation time; an edited row keeps its own.
            record.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        // A copy is cut to midnight so that when keeps the chosen time for the NOTIFICA time and
        // the alarm; 18:30 on a day is stored as that day's 00:00 in seconds.
        Calendar day = (Calendar) when.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        record.setSubcategory(name);
        record.setNotes(notes.getText().toString());
        record.setAmount(cents());
        record.setDueDate((int) (day.getTimeInMillis() / 1000));
        record.setDueType(dueType());
        record.setFrequency(frequency.getSelectedItemPosition());
        record.setPlace(place.getText().toString());
        // With no categories the row gets category 0.
        record.setCategoryId(categories.isEmpty() ? 0 : categories.get(category.getSelectedItemPosition()).getIndex());
        record.setPriority(priority.getSelectedItemPosition());
        int id;
        if (editing) {
            database.updateDeadline(record);
            id = record.getId();
        } else {
            database.insertDeadline(record);
            // A new row's id is read back as the first row of the "ultimo_id" query, so this read
            // must follow the insert.
            id = database.listDeadlinesByMode("ultimo_id", new long[1], 0).get(0).getId();
        }

        EventDetail detail = new EventDetail();
        detail.setDeadlineId(id);
        detail.setNotifyOn(notify.isChecked() ? 1 : 0);
        detail.setMemo(lead.getSelectedItem().toString());
        detail.setTime(new SimpleDateFormat("HH:mm").format(when.getTime()));
        detail.setMemoIndex(lead.getSelectedItemPosition());
        // An edited deadline with no NOTIFICA row gets one inserted; otherwise the existing row is
        // updated.
        if (editing && !database.listNotificationsByDeadline(id).isEmpty()) {
            database.updateDeadlineNotification(detail);
        } else {
            database.insertDeadlineNotification(detail);
        }

        EventNotification alarm = new EventNotification();
        alarm.setEventId(id);
        alarm.setDueTimestamp(Long.toString(when.getTimeInMillis()));
        alarm.setMemoInterval(lead.getSelectedItemPosition());
        // Any non-zero frequency is stored as the repeat flag 1.
        alarm.setRepeatInterval(frequency.getSelectedItemPosition() != 0 ? 1 : 0);
        // ServiceDuplicate later picks the appointment lead array when this type is 2.
        alarm.setNotificationType(dueType());
        alarm.setActive(notify.isChecked() ? 1 : 0);
        alarm.setEventType(1);
        alarm.setSnoozeTimestamp("0");
        if (editing && !database.listEventNotifications("index", id).isEmpty()) {
            database.updateEventNotification(alarm);
        } else {
            database.insertEventNotification(alarm);
        }

        // All existing contacts are deleted, and at most one is written back, only when a name is
        // typed.
        for (Contact contact : database.listContacts(id)) {
            database.deleteContact(id, contact.getId());
        }
        if (!contactName.getText().toString().trim().isEmpty()) {
            Contact contact = new Contact();
            contact.setDeadlineId(id);
            contact.setName(contactName.getText().toString().trim());
            contact.setNumber(contactNumber.getText().toString().trim());
            database.insertContact(contact);
        }

        int[] leads = getResources().getIntArray(dueType() == 2 ? R.array.timestamp_appuntamento
                : R.array.inizia_notifica_giorni_scadenza_timestamp);
        // The alarm fires the selected lead entry's milliseconds before the due instant; the index
        // is the same spinner position stored as memo index and memo interval.
        long alarmTime = when.getTimeInMillis() - leads[lead.getSelectedItemPosition()];
        Intent intent = new Intent(requireContext(), NotificationBarAlarm.class);
        intent.putExtra("index", id);
        // The request code is the deadline id, so this PendingIntent matches the one
        // ServiceDuplicate and ServiceEditOraScadenza build for the same id. Setting or cancelling
        // here therefore replaces or removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(requireContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
        // A past alarm time, or notification turned off, cancels any pending alarm; only the past
        // case shows the warning.
        if (notify.isChecked() && alarmTime >= System.currentTimeMillis()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
            if (notify.isChecked()) {
                Toast.makeText(requireContext(), R.string.editor_notifica_passata, Toast.LENGTH_LONG).show();
            }
        }
    }

    void saveNote(String name) {
        boolean editing = note != null;
        if (!editing) {
            note = new Note();
        }
        note.setTitle(name);
        note.setText(text.getText().toString());
        // The note's time is the save moment in milliseconds, as a string, on both insert and
        // update.
        note.setDateTime(Long.toString(System.currentTimeMillis()));
        int id;
        if (editing) {
            id = note.getId();
            database.updateNote(note, id);
        } else {
            database.insertNote(note);
            // The new id is read back with the "ultimo_id" query, and the voice file recorded as
            // "nuovo" is then renamed to the id's name; renameTo just returns false when nothing
            // was recorded.
            id = database.listNotes(0, "ultimo_id").get(0).getId();
            new File(audioPath).renameTo(new File(requireContext().getFilesDir(), "appunto_" + id + ".3gp"));
        }

        if (style == null) {
            style = new NoteStyle();
            // A note saved without a style row gets text size 16; an existing style keeps its own
            // size.
            style.setTextSize(16);
        }
        style.setNoteId(id);
        style.setBackgroundColor(background.getSelectedItemPosition() == 0 ? 0
                : ContextCompat.getColor(requireContext(), backgrounds[background.getSelectedItemPosition()]));
        style.setBold(bold.isChecked() ? 1 : 0);
        style.setItalic(italic.isChecked() ? 1 : 0);
        style.setUnderline(underline.isChecked() ? 1 : 0);
        if (editing && !database.listEditorSettings(id).isEmpty()) {
            database.updateNoteStyle(style, id);
        } else {
            database.insertNoteStyle(style);
        }

        // The lock row is keyed by the note id in id_utente, as the notes list reads it.
        AppuntoLock lock = new AppuntoLock();
        lock.setUserId(id);
        lock.setPassword(password.getText().toString());
        // Lock mode is 1 only when a password is typed; an empty password stores mode 0.
        lock.setLockMode(password.getText().toString().isEmpty() ? 0 : 1);
        if (editing && !database.listLockSettings(id).isEmpty()) {
            database.updateLockSettings(lock, id);
        } else {
            database.insertLockSettings(lock);
        }

        // A reminder is a feature of the full version, as the reboot restore shows.
        boolean reminderOn = notify.isChecked();
        // Without the full version, a ticked reminder is switched off and stored as an empty
        // timestamp, which loadNote reads as no reminder.
        if (reminderOn && !isPro()) {
            Toast.makeText(requireContext(), R.string.coming_soon_pro, Toast.LENGTH_LONG).show();
            reminderOn = false;
        }
        AppuntoReminder reminder = new AppuntoReminder();
        reminder.setNoteId(id);
        reminder.setTimestamp(reminderOn ? Long.toString(when.getTimeInMillis()) : "");
        if (editing && !database.listAppuntoNotifications(id, "index").isEmpty()) {
            database.updateAppuntoNotification(reminder, id);
        } else {
            database.insertAppuntoNotification(reminder);
        }
        // Note alarms use request code -(id + 10), apart from the deadlines' id codes.
        Intent intent = new Intent(requireContext(), NotificationNoteBroadcastReceiver.class);
        intent.putExtra("index", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(requireContext(), -(id + 10), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
        if (reminderOn) {
            // The alarm goes off at when itself, with none of the lead time that deadlines have.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    boolean isPro() {
        // The last purchase row decides, and an ActionHelper unlock status of 1 also counts.
        int pro = 0;
        for (Purchase purchase : database.listPurchases()) {
            pro = purchase.getProVersion();
        }
        return pro == 1 || new ActionHelper().getUnlockStatus() == 1;
    }

    /** Back to the caller's back stack entry, else to the screen the callers open it from. */
    void goBack() {
        // The transactions in MainActivity.openScreen and in the agenda row menu add no back stack
        // entry, so an editor opened through them ends in openScreen. Notes go to the notes list,
        // and the rest go to the agenda.
        FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openScreen(isNote() ? R.id.nav_notes : R.id.nav_dashboard);
        }
    }

    void startRecording() {
        // Without permission, the request is made and nothing records on this tap; the button must
        // be tapped again once permission is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        try {
            // The calls follow MediaRecorder's required order: source, format, encoder, output
            // file, prepare, start.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // A failed setup releases the recorder and clears the field, so stopAudio later skips
            // it.
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            return;
        }
        // While busy, the record button is off, play is hidden and stop is shown; stopAudio
        // restores all three.
        iconView.setEnabled(false);
        flagIcon.setVisibility(View.INVISIBLE);
        iconView2.setVisibility(View.VISIBLE);
        startClock(0);
    }

    void startPlayback() {
        // With no recording on file, nothing plays and the buttons stay as they are.
        if (!new File(audioPath).exists()) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(audioPath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            return;
        }
        isHidden = true;
        iconView.setEnabled(false);
        flagIcon.setVisibility(View.INVISIBLE);
        iconView2.setVisibility(View.VISIBLE);
        startClock(1);
    }

    /** Runs ClockTimerTask once a second: mode 0 shows the recording clock, 1 the playback clock. */
    void startClock(int mode) {
        seconds = 0;
        minutes = 0;
        hours = 0;
        recordTimer = new Timer();
        // The first tick comes after one second and then every second, on the Timer's own thread.
        recordTimer.schedule(new ClockTimerTask(this, mode), 1000, 1000);
    }

    void stopAudio() {
        if (recordTimer != null) {
            // Cancelling stops the old Timer from ticking; startClock makes a fresh one.
            recordTimer.cancel();
        }
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any data was written
            }
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            // stop is called only on a playing player; a finished one is released directly.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        isHidden = false;
        // The views are null before onCreateView binds them, so the buttons are reset only once
        // they exist.
        if (flagIcon != null) {
            flagIcon.setVisibility(View.VISIBLE);
            iconView2.setVisibility(View.INVISIBLE);
            iconView.setEnabled(true);
        }
    }
}
