/*
 * Keeps the app's data in one SQLite database. SQLiteOpenHelper calls onCreate or onUpgrade the
 * first time a connection is opened, and each remaining public method runs one query or write,
 * converting rows to and from the model objects. Each of those methods opens a connection through
 * the helper, closes it in a finally block and logs exceptions without rethrowing them. Reads
 * therefore return whatever rows were collected, often an empty list, and writes return either the
 * exception message or a fixed success text. ACQUISTI, FILTER, WIDGET and IMPOSTAZIONI_DASHBOARD
 * act as single-row stores: an insert method seeds each one, and updates keyed on id 1 change it.
 * Tables refer to each other only through integer columns such as id_scadenza, id_evento,
 * id_appunto and id_tipologia, with no foreign keys, so the callers must keep dependent rows in
 * step.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.model.birthday.Birthday;
import app.model.birthday.BirthdayNotification;
import app.model.contact.Contact;
import app.model.deadline.EventDetail;
import app.model.deadline.EventRecord;
import app.model.filter.Filter2;
import app.model.note.AppuntoLock;
import app.model.note.AppuntoReminder;
import app.model.note.Note;
import app.model.note.NoteStyle;
import app.model.notification.EventNotification;
import app.model.purchase.Purchase;
import app.model.reminder.Reminder;
import app.model.reminder.ReminderDetail;
import app.model.settings.Config;
import app.model.settings.DashboardSettings;
import app.model.settings.DisplayPreference;
import app.model.counter.Counter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The constructor does not touch the database file. The schema callbacks run on the first
 * getReadableDatabase or getWritableDatabase call, and in this class that call comes at the start
 * of each query or write method.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper call onUpgrade on installed databases, passing their
     * stored version as oldVersion. A new oldVersion < N block and the matching onCreate DDL must
     * be added with it, so that upgraded and fresh databases end up with the same tables and
     * columns.
     */
    private static final int DATABASE_VERSION = 24;
    /**
     * The helper resolves this name inside the app's private database directory. A different name
     * would open a new empty database, and nothing here would copy the old data across.
     */
    private static final String DATABASE_NAME = "DB_MEMOSPEO.db";

    public DatabaseHelper(Context context) {
        // A null cursor factory makes queries return the platform's default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //******************************************************************************************************/
    //**************************************    UPDATE DATABASE   ******************************************/
    //******************************************************************************************************/

    private String currentTimestamp() {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // is not thread-safe. The pattern uses zero-padded fields, a 24-hour clock and the
        // device's default time zone, year first. Strings written this way therefore compare in
        // time order as plain text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * The version blocks are separate if statements, not an else-if chain, so a database at stored
     * version N runs every block above N in ascending order. For example, oldVersion 20 runs the
     * 21, 22, 23 and 24 blocks, while oldVersion 23 runs only the 24 block. The order matters
     * because later blocks alter tables that earlier blocks create: FILTER in 3 then 5, APPUNTO in
     * 6 then 13, COMPLEANNO in 23 then 24.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The try covers all blocks and the final onCreate call, so an exception from one
        // statement skips every statement after it. The catch blocks only log, so onUpgrade
        // returns normally in that case as well.
        try {
            if(oldVersion < 2) {    //VERSIONE 2
                // SQLite accepts ADD COLUMN for a NOT NULL column only when a non-null default is
                // given. With the DEFAULT clause, the existing SCADENZA rows receive that default
                // in luogo.
                db.execSQL("ALTER TABLE SCADENZA " +
                        "ADD COLUMN luogo TEXT NOT NULL DEFAULT ''");

                // This is a plain CREATE TABLE without IF NOT EXISTS, so the step expects a
                // version 1 database to have no CONTATTO table yet. onCreate later declares the
                // same four columns.
                db.execSQL("CREATE TABLE CONTATTO (id integer primary " +
                        "key autoincrement, id_scadenza integer, contatto text not " +
                        "null, numero text not null)");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 2");
            }
            if (oldVersion < 3) {   //VERSIONE 3
                // Existing deadlines get id_tipologia 0. The category-filtered queries below
                // compare this column with a TIPOLOGIA id, so these rows match only a category
                // whose id is 0 until they are rewritten.
                db.execSQL("ALTER TABLE SCADENZA " +
                        "ADD COLUMN id_tipologia INTEGER DEFAULT 0");

                // FILTER is created here with only id and id_tipologia. option_1 is added by the
                // version 5 block, so that block must stay after this one for databases older than
                // version 3.
                db.execSQL("CREATE TABLE FILTER (id " +
                        "integer primary key autoincrement, id_tipologia integer)");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 3");
            }
            if (oldVersion < 4) {   //VERSIONE 4
                // No block here creates IMPOSTAZIONI_GENERALI, so this ALTER relies on the table
                // already existing in version 1 databases. A missing table would raise an
                // exception and stop the remaining blocks.
                db.execSQL("ALTER TABLE IMPOSTAZIONI_GENERALI " +
                        "ADD COLUMN tema INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 4");
            }
            if (oldVersion < 5) {   //VERSIONE 5
                // Existing filter rows get option_1 = 1, the same value insertDefaultFilter writes
                // on new installs.
                db.execSQL("ALTER TABLE FILTER " +
                        "ADD COLUMN option_1 INTEGER DEFAULT 1");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 5");
            }
            if (oldVersion < 6) {   //VERSIONE 6
                // IF NOT EXISTS lets this block run even if an APPUNTO table is already present.
                // photo is not part of this definition; the version 13 block adds it.
                db.execSQL("CREATE TABLE IF NOT EXISTS APPUNTO (id integer primary " +
                        "key autoincrement, id_utente integer, titolo text not " +
                        "null, testo text not null, date_time DATETIME)");

                // Styling rows point at a note through id_appunto. listEditorSettings,
                // updateNoteStyle and deleteEditorSettings all select by that column, not by the
                // row id.
                db.execSQL("CREATE TABLE IF NOT EXISTS IMPOSTAZIONI_EDITOR_APPUNTO (id integer primary " +
                        "key autoincrement, id_appunto integer, text_color integer, background_color " +
                        "integer, text_size integer, bold integer, italic integer, underline integer)");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 6");
            }
            if (oldVersion < 7) {   //VERSIONE 7
                // WIDGET holds one stato value per row. listWidgets reads it, and setWidgetState
                // changes it on the row with id 1.
                db.execSQL("CREATE TABLE IF NOT EXISTS WIDGET (id integer primary " +
                        "key autoincrement, stato integer)");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 7");
            }
            if (oldVersion < 8) {   //VERSIONE 8
                // Existing deadlines start with speciali = 0. The "speciali" mode of
                // listDeadlinesByMode and searchSpecialDeadlines both require speciali=1, so these
                // rows stay out of both.
                db.execSQL("ALTER TABLE SCADENZA " +
                        "ADD COLUMN speciali INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 8");
            }
            if (oldVersion < 9) {   //VERSIONE 9
                // Existing categories get id_ico 0. listCategories and the sorted category queries
                // return this column through setRepeatCount.
                db.execSQL("ALTER TABLE TIPOLOGIA " +
                        "ADD COLUMN id_ico INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 9");
            }
            if (oldVersion < 10) {   //VERSIONE 10
                // Adds sound to the notification settings table. setNotificationSound and
                // updateNotificationSettings write it, and listNotificationSettings reads it
                // through setSound.
                db.execSQL("ALTER TABLE IMPOSTAZIONI_CENTRO_NOTIFICHE " +
                        "ADD COLUMN sound INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 10");
            }
            if (oldVersion < 11) {   //VERSIONE 11
                // Adds panel_completati next to the four existing panel columns of
                // IMPOSTAZIONI_DASHBOARD. listDashboardSettings maps it to setCompletedPanel.
                db.execSQL("ALTER TABLE IMPOSTAZIONI_DASHBOARD " +
                        "ADD COLUMN panel_completati INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 11");
            }
            if (oldVersion < 12) {   //VERSIONE 12
                // Lock settings are looked up by id_utente, not by the row id, both in
                // listLockSettings and in updateLockSettings.
                db.execSQL("CREATE TABLE IF NOT EXISTS IMPOSTAZIONI_LOCK_APPUNTO (id integer " +
                        "primary key autoincrement, id_utente integer, password text " +
                        "not null, lock_mode integer)");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 12");
            }
            if (oldVersion < 13) {   //VERSIONE 13
                // Notes stored before this step get a NULL photo, and Cursor.getBlob returns null
                // for a NULL field. Code reading Note photos loaded from those rows therefore
                // receives null.
                db.execSQL("ALTER TABLE APPUNTO " +
                        "ADD COLUMN photo blob DEFAULT null");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 13");
            }
            if (oldVersion < 14) {   //VERSIONE 14
                // schermata_iniziale starts at 0 for the existing settings row. It is read back
                // through setStartScreen and written by updateGeneralSettings.
                db.execSQL("ALTER TABLE IMPOSTAZIONI_GENERALI " +
                        "ADD COLUMN schermata_iniziale INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 14");
            }
            if (oldVersion < 15) {   //VERSIONE 15
                // Creates the chart settings table with IF NOT EXISTS; onCreate declares the same
                // six columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS IMPOSTAZIONI_CHART (id integer " +
                        "primary key autoincrement, id_chart integer, night_mode integer, " +
                        "filter integer, limit_up integer, limit_down integer)");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 15");
            }
            if (oldVersion < 16) {   //VERSIONE 16
                // Existing deadlines get priorita = 1, so listDeadlinesByPriority returns them
                // when index_priority is 1.
                db.execSQL("ALTER TABLE SCADENZA " +
                        "ADD COLUMN priorita INTEGER DEFAULT 1");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 16");
            }
            if (oldVersion < 17) {   //VERSIONE 17
                // count_notifiche starts at 0 for existing deadlines. setDeadlineNotificationCount
                // later stores an absolute value in it; it does not add to it.
                db.execSQL("ALTER TABLE SCADENZA " +
                        "ADD COLUMN count_notifiche INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 17");
            }
            if (oldVersion < 18) {   //VERSIONE 18
                // index_posponi and timestamp_posponi are the two columns that updateEventPostpone
                // writes together. Both carry defaults here so that existing NOTIFICA_EVENTO rows
                // receive values.
                db.execSQL("ALTER TABLE NOTIFICA_EVENTO " +
                        "ADD COLUMN index_posponi INTEGER DEFAULT 0");
                // timestamp_posponi is NOT NULL, which SQLite allows on ADD COLUMN only because a
                // non-null default is supplied. From then on, insertEventNotification needs a
                // non-null snooze timestamp for the row to be accepted.
                db.execSQL("ALTER TABLE NOTIFICA_EVENTO " +
                        "ADD COLUMN timestamp_posponi  text not null DEFAULT ''");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 18");
            }
            if (oldVersion < 19) {   //VERSIONE 19
                // ACQUISTI holds the purchase row that insertDefaultPurchase seeds and
                // setPurchaseVersion changes.
                db.execSQL("CREATE TABLE IF NOT EXISTS ACQUISTI (id integer " +
                        "primary key autoincrement, version_pro integer)");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 19");
            }
            if (oldVersion < 20) {   //VERSIONE 20
                // Reminder rows for notes, linked by id_appunto. The update, notified-flag and
                // delete methods below select by that column, so they handle all rows of one note
                // together.
                db.execSQL("CREATE TABLE IF NOT EXISTS APPUNTO_NOTIFICA (id integer " +
                        "primary key autoincrement, id_appunto integer, " +
                        "timestamp text not null, ripetizione integer, " +
                        "reminder_before integer, notificato integer, evaso integer)");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 20");
            }
            if (oldVersion < 21) {   //VERSIONE 21
                // Existing categories get the fixed color_ico default written in this DDL. New
                // categories take color_ico from getSnoozeMinutes in insertCategory.
                db.execSQL("ALTER TABLE TIPOLOGIA " +
                        "ADD COLUMN color_ico INTEGER DEFAULT -262147");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 21");
            }
            if (oldVersion < 22) {   //VERSIONE 22
                // tema_chiaro_scuro is read back through setDarkMode and written as the last
                // argument of updateGeneralSettings.
                db.execSQL("ALTER TABLE IMPOSTAZIONI_GENERALI " +
                        "ADD COLUMN tema_chiaro_scuro INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 22");
            }
            if (oldVersion < 23) {   //VERSIONE 23

                // This first COMPLEANNO definition lacks tipo and giorni_rimanenti, which the
                // version 24 block adds. onCreate's definition already has both, so only upgraded
                // databases depend on that block.
                db.execSQL("CREATE TABLE IF NOT EXISTS COMPLEANNO (id integer primary " +
                        "key autoincrement, id_utente integer, nome text not " +
                        "null, annotazioni text not null, data_di_nascita text " +
                        "not null, color text not null, " +
                        "avatar BLOB)");

                // Birthday notification rows link through id_compleanno.
                // updateBirthdayNotification and deleteBirthdayNotifications both select by that
                // column.
                db.execSQL("CREATE TABLE IF NOT EXISTS COMPLEANNO_NOTIFICA (id integer primary " +
                        "key autoincrement, id_compleanno integer, " +
                        "data_compleanno text not null, notifica_attiva " +
                        "integer, intervalli integer)");

                // The '10:00' default fills this NOT NULL text column in the existing settings
                // row. listNotificationSettings reads it back as a string through setBirthdayTime.
                db.execSQL("ALTER TABLE IMPOSTAZIONI_CENTRO_NOTIFICHE " +
                        "ADD COLUMN ora_notifica_compleanno TEXT NOT NULL DEFAULT '10:00'");
                // setting_notifiche_compleanno starts at 0 and is written as the last argument of
                // updateNotificationSettings.
                db.execSQL("ALTER TABLE IMPOSTAZIONI_CENTRO_NOTIFICHE " +
                        "ADD COLUMN setting_notifiche_compleanno INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 23");
            }
            if (oldVersion < 24) {   //VERSIONE 24

                // tipo starts at 0 for birthdays stored under version 23.
                db.execSQL("ALTER TABLE COMPLEANNO " +
                        "ADD COLUMN tipo INTEGER DEFAULT 0");
                // giorni_rimanenti starts at 0 for existing birthdays. Mode 0 of listBirthdays
                // sorts by this column, so those rows tie until setBirthdayDaysRemaining or
                // updateBirthday writes real counts.
                db.execSQL("ALTER TABLE COMPLEANNO " +
                        "ADD COLUMN giorni_rimanenti INTEGER DEFAULT 0");
                Log.d("UPDATE DATABASE:", "Database aggiornato alla versione 24");
            }
            // Every statement in onCreate uses IF NOT EXISTS, so here it creates only the tables
            // that are still missing. It does not add columns to a table that already exists, so a
            // new column must be added both in an ALTER block above and in the onCreate DDL.
            onCreate(db);
        }
        catch(SQLException e){
            Log.d("exception:", "DatabaseHandler onUpgrade SQLException" + e.getStackTrace());
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler onUpgrade Exception" + e.getStackTrace());
        }
    }

    //******************************************************************************************************/
    //**************************************    NEW DATABASE  **********************************************/
    //******************************************************************************************************/

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper calls this for a brand-new database, and onUpgrade calls it again at its end.
        // Because of IF NOT EXISTS, a second run leaves existing tables and their rows as they
        // are. These definitions already include every column that the upgrade blocks add.
        try {
            // TIPOLOGIA holds the categories. SCADENZA.id_tipologia, SOTTO_TIPOLOGIA.id_tipologia
            // and FILTER.id_tipologia store ids from this table.
            db.execSQL(("CREATE TABLE IF NOT EXISTS TIPOLOGIA (id integer primary " +
                    "key autoincrement, nome text not null, colore integer, id_utente " +
                    "integer, date DATETIME, id_ico integer, color_ico integer)"));

            // Each subcategory stores its parent category in id_tipologia. deleteSubcategory in
            // mode "ALL_ROW_ID_TIPOLOGIA" removes a category's subcategories by that column.
            db.execSQL(("CREATE TABLE IF NOT EXISTS SOTTO_TIPOLOGIA (id integer primary " +
                    "key autoincrement, nome text not null, id_tipologia integer, " +
                    "id_utente integer, date DATETIME)"));

            // A deadline stores its category twice: as the name text in tipologia and as the id in
            // id_tipologia. setDeadlineCategoryName rewrites the text copy. data_scadenza and
            // data_evasione hold numeric timestamps, and most date queries divide them by 1000
            // before passing them to datetime().
            db.execSQL(("CREATE TABLE IF NOT EXISTS SCADENZA (id integer primary key autoincrement, " +
                    "id_utente integer, tipologia text not null, sotto_tipologia text not null, " +
                    "note_scadenza text not null, importo integer, date DATETIME, data_scadenza " +
                    "TIMESTAMP, tipo_scadenza integer, frequenza integer, evasa integer, data_evasione " +
                    "TIMESTAMP, luogo text not null, id_tipologia integer, speciali integer, priorita integer, count_notifiche integer)"));

            // NOTIFICA rows belong to a deadline through id_scadenza. The update methods for this
            // table select by that column, while deleteNotification uses the row id.
            db.execSQL("CREATE TABLE IF NOT EXISTS NOTIFICA (id integer primary " +
                    "key autoincrement, id_scadenza integer, notifica_on_off integer, " +
                    "memo_notifica text not null, ora_notifica text not null, " +
                    "index_memo integer)");

            // Dashboard panel flags. setDashboardTodayPanel addresses the row with id 1.
            db.execSQL("CREATE TABLE IF NOT EXISTS IMPOSTAZIONI_DASHBOARD (id " +
                    "integer primary key autoincrement, panel_scaduti integer, " +
                    "panel_oggi integer, panel_domani integer, panel_prossimamente integer, " +
                    "panel_completati integer)");

            // General display settings. updateGeneralSettings addresses the row by the id the
            // caller passes in.
            db.execSQL("CREATE TABLE IF NOT EXISTS IMPOSTAZIONI_GENERALI (id integer " +
                    "primary key autoincrement, lingua " +
                    "integer, valuta integer, formato_ora integer, formato_data " +
                    "integer, intervallo_giorni integer, tema integer, schermata_iniziale " +
                    "integer, tema_chiaro_scuro integer)");

            // Four text columns are NOT NULL, so insertNotificationSettings and
            // updateNotificationSettings need non-null strings for the deadline, today, tomorrow
            // and birthday times. Otherwise SQLite rejects the write.
            db.execSQL("CREATE TABLE IF NOT EXISTS IMPOSTAZIONI_CENTRO_NOTIFICHE (id " +
                    "integer primary key autoincrement, attivo integer, ora_notifica_scadenza " +
                    "text not null, ora_di_oggi text not null, ora_di_per_domani " +
                    "text not null, vibrazione integer, posponi integer, sound " +
                    "integer, ora_notifica_compleanno text not null, setting_notifiche_compleanno integer)");

            // Scheduling rows for deadlines, keyed by id_evento. The "all_row_scadenze" mode of
            // listDeadlinesByMode joins SCADENZA to this table on that column.
            db.execSQL("CREATE TABLE IF NOT EXISTS NOTIFICA_EVENTO (id integer primary " +
                    "key autoincrement, id_evento integer, timestamp_data_scadenza text not " +
                            "null, intervallo_memo "+
                            "integer, intervallo_ripeti integer, tipo_notifica integer, active " +
                    "integer, tipo_evento integer, notificato integer, " +
                    "index_posponi integer, timestamp_posponi text not null)");

            // Contacts attached to a deadline through id_scadenza. deleteContact needs both the
            // contact id and that deadline id to match.
            db.execSQL("CREATE TABLE IF NOT EXISTS CONTATTO (id integer " +
                    "primary key autoincrement, id_scadenza integer, contatto " +
                    "text not null, numero text not null)");

            // Filter state, kept in the row that insertDefaultFilter seeds and that
            // setFilterCategory and setFilterOption change on id 1.
            db.execSQL("CREATE TABLE IF NOT EXISTS FILTER (id integer " +
                    "primary key autoincrement, id_tipologia integer, option_1 integer)");

            // Notes. titolo and testo are NOT NULL, while photo is a nullable BLOB that the note
            // readers load with getBlob.
            db.execSQL("CREATE TABLE IF NOT EXISTS APPUNTO (id integer primary " +
                    "key autoincrement, id_utente integer, titolo text not " +
                    "null, testo text not null, date_time DATETIME, photo BLOB)");

            // listLockSettings returns every row with a given id_utente, and updateLockSettings
            // rewrites all such rows at once.
            db.execSQL("CREATE TABLE IF NOT EXISTS IMPOSTAZIONI_LOCK_APPUNTO (id integer " +
                    "primary key autoincrement, id_utente integer, password text " +
                    "not null, lock_mode integer)");

            // Styling values for a note, keyed by id_appunto. Several rows for one note would all
            // be returned and all updated together.
            db.execSQL("CREATE TABLE IF NOT EXISTS IMPOSTAZIONI_EDITOR_APPUNTO (id integer " +
                    "primary key autoincrement, id_appunto integer, text_color integer, " +
                    "background_color integer, text_size integer, bold integer, italic integer, underline integer)");

            // Single-value widget state table.
            db.execSQL("CREATE TABLE IF NOT EXISTS WIDGET (id integer primary key " +
                    "autoincrement, stato integer)");

            // Chart settings table, identical to the one the version 15 block creates.
            db.execSQL("CREATE TABLE IF NOT EXISTS IMPOSTAZIONI_CHART (id integer " +
                    "primary key autoincrement, id_chart integer, night_mode integer, " +
                    "filter integer, limit_up integer, limit_down integer)");

            // Purchase flag table with one integer column besides id.
            db.execSQL("CREATE TABLE IF NOT EXISTS ACQUISTI (id integer " +
                    "primary key autoincrement, version_pro integer)");

            // timestamp is NOT NULL text, so a reminder stores whatever string
            // AppuntoReminder.getTimestamp returns, and a null value is rejected.
            db.execSQL("CREATE TABLE IF NOT EXISTS APPUNTO_NOTIFICA (id integer " +
                    "primary key autoincrement, id_appunto integer, " +
                    "timestamp text not null, ripetizione integer, " +
                    "reminder_before integer, notificato integer, evaso integer)");

            // nome, annotazioni, data_di_nascita and color are NOT NULL text, so insertBirthday
            // and updateBirthday need all four set. avatar accepts NULL.
            db.execSQL("CREATE TABLE IF NOT EXISTS COMPLEANNO (id integer primary " +
                    "key autoincrement, id_utente integer, nome text not " +
                    "null, annotazioni text not null, data_di_nascita text " +
                    "not null, color text not null, " +
                    "avatar BLOB, tipo integer, giorni_rimanenti integer)");

            // data_compleanno is NOT NULL text. id_compleanno links the row to COMPLEANNO.id.
            db.execSQL("CREATE TABLE IF NOT EXISTS COMPLEANNO_NOTIFICA (id integer primary " +
                    "key autoincrement, id_compleanno integer, " +
                    "data_compleanno text not null, notifica_attiva " +
                    "integer, intervalli integer)");

        }
        catch(SQLException e){
            Log.d("exception:", "DatabaseHandler Oncreate SQLException" + e.getMessage());
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler Oncreate2 Exception" + e.getStackTrace());
        }
    }

    //******************************************************************************************************/
    //************************************    QUERY TABELLA PURCHASE   *************************************/
    //******************************************************************************************************/

    public ArrayList<Purchase> listPurchases() {

        // Reads every ACQUISTI row into Purchase objects. The query has no ORDER BY, so the list
        // order is not fixed by the SQL.
        ArrayList<Purchase> purchases = new ArrayList<>();

        // If this is the first connection since install or a version change, opening it runs
        // onCreate or onUpgrade before the query.
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(("SELECT * FROM ACQUISTI"), null);

            // moveToFirst returns false when there are no rows, which skips the do-while and
            // returns the empty list. The do-while form then visits the first row before
            // moveToNext advances.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Purchase purchase = new Purchase();

                    // Columns are looked up by name, so version_pro's position in the table does
                    // not matter. A missing name gives index -1 and getInt throws, which the catch
                    // blocks turn into a shorter list.
                    purchase.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    purchase.setProVersion(cursor.getInt(cursor.getColumnIndex("version_pro")));

                    purchases.add(purchase);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getPurchase Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getPurchase Exception" + e.getStackTrace());
        }
        finally {
            // The finally block closes the connection whether or not the query threw, so no
            // connection is held between calls. The next method reopens one through the helper.
            db.close();
        }
        // After an exception, the list holds the rows mapped before the failure.
        return purchases;
    }


    /**
     * Appends one row with version_pro 0. On an empty, never-used ACQUISTI table, AUTOINCREMENT
     * gives it id 1, which is the row setPurchaseVersion targets. Calling this again adds a second
     * row that the update does not touch.
     */
    public String insertDefaultPurchase() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("version_pro", 0);
            // The row id returned by insert is discarded. insert reports constraint failures
            // through that return value instead of throwing, so such failures do not reach the
            // catch blocks and the success text is still returned.
            db.insert("ACQUISTI",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_Purchase Exception" + e.getStackTrace());
            // The error path returns the exception message, which lets callers tell a failure
            // apart from the fixed success text.
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_Purchase Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        // Every write method in this class that returns a String uses this same fixed success
        // text.
        return "Record insert succussfully...";
    }


    /**
     * Sets version_pro on the row with id 1 only.
     */
    public String setPurchaseVersion(int version) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("version_pro", version);
            // update returns the number of changed rows, and that count is not used. If no row has
            // id 1, nothing is written and the success text still comes back.
            db.update("ACQUISTI", values, "id=1",null);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Purchase dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Purchase dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }



    //******************************************************************************************************/
    //**************************************    QUERY FILTER   ********************************************/
    //******************************************************************************************************/


    public ArrayList<Filter2> listFilters() {

        // Maps each FILTER row to a Filter2 holding the row id, the category id and the option
        // value.
        ArrayList<Filter2> filterArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(("SELECT * FROM FILTER"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Filter2 filter = new Filter2();

                    // id_tipologia goes to setCategoryId and option_1 to setOption. These are the
                    // two values that setFilterCategory and setFilterOption change.
                    filter.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    filter.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    filter.setOption(cursor.getInt(cursor.getColumnIndex("option_1")));

                    filterArrayList.add(filter);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getFilter Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getFilter Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return filterArrayList;
    }

    /**
     * Seeds the filter row with id_tipologia -1 and option_1 1. The category-filtered deadline
     * queries in this class treat -1 as no category restriction, and option 1 equals the default
     * used when the version 5 block added option_1.
     */
    public String insertDefaultFilter() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            // -1 is the value that listDeadlinesOnDay, listDeadlinesBetween,
            // listDeadlinesByPriority and listYearDeadlines read as "any category".
            values.put("id_tipologia",-1);
            values.put("option_1",1);
            db.insert("FILTER",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_CONTATTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_CONTATTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Writes the chosen category id into the filter row with id 1. Passing -1 restores the
     * no-category value that insertDefaultFilter wrote.
     */
    public String setFilterCategory(int id_tipologia) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("id_tipologia", id_tipologia);
            db.update("FILTER", values, "id=1",null);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Filter dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Filter dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Writes option_1 on the row with id 1 and leaves id_tipologia unchanged.
     */
    public String setFilterOption(int option_1) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("option_1", option_1);
            db.update("FILTER", values, "id=1",null);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Filter_show dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Filter_show dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }



    //******************************************************************************************************/
    //**************************************    QUERY SCADENZA  *******************************************/
    //******************************************************************************************************/

    public ArrayList<EventRecord> searchDeadlines(String query_key) {

        // Finds deadlines whose sotto_tipologia, note_scadenza or luogo contains query_key, with
        // the earliest data_scadenza first. The tipologia name column is not searched.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // sqlEscapeString wraps the whole pattern in single quotes and doubles any quote
            // inside it, so "o'k" becomes '%o''k%' and stays one literal. A % or _ inside
            // query_key still acts as a LIKE wildcard. SQLite's LIKE ignores ASCII case, so "TAX"
            // matches "tax".
            String pattern = DatabaseUtils.sqlEscapeString("%" + query_key + "%");
            // The same escaped pattern is reused in all three conditions. ASC puts the smallest
            // due value first.
            Cursor cursor = db.rawQuery(("SELECT * FROM SCADENZA WHERE sotto_tipologia LIKE " + pattern + " OR note_scadenza LIKE " + pattern + " OR luogo LIKE " + pattern + " ORDER BY data_scadenza ASC"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventRecord scadenza = new EventRecord();

                    // Each SCADENZA column is copied into the EventRecord by name, using the same
                    // mapping as the other deadline readers below. A column added to SCADENZA
                    // needs a line in each of them to reach the model.
                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }

    public ArrayList<EventRecord> searchSpecialDeadlines(String query_key) {

        // Same search as searchDeadlines, limited to rows with speciali=1.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String pattern = DatabaseUtils.sqlEscapeString("%" + query_key + "%");

            // The speciali filter sits in a subquery because AND binds tighter than OR. Written
            // flat as "speciali=1 AND a OR b OR c", rows matching only b or c would bypass the
            // speciali test.
            Cursor cursor = db.rawQuery((
                    "SELECT * FROM (SELECT * FROM SCADENZA WHERE speciali=1) WHERE sotto_tipologia " +
                            "LIKE " + pattern + " " +
                            "OR note_scadenza LIKE " + pattern + " " +
                            "OR luogo LIKE " + pattern + " " +
                            "ORDER BY data_scadenza ASC"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }
    public ArrayList<EventRecord> listDeadlinesBySubcategory(String subcategoryName, int categoryID) {

        // Returns open deadlines (evasa=0) of one category whose subcategory equals
        // subcategoryName, ignoring ASCII case. The result order is unspecified.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // COLLATE NOCASE is attached to the escaped literal, so only the sotto_tipologia
            // comparison ignores case. For example, "Rent" matches a stored "rent" with categoryID
            // 3, but not if that row has evasa=1. String.valueOf turns a null name into the text
            // "null", which is then matched literally.
            Cursor cursor = db.rawQuery(("SELECT * FROM SCADENZA WHERE sotto_tipologia=" + DatabaseUtils.sqlEscapeString(String.valueOf(subcategoryName)) + " COLLATE NOCASE AND id_tipologia="+categoryID+" AND evasa=0"), null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }

    public ArrayList<EventRecord> listDeadlinesByCategory(int categoryID) {

        // Returns every deadline of one category, open or completed, in unspecified order.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // Unlike the methods below, -1 gets no special handling here; it is matched literally
            // against id_tipologia.
            Cursor cursor = db.rawQuery(("SELECT * FROM SCADENZA WHERE id_tipologia="+categoryID), null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecordCountTipologia Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecordCountTipologia Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }

    public ArrayList<EventRecord> listDeadlinesByMode(String mode, long[] timestamp_data_scadenza,int id) {

        // The mode string selects one of several fixed queries, and each result row is mapped the
        // same way. A null mode throws on the first equals call inside the try and yields an empty
        // list.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // timestamp_data_scadenza is read only by the date modes: index 0 for "fragment_oggi",
            // "domani", "fragment_scaduti" and "orario_scadenze", and indexes 0 and 1 for
            // "prossimamente". Other modes never touch the array, so it may be null there. id is
            // read only in mode "with index".
            String query="";
            // The date modes turn milliseconds into whole seconds by integer division before
            // datetime(), so equality means the same second. For example, 86400000 and 86400999
            // both become second 86400 and match, while 86401000 does not. "fragment_oggi" and
            // "domani" build the same query and differ only in the timestamp the caller passes.
            // "prossimamente" keeps open rows with BETWEEN, inclusive at both ends, and
            // "fragment_scaduti" keeps open rows strictly before index 0.
            if(mode.equals("fragment_oggi"))
                query= "SELECT * FROM SCADENZA WHERE datetime(data_scadenza/1000, 'unixepoch')= " +
                        "datetime("+ timestamp_data_scadenza[0]+"/1000, 'unixepoch')";
            else if(mode.equals("domani"))
                query= "SELECT * FROM SCADENZA WHERE datetime(data_scadenza/1000, 'unixepoch')= " +
                        "datetime("+ timestamp_data_scadenza[0]+"/1000, 'unixepoch')";
            else if(mode.equals("prossimamente"))
                query="SELECT * FROM SCADENZA WHERE datetime(data_scadenza/1000, 'unixepoch') BETWEEN " +
                        "datetime("+ timestamp_data_scadenza[0]+"/1000, 'unixepoch') AND " +
                        "datetime("+ timestamp_data_scadenza[1]+"/1000, 'unixepoch') " +
                        "AND evasa=0 " +
                        "ORDER BY data_scadenza ASC";
            else if(mode.equals(("ultimo_id")))
                query= "SELECT * FROM SCADENZA ORDER BY id DESC LIMIT 1";
            else if(mode.equals("with index"))
                query="SELECT * FROM SCADENZA WHERE id="+id;
            else if(mode.equals("fragment_scaduti"))
                query="SELECT * FROM SCADENZA WHERE datetime(data_scadenza/1000, 'unixepoch') < " +
                        "datetime("+ timestamp_data_scadenza[0]+"/1000, 'unixepoch') AND " +
                        "(evasa=0) " +
                        "ORDER BY data_scadenza ASC";
            else if (mode.equals(("orario_scadenze")))
                query= "SELECT * FROM SCADENZA WHERE datetime(data_scadenza/1000, 'unixepoch')= " +
                        "datetime("+ timestamp_data_scadenza[0]+"/1000, 'unixepoch') " +
                        "AND tipo_scadenza <> 2";
            else if(mode.equals("all_row_scadenze"))
                query= "SELECT * FROM SCADENZA a " +
                        "INNER JOIN NOTIFICA_EVENTO b " +
                        "ON a.id=b.id_evento " +
                        "WHERE a.tipo_scadenza <> 2 " +
                        "AND a.evasa=0 " +
                        "AND b.active=1" ;
            else if(mode.equals("max_size"))
                query= "SELECT * FROM SCADENZA";
            else if(mode.equals("print"))
                query= "SELECT * FROM SCADENZA ORDER BY data_scadenza ASC";
            else if(mode.equals("speciali"))
                query= "SELECT * FROM SCADENZA WHERE speciali=1 ORDER BY id ASC";

            // "ultimo_id" returns the row with the highest id, and "speciali" returns rows with
            // speciali=1 by id. "print" returns every row by due value, and "max_size" every row
            // unordered. "orario_scadenze" is the same-second test plus tipo_scadenza <> 2.
            // "all_row_scadenze" is an inner join, so a deadline appears once per matching
            // NOTIFICA_EVENTO row with active=1, and not at all if it has none. Its cursor rows
            // also carry the NOTIFICA_EVENTO columns, some with the same names, such as id.
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }

    public ArrayList<EventRecord> listCategoryDeadlines(String mode, String category, long[] timestamp_data_scadenza, int id_tipologia) {

        // Applies the same date modes as listDeadlinesByMode but restricted to one id_tipologia,
        // plus mode "all" for every open deadline of that category. Index 1 of the array is read
        // only by "prossimamente"; a null mode yields an empty list.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query="";
            // In this method, "fragment_oggi" and "domani" do not filter on evasa, so completed
            // deadlines due in that second are included. "prossimamente", "fragment_scaduti" and
            // "all" keep only rows with evasa=0.
            if(mode.equals("fragment_oggi"))
                query= "SELECT * FROM SCADENZA " +
                        "WHERE datetime(data_scadenza/1000, 'unixepoch')=" +
                        " datetime("+ timestamp_data_scadenza[0]+"/1000, 'unixepoch') " +
                        "AND id_tipologia="+id_tipologia;
            else if(mode.equals("domani"))
                query= "SELECT * FROM SCADENZA" +
                        " WHERE datetime(data_scadenza/1000, 'unixepoch')=" +
                        " datetime("+ timestamp_data_scadenza[0]+"/1000, 'unixepoch') " +
                        "AND id_tipologia="+id_tipologia;
            else if(mode.equals("prossimamente"))
                query="SELECT * FROM SCADENZA" +
                        " WHERE datetime(data_scadenza/1000, 'unixepoch') BETWEEN" +
                        " datetime("+ timestamp_data_scadenza[0]+"/1000, 'unixepoch') AND" +
                        " datetime("+ timestamp_data_scadenza[1]+"/1000, 'unixepoch') " +
                        "AND evasa=0 " +
                        "AND id_tipologia="+id_tipologia+" " +
                        "ORDER BY data_scadenza ASC";
            else if(mode.equals("fragment_scaduti"))
                query="SELECT * FROM SCADENZA" +
                        " WHERE datetime(data_scadenza/1000, 'unixepoch') <" +
                        " datetime("+ timestamp_data_scadenza[0]+"/1000, 'unixepoch') AND" +
                        " (evasa=0) " +
                        "AND id_tipologia="+id_tipologia+" " +
                        "ORDER BY data_scadenza ASC";
            else if(mode.equals("all"))
                query= "SELECT * FROM SCADENZA WHERE evasa=0 AND id_tipologia="+id_tipologia;

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecordFiltro Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecordFiltro Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }

    public ArrayList<EventRecord> listDeadlinesOnDay(long timestamp_data_scadenza, int id_tipologia) {

        // Returns deadlines whose due value falls in the same whole second as
        // timestamp_data_scadenza. An id_tipologia of -1 drops the category condition; any other
        // value requires an exact match.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query="";
            // Example: (5000, -1) selects every row due in second 5, whatever its category, while
            // (5000, 4) keeps only those rows with id_tipologia 4.
            if(id_tipologia !=-1 )
                query= "SELECT * FROM SCADENZA" +
                        " WHERE datetime(data_scadenza/1000, 'unixepoch')=" +
                        " datetime("+ timestamp_data_scadenza+"/1000, 'unixepoch') " +
                        "AND id_tipologia="+id_tipologia;
            else
                query= "SELECT * FROM SCADENZA" +
                        " WHERE datetime(data_scadenza/1000, 'unixepoch')=" +
                        " datetime("+ timestamp_data_scadenza+"/1000, 'unixepoch')";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getImpegniSelezionatiCalendar Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getImpegniSelezionatiCalendar Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }

    public ArrayList<EventRecord> listDeadlinesBetween(long timestamp_da_data, long timestamp_a_data, int id_tipologia) {

        // Compares the raw data_scadenza values with the two bounds, without the /1000 used by the
        // datetime() queries, so both bounds must use the stored unit. An id_tipologia of -1 again
        // means any category. Rows come back earliest first.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query;
            // BETWEEN is inclusive, so bounds 1000 and 2000 return rows stored as 1000, 1500 and
            // 2000. If the first bound is larger than the second, nothing matches and the list is
            // empty.
            if(id_tipologia !=-1)
                query=("SELECT * FROM SCADENZA WHERE data_scadenza BETWEEN "+timestamp_da_data+" AND "+timestamp_a_data+" AND id_tipologia="+id_tipologia+" ORDER BY data_scadenza ASC");
            else
                query="SELECT * FROM SCADENZA WHERE data_scadenza BETWEEN "+timestamp_da_data+" AND "+timestamp_a_data+" ORDER BY data_scadenza ASC";
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);

                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getImpegniMensiliEventCalendar Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getImpegniMensiliEventCalendar Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }

    public ArrayList<EventRecord> listDeadlinesByPriority(int index_priority, int mode_search_priority) {

        // Returns deadlines with the given priorita, earliest due first. mode_search_priority is
        // used as a category id, with -1 meaning every category.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor;
            // The priority is placed inside quotes, but priorita has INTEGER affinity. SQLite
            // therefore converts the text '2' to the integer 2 before comparing, and
            // integer-stored priorities still match.
            if(mode_search_priority!=-1)
                cursor=db.rawQuery(("SELECT * FROM SCADENZA WHERE priorita='" +
                        index_priority+"' AND id_tipologia="+mode_search_priority+" ORDER BY data_scadenza ASC"), null);
            else
                cursor=db.rawQuery("SELECT * FROM SCADENZA WHERE priorita='" +
                        index_priority+"' ORDER BY data_scadenza ASC", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);

                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getImpegniAnnuali Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getImpegniAnnuali Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }

    public ArrayList<EventRecord> listCompletedDeadlines(String mode, int mode_search_done) {

        // Returns completed deadlines (evasa=1), latest due value first. Mode "tipologia"
        // restricts them to the category id in mode_search_done, and mode "all" returns every
        // completed row.
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query="";
            // A null mode throws inside the try and produces an empty list.
            if(mode.equals("tipologia"))
                query=("SELECT * FROM SCADENZA WHERE evasa=1 AND id_tipologia=" + mode_search_done +" ORDER BY data_scadenza DESC");
            else if(mode.equals("all"))
                query=("SELECT * FROM SCADENZA WHERE evasa=1 ORDER BY data_scadenza DESC");
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecordFiltroCompletati Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getScadenzaRecordFiltroCompletati Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }



    /**
     * Writes every SCADENZA column except id from the EventRecord; AUTOINCREMENT assigns the id.
     * The new id is not returned here, but listDeadlinesByMode with "ultimo_id" reads back the row
     * with the highest id.
     */
    public String insertDeadline(EventRecord scadenza) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            // tipologia, sotto_tipologia, note_scadenza and luogo are NOT NULL in the schema. A
            // null in any of them makes SQLite reject the row, and insert reports that only
            // through its discarded return value.
            ContentValues values = new ContentValues();
            values.put("id_utente", scadenza.getUserId());
            values.put("tipologia", scadenza.getCategory());
            values.put("sotto_tipologia", scadenza.getSubcategory());
            values.put("note_scadenza", scadenza.getNotes());
            values.put("importo", scadenza.getAmount());
            values.put("date", scadenza.getDate());
            values.put("data_scadenza", scadenza.getDueDate());
            values.put("tipo_scadenza", scadenza.getDueType());
            values.put("frequenza", scadenza.getFrequency());
            values.put("evasa", scadenza.getDone());
            values.put("data_evasione", scadenza.getDoneDate());
            values.put("luogo",scadenza.getPlace());
            values.put("id_tipologia", scadenza.getCategoryId());
            values.put("speciali", scadenza.getSpecial());
            values.put("priorita", scadenza.getPriority());
            values.put("count_notifiche", scadenza.getNotificationCount());
            db.insert("SCADENZA",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Overwrites every data column of the row whose id equals scadenza.getId(), so unset fields on
     * the object replace the stored values. An id with no matching row changes nothing and still
     * returns the success text.
     */
    public String updateDeadline(EventRecord scadenza) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("id_utente", scadenza.getUserId());
            values.put("tipologia", scadenza.getCategory());
            values.put("sotto_tipologia", scadenza.getSubcategory());
            values.put("note_scadenza", scadenza.getNotes());
            values.put("importo", scadenza.getAmount());
            values.put("date", scadenza.getDate());
            values.put("data_scadenza", scadenza.getDueDate());
            values.put("tipo_scadenza", scadenza.getDueType());
            values.put("frequenza", scadenza.getFrequency());
            values.put("evasa", scadenza.getDone());
            values.put("data_evasione", scadenza.getDoneDate());
            values.put("luogo",scadenza.getPlace());
            values.put("id_tipologia", scadenza.getCategoryId());
            values.put("speciali", scadenza.getSpecial());
            values.put("priorita", scadenza.getPriority());
            values.put("count_notifiche", scadenza.getNotificationCount());
            db.update("SCADENZA",values,"id="+scadenza.getId(),null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Scadenza_TOTALE Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Scadenza_TOTALE Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }


    /**
     * Changes only evasa, data_scadenza and data_evasione, so marking a deadline done can also
     * move its due value in the same statement. frequenza and the remaining columns keep their
     * stored values.
     */
    public String updateDeadlineStatus(int evasa, int id, long data_scadenza, long timestamp_data_evasione) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("evasa", evasa);
            values.put("data_scadenza", data_scadenza);
            values.put("data_evasione", timestamp_data_evasione);
            db.update("SCADENZA", values, "id="+id,null);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Scadenza Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Scadenza Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Writes the same three columns as updateDeadlineStatus plus frequenza, all in one update on
     * the row with this id.
     */
    public String updateDeadlineStatusWithFrequency(int evasa, int id, long data_scadenza, long timestamp_data_evasione, int frequenza) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("evasa", evasa);
            values.put("data_scadenza", data_scadenza);
            values.put("data_evasione", timestamp_data_evasione);
            values.put("frequenza", frequenza);
            db.update("SCADENZA", values, "id="+id,null);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Scadenza Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Scadenza Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Deletes only the SCADENZA row. CONTATTO, NOTIFICA and NOTIFICA_EVENTO rows that point at
     * this id remain until the caller removes them with deleteContact, deleteNotification or
     * deleteEventNotification.
     */
    public void deleteDeadline(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM SCADENZA WHERE id="+id);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
    }

    /**
     * Returns deadlines whose data_scadenza, read as Unix seconds, falls in the given UTC year,
     * earliest first. A categoryID of -1 means any category.
     */
    public ArrayList<EventRecord> listYearDeadlines(int year, int categoryID) {
        ArrayList<EventRecord> eventRecordArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor;

            // strftime('%Y') produces a four-digit year string, and year is placed inside quotes.
            // The comparison is therefore text against text, so year must be the full four-digit
            // number.
            if(categoryID != -1)
                cursor=db.rawQuery(("SELECT * FROM SCADENZA WHERE strftime('%Y',datetime(data_scadenza, 'unixepoch')) = '" +
                        year+"' AND id_tipologia="+categoryID+" ORDER BY data_scadenza ASC"), null);
            else
                cursor=db.rawQuery("SELECT * FROM SCADENZA WHERE strftime('%Y',datetime(data_scadenza, 'unixepoch')) = '" +
                        year+"' ORDER BY data_scadenza ASC", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventRecord scadenza = new EventRecord();

                    scadenza.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenza.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    scadenza.setCategory(cursor.getString(cursor.getColumnIndex("tipologia")));
                    scadenza.setSubcategory(cursor.getString(cursor.getColumnIndex("sotto_tipologia")));
                    scadenza.setNotes(cursor.getString(cursor.getColumnIndex("note_scadenza")));
                    scadenza.setAmount(cursor.getInt(cursor.getColumnIndex("importo")));
                    scadenza.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    scadenza.setDueDate(cursor.getInt(cursor.getColumnIndex("data_scadenza")));
                    scadenza.setDueType(cursor.getInt(cursor.getColumnIndex("tipo_scadenza")));
                    scadenza.setFrequency(cursor.getInt(cursor.getColumnIndex("frequenza")));
                    scadenza.setDone(cursor.getInt(cursor.getColumnIndex("evasa")));
                    scadenza.setDoneDate(cursor.getInt(cursor.getColumnIndex("data_evasione")));
                    scadenza.setPlace(cursor.getString(cursor.getColumnIndex("luogo")));
                    scadenza.setCategoryId(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    scadenza.setSpecial(cursor.getInt(cursor.getColumnIndex("speciali")));
                    scadenza.setPriority(cursor.getInt(cursor.getColumnIndex("priorita")));
                    scadenza.setNotificationCount(cursor.getInt(cursor.getColumnIndex("count_notifiche")));

                    eventRecordArrayList.add(scadenza);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getImpegniAnnuali Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getImpegniAnnuali Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventRecordArrayList;
    }

    /**
     * Sets speciali for one deadline. Mode 1 adds it to the set read by searchSpecialDeadlines and
     * the "speciali" mode; any other value removes it from that set.
     */
    public String setDeadlineSpecial(int index, int mode) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("speciali", mode);
            db.update("SCADENZA", values, "id=" + index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Scadenza_speciali Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Scadenza_speciali Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Rewrites only the tipologia text of one deadline and leaves id_tipologia unchanged. Renaming
     * a category in TIPOLOGIA does not update this copy on its own.
     */
    public String setDeadlineCategoryName(int index, String name_category) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("tipologia", name_category);
            db.update("SCADENZA", values, "id=" + index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_AttivazioneDisattivazione_priorita Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_AttivazioneDisattivazione_priorita Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Stores count as the new count_notifiche. The caller computes any increment before calling.
     */
    public String setDeadlineNotificationCount(int index, int count) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("count_notifiche", count);
            db.update("SCADENZA", values, "id=" + index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Count_Notifiche_Priorita Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Count_Notifiche_Priorita Record Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Writes NOTIFICA, not SCADENZA: it sets notifica_on_off on every NOTIFICA row whose
     * id_scadenza equals index.
     */
    public String setDeadlineNotifyFlag(int index, int notifica_on_off) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("notifica_on_off", notifica_on_off);
            db.update("NOTIFICA", values, "id_scadenza=" + index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Scadenza_notifica_effettuato Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Scadenza_notifica_effettuato Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    //******************************************************************************************************/
    //****************************************    QUERY APPUNTO_NOTIFICA   *********************************/
    //******************************************************************************************************/


    public ArrayList<AppuntoReminder> listAppuntoNotifications(int index_note, String mode) {

        // Mode "index" returns the reminder rows of note index_note, and mode "all" returns every
        // row. A null mode throws in equals and yields an empty list.
        ArrayList<AppuntoReminder> appuntoReminderArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query="";
            // The note id is an int concatenated into the SQL, and the rows are selected by
            // id_appunto, not by the reminder's own id.
            if(mode.equals("index"))
                query = ("SELECT * FROM APPUNTO_NOTIFICA WHERE id_appunto = "+index_note);
            else if(mode.equals("all"))
                query = ("SELECT * FROM APPUNTO_NOTIFICA");

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppuntoReminder appuntoReminder = new AppuntoReminder();

                    appuntoReminder.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    appuntoReminder.setNoteId(cursor.getInt(cursor.getColumnIndex("id_appunto")));
                    appuntoReminder.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                    appuntoReminder.setRepetition(cursor.getInt(cursor.getColumnIndex("ripetizione")));
                    appuntoReminder.setReminderBefore(cursor.getInt(cursor.getColumnIndex("reminder_before")));
                    appuntoReminder.setNotified(cursor.getInt(cursor.getColumnIndex("notificato")));
                    appuntoReminder.setDone(cursor.getInt(cursor.getColumnIndex("evaso")));

                    appuntoReminderArrayList.add(appuntoReminder);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getAPPUNTO_NOTIFICA Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getAPPUNTO_NOTIFICA Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return appuntoReminderArrayList;
    }

    /**
     * Sets notificato on every APPUNTO_NOTIFICA row of the note, not on a single reminder row.
     */
    public String setAppuntoNotified(int id_note,int notificato) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("notificato", notificato);
            db.update("APPUNTO_NOTIFICA",values,"id_appunto="+id_note,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_APPUNTO_NOTIFICA_NOTIFICATO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_APPUNTO_NOTIFICA_NOTIFICATO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Inserts one reminder row. timestamp is NOT NULL text, so a null timestamp makes SQLite
     * reject the row.
     */
    public String insertAppuntoNotification(AppuntoReminder appuntoReminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("id_appunto", appuntoReminder.getNoteId());
            values.put("timestamp",appuntoReminder.getTimestamp());
            values.put("ripetizione",appuntoReminder.getRepetition());
            values.put("reminder_before",appuntoReminder.getReminderBefore());
            values.put("notificato",appuntoReminder.getNotified());
            values.put("evaso",appuntoReminder.getDone());
            db.insert("APPUNTO_NOTIFICA",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_APPUNTO_NOTIFICA Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_APPUNTO_NOTIFICA Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Rewrites every reminder row of note id_appunto with the object's values, including
     * id_appunto itself. If getNoteId differs from the id_appunto argument, those rows move to the
     * other note.
     */
    public String updateAppuntoNotification(AppuntoReminder appuntoReminder,int id_appunto) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("id_appunto", appuntoReminder.getNoteId());
            values.put("timestamp",appuntoReminder.getTimestamp());
            values.put("ripetizione",appuntoReminder.getRepetition());
            values.put("reminder_before",appuntoReminder.getReminderBefore());
            values.put("notificato",appuntoReminder.getNotified());
            values.put("evaso",appuntoReminder.getDone());
            db.update("APPUNTO_NOTIFICA", values, "id_appunto="+id_appunto,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_APPUNTO_NOTIFICA Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_APPUNTO_NOTIFICA Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Removes all reminder rows of the given note, matching on id_appunto rather than the
     * reminder's own id.
     */
    public void deleteAppuntoNotifications(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM APPUNTO_NOTIFICA WHERE id_appunto="+id);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler delete_APPUNTO_NOTIFICA Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler delete_APPUNTO_NOTIFICA Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
    }

    //******************************************************************************************************/
    //****************************************    QUERY COMPLEANNO   *************************************/
    //******************************************************************************************************/


    public ArrayList<Birthday> listBirthdays(int index_birthday,int id_index) {

        // index_birthday selects the query: 0 returns all birthdays by giorni_rimanenti ascending,
        // 1 the row with id id_index, 2 all rows unordered, and 3 the row with the highest id.
        ArrayList<Birthday> birthdayArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query="";
            // In mode 1 the id is quoted, but id is the INTEGER PRIMARY KEY. SQLite therefore
            // converts '7' to 7, and the lookup works as a numeric match.
            if(index_birthday ==0)
                query= "SELECT * FROM COMPLEANNO ORDER BY giorni_rimanenti ASC";
            else if(index_birthday ==1)
                query = "SELECT * FROM COMPLEANNO WHERE id='" +id_index+"'";
            else if(index_birthday ==2)
                query= "SELECT * FROM COMPLEANNO";
            else if(index_birthday ==3)
                query= "SELECT * FROM COMPLEANNO ORDER BY id DESC LIMIT 1";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Birthday birthday = new Birthday();

                    birthday.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    birthday.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    birthday.setName(cursor.getString(cursor.getColumnIndex("nome")));
                    birthday.setNotes(cursor.getString(cursor.getColumnIndex("annotazioni")));
                    birthday.setBirthDate(cursor.getString(cursor.getColumnIndex("data_di_nascita")));
                    birthday.setColor(cursor.getString(cursor.getColumnIndex("color")));
                    // avatar is nullable, and getBlob returns null for a NULL field, so setAvatar
                    // can receive null.
                    birthday.setAvatar(cursor.getBlob(cursor.getColumnIndex("avatar")));
                    birthday.setType(cursor.getInt(cursor.getColumnIndex("tipo")));
                    birthday.setDaysRemaining(cursor.getInt(cursor.getColumnIndex("giorni_rimanenti")));

                    birthdayArrayList.add(birthday);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getCOMPLEANNO Exception" + e.getStackTrace());
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler getCOMPLEANNO Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return birthdayArrayList;
    }


    /**
     * Deletes the birthday row only. Its COMPLEANNO_NOTIFICA rows remain until
     * deleteBirthdayNotifications is called with the same id.
     */
    public void deleteBirthday(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM COMPLEANNO WHERE id="+index);
            db.close();

        } catch (SQLiteException e) {
            Log.d("exception:", "DatabaseHandler delete_COMPLEANNO Exception" + e.getStackTrace());
        } catch (Exception e) {
            Log.d("exception:", "DatabaseHandler delete_COMPLEANNO Exception" + e.getStackTrace());
        } finally {
            db.close();
        }
    }

    /**
     * Stores a day count computed elsewhere; nothing in this class derives it from
     * data_di_nascita. Mode 0 of listBirthdays sorts on this value.
     */
    public String setBirthdayDaysRemaining(int index,int giorni_rimanenti) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("giorni_rimanenti", giorni_rimanenti);
            db.update("COMPLEANNO", values, "id=" + index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_COMPLEANNO_giorni_rimanenti Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_COMPLEANNO_giorni_rimanenti Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Inserts a birthday, with AUTOINCREMENT assigning the id. Mode 3 of listBirthdays reads back
     * the newest row, which is how the new id can be found.
     */
    public String insertBirthday(Birthday birthday) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("id_utente", birthday.getUserId());
            values.put("nome", birthday.getName());
            values.put("annotazioni",birthday.getNotes());
            values.put("data_di_nascita", birthday.getBirthDate());
            values.put("color", birthday.getColor());
            values.put("avatar",birthday.getAvatar());
            values.put("tipo", birthday.getType());
            values.put("giorni_rimanenti", birthday.getDaysRemaining());
            db.insert("COMPLEANNO",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_COMPLEANNO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_COMPLEANNO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Overwrites all eight data columns of the row with id index, avatar included, using the
     * object's values.
     */
    public String updateBirthday(Birthday birthday, int index) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();

            values.put("id_utente", birthday.getUserId());
            values.put("nome", birthday.getName());
            values.put("annotazioni",birthday.getNotes());
            values.put("data_di_nascita", birthday.getBirthDate());
            values.put("color", birthday.getColor());
            values.put("avatar",birthday.getAvatar());
            values.put("tipo", birthday.getType());
            values.put("giorni_rimanenti", birthday.getDaysRemaining());
            db.update("COMPLEANNO", values, "id="+index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_COMPLEANNO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_COMPLEANNO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    //******************************************************************************************************/
    //****************************************    QUERY COMPLEANNO_NOTIFICA   *****************************************/
    //******************************************************************************************************/


    public ArrayList<BirthdayNotification> listBirthdayNotifications(int index_birthday_notification,int id_index) {

        // Mode 0 returns every row. Mode 1 returns the rows whose id_compleanno equals id_index;
        // the quoted id is converted by the column's INTEGER affinity.
        ArrayList<BirthdayNotification> birthdayNotificationArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query="";
            if(index_birthday_notification ==0)
                query= "SELECT * FROM COMPLEANNO_NOTIFICA";
            else if(index_birthday_notification ==1)
                query = "SELECT * FROM COMPLEANNO_NOTIFICA WHERE id_compleanno='" +id_index+"'";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BirthdayNotification birthdayNotification = new BirthdayNotification();

                    birthdayNotification.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    birthdayNotification.setBirthdayId(cursor.getInt(cursor.getColumnIndex("id_compleanno")));
                    birthdayNotification.setBirthdayDate(cursor.getString(cursor.getColumnIndex("data_compleanno")));
                    birthdayNotification.setActive(cursor.getInt(cursor.getColumnIndex("notifica_attiva")));
                    birthdayNotification.setIntervals(cursor.getInt(cursor.getColumnIndex("intervalli")));

                    birthdayNotificationArrayList.add(birthdayNotification);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getNOTIFICA_COMPLEANNO Exception" + e.getStackTrace());
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler getNOTIFICA_COMPLEANNO Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return birthdayNotificationArrayList;
    }

    /**
     * Removes every notification row of one birthday, matched by id_compleanno.
     */
    public void deleteBirthdayNotifications(int index_birthday) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM COMPLEANNO_NOTIFICA WHERE id_compleanno="+index_birthday);
            db.close();

        } catch (SQLiteException e) {
            Log.d("exception:", "DatabaseHandler delete_NOTIFICA_COMPLEANNO Exception" + e.getStackTrace());
        } catch (Exception e) {
            Log.d("exception:", "DatabaseHandler delete_NOTIFICA_COMPLEANNO Exception" + e.getStackTrace());
        } finally {
            db.close();
        }
    }

    /**
     * data_compleanno is NOT NULL, so getBirthdayDate must return a non-null string for the row to
     * be stored.
     */
    public String insertBirthdayNotification(BirthdayNotification birthdayNotification) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("id_compleanno", birthdayNotification.getBirthdayId());
            values.put("data_compleanno", birthdayNotification.getBirthdayDate());
            values.put("notifica_attiva",birthdayNotification.getActive());
            values.put("intervalli", birthdayNotification.getIntervals());
            db.insert("COMPLEANNO_NOTIFICA",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_NOTIFICA_COMPLEANNO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_NOTIFICA_COMPLEANNO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Matches on id_compleanno, so every notification row of birthday index_bithday receives the
     * object's values, including its birthday id.
     */
    public String updateBirthdayNotification(BirthdayNotification birthdayNotification, int index_bithday) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();

            values.put("id_compleanno", birthdayNotification.getBirthdayId());
            values.put("data_compleanno", birthdayNotification.getBirthdayDate());
            values.put("notifica_attiva",birthdayNotification.getActive());
            values.put("intervalli", birthdayNotification.getIntervals());
            db.update("COMPLEANNO_NOTIFICA", values, "id_compleanno="+index_bithday,null);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_NOTIFICA_COMPLEANNO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_NOTIFICA_COMPLEANNO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    //******************************************************************************************************/
    //****************************************    QUERY NOTIFICA   ***************************************/
    //******************************************************************************************************/

    public ArrayList<EventDetail> listNotificationsByDeadline(int index_scadenza) {

        // Returns the NOTIFICA rows of one deadline in unspecified order.
        ArrayList<EventDetail> scadenzaNotificaArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(("SELECT * FROM NOTIFICA WHERE id_scadenza = "+index_scadenza), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventDetail scadenzaNotifica = new EventDetail();

                    scadenzaNotifica.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    scadenzaNotifica.setDeadlineId(cursor.getInt(cursor.getColumnIndex("id_scadenza")));
                    scadenzaNotifica.setNotifyOn(cursor.getInt(cursor.getColumnIndex("notifica_on_off")));
                    scadenzaNotifica.setMemo(cursor.getString(cursor.getColumnIndex("memo_notifica")));
                    scadenzaNotifica.setTime(cursor.getString(cursor.getColumnIndex("ora_notifica")));
                    scadenzaNotifica.setMemoIndex(cursor.getInt(cursor.getColumnIndex("index_memo")));

                    scadenzaNotificaArrayList.add(scadenzaNotifica);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getScadenzaNotifica Exception" + e.getStackTrace());
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler getScadenzaNotifica Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return scadenzaNotificaArrayList;
    }

    /**
     * memo_notifica and ora_notifica are NOT NULL text, so getMemo and getTime must be non-null
     * for the row to be stored.
     */
    public String insertDeadlineNotification(EventDetail eventDetail) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("id_scadenza", eventDetail.getDeadlineId());
            values.put("notifica_on_off",eventDetail.getNotifyOn());
            values.put("memo_notifica",eventDetail.getMemo());
            values.put("ora_notifica",eventDetail.getTime());
            values.put("index_memo",eventDetail.getMemoIndex());
            db.insert("NOTIFICA",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Selects rows by the object's deadline id, not by its own id, so every NOTIFICA row of that
     * deadline receives the same four values. id_scadenza itself is not rewritten.
     */
    public String updateDeadlineNotification(EventDetail eventDetail) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("notifica_on_off",eventDetail.getNotifyOn());
            values.put("memo_notifica",eventDetail.getMemo());
            values.put("ora_notifica",eventDetail.getTime());
            values.put("index_memo",eventDetail.getMemoIndex());
            db.update("NOTIFICA", values, "id_scadenza=" + eventDetail.getDeadlineId(),null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Scadenza_notifica_effettuato Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Scadenza_notifica_effettuato Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Changes ora_notifica on every NOTIFICA row of deadline index.
     */
    public String setNotificationTime(int index, String ora_notifica) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("ora_notifica", ora_notifica);
            db.update("NOTIFICA", values, "id_scadenza=" + index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Scadenza_notifica_effettuato Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Scadenza_notifica_effettuato Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    //******************************************************************************************************/
    //****************************************    QUERY NOTIFICA_EVENTO   ********************************************/
    //******************************************************************************************************/


    public ArrayList<EventNotification> listEventNotifications(String query_key, int index) {

        // query_key "index" returns the rows of event index, "reboot" the rows whose active is not
        // 0, and any other key every row. A NULL active is left out of "reboot" because NULL <> 0
        // is not true in SQL.
        ArrayList<EventNotification> eventNotificationArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor;
            // A null query_key throws in equals inside the try and yields an empty list.
            if(query_key.equals("index"))
                cursor = db.rawQuery(("SELECT * FROM NOTIFICA_EVENTO WHERE id_evento="+index), null);
            else if(query_key.equals("reboot"))
                cursor = db.rawQuery(("SELECT * FROM NOTIFICA_EVENTO WHERE active <> 0"), null);
            else
                cursor = db.rawQuery(("SELECT * FROM NOTIFICA_EVENTO"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EventNotification eventNotification = new EventNotification();

                    eventNotification.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    eventNotification.setEventId(cursor.getInt(cursor.getColumnIndex("id_evento")));
                    eventNotification.setDueTimestamp(cursor.getString(cursor.getColumnIndex("timestamp_data_scadenza")));
                    eventNotification.setMemoInterval(cursor.getInt(cursor.getColumnIndex("intervallo_memo")));
                    eventNotification.setRepeatInterval(cursor.getInt(cursor.getColumnIndex("intervallo_ripeti")));
                    eventNotification.setNotificationType(cursor.getInt(cursor.getColumnIndex("tipo_notifica")));
                    eventNotification.setActive(cursor.getInt(cursor.getColumnIndex("active")));
                    eventNotification.setEventType(cursor.getInt(cursor.getColumnIndex("tipo_evento")));
                    eventNotification.setNotified(cursor.getInt(cursor.getColumnIndex("notificato")));
                    eventNotification.setSnoozeIndex(cursor.getInt(cursor.getColumnIndex("index_posponi")));
                    eventNotification.setSnoozeTimestamp(cursor.getString(cursor.getColumnIndex("timestamp_posponi")));

                    eventNotificationArrayList.add(eventNotification);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getNotificaEvento Exception" + e.getStackTrace());
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler getNotificaEvento Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return eventNotificationArrayList;
    }

    /**
     * Both timestamp columns are NOT NULL text, so getDueTimestamp and getSnoozeTimestamp need
     * non-null values for the row to be stored.
     */
    public String insertEventNotification(EventNotification eventNotification) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("id_evento", eventNotification.getEventId());
            values.put("timestamp_data_scadenza",eventNotification.getDueTimestamp());
            values.put("intervallo_memo",eventNotification.getMemoInterval());
            values.put("intervallo_ripeti",eventNotification.getRepeatInterval());
            values.put("tipo_notifica",eventNotification.getNotificationType());
            values.put("active",eventNotification.getActive());
            values.put("tipo_evento", eventNotification.getEventType());
            values.put("notificato", eventNotification.getNotified());
            values.put("index_posponi", eventNotification.getSnoozeIndex());
            values.put("timestamp_posponi", eventNotification.getSnoozeTimestamp());
            db.insert("NOTIFICA_EVENTO",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_NotificaEvento Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_NotificaEvento Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Deletes every scheduling row of event index by id_evento; the rows' own ids play no part.
     */
    public void deleteEventNotification(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM NOTIFICA_EVENTO WHERE id_evento="+index);
            db.close();
        }

        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler delete_NotificaEvento Exception" + e.getStackTrace());

        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler delete_NotificaEvento Exception" + e.getStackTrace());

        }
        finally {
            db.close();
        }
    }

    /**
     * Rewrites every column except id and id_evento on all rows carrying the object's event id.
     */
    public String updateEventNotification(EventNotification eventNotification) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("timestamp_data_scadenza", eventNotification.getDueTimestamp());
            values.put("intervallo_memo", eventNotification.getMemoInterval());
            values.put("intervallo_ripeti", eventNotification.getRepeatInterval());
            values.put("tipo_notifica", eventNotification.getNotificationType());
            values.put("active", eventNotification.getActive());
            values.put("tipo_evento", eventNotification.getEventType());
            values.put("notificato", eventNotification.getNotified());
            values.put("index_posponi", eventNotification.getSnoozeIndex());
            values.put("timestamp_posponi", eventNotification.getSnoozeTimestamp());
            db.update("NOTIFICA_EVENTO", values, "id_evento=" + eventNotification.getEventId(),null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Notifica_Evento_TOTALE Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Notifica_Evento_TOTALE Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Sets active on every row of the event. The "all_row_scadenze" join picks up only rows where
     * active is exactly 1, while "reboot" takes any non-zero value.
     */
    public String setEventActive(int id_evento,int active) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("active", active);
            db.update("NOTIFICA_EVENTO",values,"id_evento="+id_evento,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Sets notificato on every row of the event.
     */
    public String setEventNotified(int id_evento,int notificato) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("notificato", notificato);
            db.update("NOTIFICA_EVENTO",values,"id_evento="+id_evento,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento_Notificato dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento_Notificato dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Writes the due timestamp, tipo_notifica and active in a single update on all rows of the
     * event. old_tipo_notifica is what ends up in tipo_notifica.
     */
    public String updateEventTimestampAndType(int id_evento,String date,int old_tipo_notifica,int active_notifica) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("timestamp_data_scadenza", date);
            values.put("tipo_notifica", old_tipo_notifica);
            values.put("active", active_notifica);
            db.update("NOTIFICA_EVENTO",values,"id_evento="+id_evento,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Changes only timestamp_data_scadenza; tipo_notifica and active keep their stored values.
     */
    public String updateEventTimestamp(int id_evento,String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("timestamp_data_scadenza", date);
            db.update("NOTIFICA_EVENTO",values,"id_evento="+id_evento,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento_Only_Timestamp dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento_Only_Timestamp dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Records a snooze by writing timestamp_posponi, active, notificato and index_posponi in one
     * update on all rows of event index. index_posticipato is what ends up in index_posponi.
     */
    public String updateEventPostpone(int index,String timestamp_posponi,int active,int notificato,int index_posticipato) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("timestamp_posponi", timestamp_posponi);
            values.put("active", active);
            values.put("notificato", notificato);
            values.put("index_posponi", index_posticipato);
            db.update("NOTIFICA_EVENTO",values,"id_evento="+index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento_Posticipato dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Notifica_Evento_Posticipato dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }


    /**
     * Deletes a NOTIFICA row by its own id. The other NOTIFICA methods key on id_scadenza instead.
     */
    public void deleteNotification(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM NOTIFICA WHERE id="+index);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
    }

    //******************************************************************************************************/
    //************************************    QUERY IMPOSTAZIONI_GENERALI  ************************************/
    //******************************************************************************************************/


    public ArrayList<DisplayPreference> listGeneralSettings() {

        // Maps every IMPOSTAZIONI_GENERALI row. tema is read through setColor and
        // tema_chiaro_scuro through setDarkMode.
        ArrayList<DisplayPreference> displayPreferences = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(("SELECT * FROM IMPOSTAZIONI_GENERALI"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DisplayPreference impostazioniScreen = new DisplayPreference();

                    impostazioniScreen.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    impostazioniScreen.setLanguage(cursor.getInt(cursor.getColumnIndex("lingua")));
                    impostazioniScreen.setCurrency(cursor.getInt(cursor.getColumnIndex("valuta")));
                    impostazioniScreen.setTimeFormat(cursor.getInt(cursor.getColumnIndex("formato_ora")));
                    impostazioniScreen.setDateFormat(cursor.getInt(cursor.getColumnIndex("formato_data")));
                    impostazioniScreen.setDayInterval(cursor.getInt(cursor.getColumnIndex("intervallo_giorni")));
                    impostazioniScreen.setColor(cursor.getInt(cursor.getColumnIndex("tema")));
                    impostazioniScreen.setStartScreen(cursor.getInt(cursor.getColumnIndex("schermata_iniziale")));
                    impostazioniScreen.setDarkMode(cursor.getInt(cursor.getColumnIndex("tema_chiaro_scuro")));

                    displayPreferences.add(impostazioniScreen);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getImpostazioniGenerali Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getImpostazioniGenerali Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return displayPreferences;
    }

    /**
     * Inserts a settings row. updateGeneralSettings later needs this row's id to change it.
     */
    public String insertGeneralSettings(DisplayPreference impostazioniGenerali) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("lingua", impostazioniGenerali.getLanguage());
            values.put("valuta", impostazioniGenerali.getCurrency());
            values.put("formato_ora", impostazioniGenerali.getTimeFormat());
            values.put("formato_data", impostazioniGenerali.getDateFormat());
            values.put("intervallo_giorni", impostazioniGenerali.getDayInterval());
            values.put("tema", impostazioniGenerali.getColor());
            values.put("schermata_iniziale",impostazioniGenerali.getStartScreen());
            values.put("tema_chiaro_scuro",impostazioniGenerali.getDarkMode());
            db.insert("IMPOSTAZIONI_GENERALI",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_Impostazioni_Generali Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_Impostazioni_Generali Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Overwrites all eight setting columns of row index in one update. A caller changing a single
     * setting must pass the current values of the other seven.
     */
    public String updateGeneralSettings(int index, int id_lingua, int id_valuta, int id_formato_ora, int id_formato_data, int id_intervallo_giorni, int id_tema, int id_init_screen,int id_theme) {
        SQLiteDatabase db = this.getWritableDatabase();


        try {
            ContentValues values = new ContentValues();
            values.put("lingua", id_lingua);
            values.put("valuta", id_valuta);
            values.put("formato_ora", id_formato_ora);
            values.put("formato_data", id_formato_data);
            values.put("intervallo_giorni", id_intervallo_giorni);
            values.put("tema", id_tema);
            values.put("schermata_iniziale",id_init_screen);
            values.put("tema_chiaro_scuro",id_theme);
            // If no row has id index, the update changes nothing and the success text is still
            // returned.
            db.update("IMPOSTAZIONI_GENERALI",values,"id="+index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Impostazioni_Generali dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Impostazioni_Generali dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }


    //******************************************************************************************************/
    //******************************    QUERY IMPOSTAZIONI_CENTRO_NOTIFICHE   ********************************/
    //******************************************************************************************************/


    public ArrayList<Config> listNotificationSettings() {

        // Maps each notification settings row. The four time columns are read as strings, the rest
        // as ints.
        ArrayList<Config> config = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(("SELECT * FROM IMPOSTAZIONI_CENTRO_NOTIFICHE"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    Config impostazioniCentroNotifiche = new Config();

                    impostazioniCentroNotifiche.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    impostazioniCentroNotifiche.setActive(cursor.getInt(cursor.getColumnIndex("attivo")));
                    impostazioniCentroNotifiche.setDeadlineTime(cursor.getString(cursor.getColumnIndex("ora_notifica_scadenza")));
                    impostazioniCentroNotifiche.setTodayTime(cursor.getString(cursor.getColumnIndex("ora_di_oggi")));
                    impostazioniCentroNotifiche.setTomorrowTime(cursor.getString(cursor.getColumnIndex("ora_di_per_domani")));
                    impostazioniCentroNotifiche.setVibration(cursor.getInt(cursor.getColumnIndex("vibrazione")));
                    impostazioniCentroNotifiche.setSnooze(cursor.getInt(cursor.getColumnIndex("posponi")));
                    impostazioniCentroNotifiche.setSound(cursor.getInt(cursor.getColumnIndex("sound")));
                    impostazioniCentroNotifiche.setBirthdayTime(cursor.getString(cursor.getColumnIndex("ora_notifica_compleanno")));
                    impostazioniCentroNotifiche.setBirthdaySetting(cursor.getInt(cursor.getColumnIndex("setting_notifiche_compleanno")));

                    config.add(impostazioniCentroNotifiche);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getImpostazioni_Centro_Notifiche Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getImpostazioni_Centro_Notifiche Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return config;
    }

    /**
     * Inserts a settings row. The four NOT NULL time strings must be non-null for SQLite to accept
     * it.
     */
    public String insertNotificationSettings(Config configNotifiche) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("attivo", configNotifiche.getActive());
            values.put("ora_notifica_scadenza", configNotifiche.getDeadlineTime());
            values.put("ora_di_oggi", configNotifiche.getTodayTime());
            values.put("ora_di_per_domani", configNotifiche.getTomorrowTime());
            values.put("vibrazione", configNotifiche.getVibration());
            values.put("posponi", configNotifiche.getSnooze());
            values.put("sound", configNotifiche.getSound());
            values.put("ora_notifica_compleanno",configNotifiche.getBirthdayTime());
            values.put("setting_notifiche_compleanno",configNotifiche.getBirthdaySetting());
            db.insert("IMPOSTAZIONI_CENTRO_NOTIFICHE",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_Impostazioni_Centro_Notifiche Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_Impostazioni_Centro_Notifiche Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Writes all nine setting columns of row index at once. setNotificationSound changes sound
     * without the other values.
     */
    public String updateNotificationSettings(int index, int attivo, String ora_notifica_scadenza, String ora_di_oggi, String ora_di_per_domani, int vibrazione, int posponi, int mode_sound, String ora_notifica_compleanno,int setting_notifiche_compleanno) {
        SQLiteDatabase db = this.getWritableDatabase();


        try {
            ContentValues values = new ContentValues();
            values.put("attivo", attivo);
            values.put("ora_notifica_scadenza", ora_notifica_scadenza);
            values.put("ora_di_oggi", ora_di_oggi);
            values.put("ora_di_per_domani", ora_di_per_domani);
            values.put("vibrazione", vibrazione);
            values.put("posponi", posponi);
            values.put("sound", mode_sound);
            values.put("ora_notifica_compleanno",ora_notifica_compleanno);
            values.put("setting_notifiche_compleanno",setting_notifiche_compleanno);
            db.update("IMPOSTAZIONI_CENTRO_NOTIFICHE",values,"id="+index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Impostazioni_Centro_Notifiche dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Impostazioni_Centro_Notifiche dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Changes only the sound column of row index.
     */
    public String setNotificationSound(int index, int mode_sound) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("sound", mode_sound);
            db.update("IMPOSTAZIONI_CENTRO_NOTIFICHE",values,"id="+index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Impostazioni_Centro_Notifiche dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Impostazioni_Centro_Notifiche dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }
//******************************************************************************************************/
    //*******************************    QUERY IMPOSTAZIONI_DASHBOARD   *********************************/
    //******************************************************************************************************/


    public ArrayList<DashboardSettings> listDashboardSettings() {

        // Maps each IMPOSTAZIONI_DASHBOARD row to DashboardSettings, one field per panel column.
        ArrayList<DashboardSettings> dashboardSettingsArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(("SELECT * FROM IMPOSTAZIONI_DASHBOARD"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DashboardSettings impostazioniDashboard = new DashboardSettings();

                    impostazioniDashboard.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    impostazioniDashboard.setExpiredPanel(cursor.getInt(cursor.getColumnIndex("panel_scaduti")));
                    impostazioniDashboard.setTodayPanel(cursor.getInt(cursor.getColumnIndex("panel_oggi")));
                    impostazioniDashboard.setTomorrowPanel(cursor.getInt(cursor.getColumnIndex("panel_domani")));
                    impostazioniDashboard.setUpcomingPanel(cursor.getInt(cursor.getColumnIndex("panel_prossimamente")));
                    impostazioniDashboard.setCompletedPanel(cursor.getInt(cursor.getColumnIndex("panel_completati")));

                    dashboardSettingsArrayList.add(impostazioniDashboard);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return dashboardSettingsArrayList;
    }

    /**
     * Inserts the dashboard row. On an empty, never-used table it gets id 1, which
     * setDashboardTodayPanel targets.
     */
    public String insertDashboardSettings(DashboardSettings impostazioniDashboard) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("panel_scaduti", impostazioniDashboard.getExpiredPanel());
            values.put("panel_oggi", impostazioniDashboard.getTodayPanel());
            values.put("panel_domani", impostazioniDashboard.getTomorrowPanel());
            values.put("panel_prossimamente", impostazioniDashboard.getUpcomingPanel());
            values.put("panel_completati", impostazioniDashboard.getCompletedPanel());
            db.insert("IMPOSTAZIONI_DASHBOARD",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Changes panel_oggi on the row with id 1 only and leaves the other panel flags unchanged.
     */
    public String setDashboardTodayPanel(int mode) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("panel_oggi", mode);
            db.update("IMPOSTAZIONI_DASHBOARD",values,"id=1",null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_Impostazioni_Dashboard_Visible_Calendar Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_Impostazioni_Dashboard_Visible_Calendar Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    //******************************************************************************************************/
    //****************************************    QUERY SOTTO_TIPOLOGIA   **********************************/
    //******************************************************************************************************/

    public ArrayList<Reminder> listSubcategories(int mode_index, String mode_search, String name_subcategory) {

        // mode_search selects the query. "FOREIGN_KEY", with an underscore, returns the
        // subcategories of category mode_index. "ALL" returns every row. "STRING PARAMETER"
        // returns the subcategories of that category whose name matches name_subcategory, ignoring
        // ASCII case.
        ArrayList<Reminder> subcategories = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // cursor starts null and stays null for an unrecognised mode, so the null check below
            // returns an empty list. The constant-first equals calls also accept a null mode.
            Cursor cursor=null;
            if("FOREIGN_KEY".equals(mode_search))
                cursor = db.rawQuery(("SELECT * FROM SOTTO_TIPOLOGIA WHERE id_tipologia="+mode_index), null);
            else if("ALL".equals(mode_search))
                cursor = db.rawQuery(("SELECT * FROM SOTTO_TIPOLOGIA"), null);
            else if("STRING PARAMETER".equals(mode_search))
                cursor = db.rawQuery(("SELECT * FROM SOTTO_TIPOLOGIA WHERE LOWER(nome)=LOWER("+DatabaseUtils.sqlEscapeString(String.valueOf(name_subcategory))+") AND id_tipologia="+mode_index), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Reminder sottoTipologia = new Reminder();

                    // Reminder carries the SOTTO_TIPOLOGIA columns under other names: id in index,
                    // nome in title, id_tipologia in startHour, id_utente in startMinute and date
                    // in details. insertSubcategory reads the same fields, so both places must
                    // change together.
                    sottoTipologia.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                    sottoTipologia.setTitle(cursor.getString(cursor.getColumnIndex("nome")));
                    sottoTipologia.setStartHour(cursor.getInt(cursor.getColumnIndex("id_tipologia")));
                    sottoTipologia.setStartMinute(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    sottoTipologia.setDetails(cursor.getString(cursor.getColumnIndex("date")));

                    subcategories.add(sottoTipologia);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return subcategories;
    }



    /**
     * Writes nome, id_tipologia and id_utente from the Reminder. The date column is stamped with
     * currentTimestamp(), and any details text on the object is not stored.
     */
    public String insertSubcategory(Reminder subcategory) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("nome", subcategory.getTitle());
            values.put("id_tipologia", subcategory.getStartHour());
            values.put("id_utente", subcategory.getStartMinute());
            // The timestamp comes from the device clock at insert time, in the year-first format
            // that sorts as text.
            values.put("date", currentTimestamp());
            db.insert("SOTTO_TIPOLOGIA",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insertSottoTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insertSottoTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * "SINGLE_ROW" deletes one subcategory by id, and "ALL_ROW_ID_TIPOLOGIA" deletes every
     * subcategory of category index. Any other mode, null included, deletes nothing.
     */
    public void deleteSubcategory(int index, String mode_search_delete) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if("SINGLE_ROW".equals(mode_search_delete)) {
                db.execSQL("DELETE FROM SOTTO_TIPOLOGIA WHERE id=" + index);
                db.close();
            } else if("ALL_ROW_ID_TIPOLOGIA".equals(mode_search_delete)) {
                db.execSQL("DELETE FROM SOTTO_TIPOLOGIA WHERE id_tipologia=" + index);
                db.close();
            }
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
    }

    //******************************************************************************************************/
    //****************************************    QUERY TIPOLOGIA   ****************************************/
    //******************************************************************************************************/


    public ArrayList<ReminderDetail> listCategories(String mode_index, String name_search, int mode_search) {

        // mode_index selects the query. "GET_COUNT" returns every category ordered by lowercased
        // name. "STRING PARAMETER" returns names equal to name_search, ignoring ASCII case.
        // "FOREIGN KEY", with a space unlike "FOREIGN_KEY" in listSubcategories, returns the
        // category whose id is mode_search. "LAST_ROW" returns the newest row.
        ArrayList<ReminderDetail> categories = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query="";
        try {
            // LOWER(nome) puts "apple" before "Banana". A plain binary sort would put "Banana"
            // first, because uppercase ASCII letters sort before lowercase ones.
            if ("GET_COUNT".equals(mode_index))
                query = "SELECT * FROM TIPOLOGIA ORDER BY LOWER(nome) ASC ";
            else if("STRING PARAMETER".equals(mode_index))
                query = "SELECT * FROM TIPOLOGIA WHERE LOWER(nome)=LOWER(" + DatabaseUtils.sqlEscapeString(String.valueOf(name_search)) + ")";
            else if("FOREIGN KEY".equals(mode_index))
                query = "SELECT * FROM TIPOLOGIA WHERE id=" +mode_search ;
            else if("LAST_ROW".equals(mode_index))
                query = "SELECT * FROM TIPOLOGIA ORDER BY id DESC LIMIT 1";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ReminderDetail tipologia = new ReminderDetail();

                    tipologia.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                    tipologia.setTitle(cursor.getString(cursor.getColumnIndex("nome")));
                    // ReminderDetail carries the TIPOLOGIA columns under other names: colore in
                    // startHour, id_utente in startMinute, date in message, id_ico in repeatCount
                    // and color_ico in snoozeMinutes. insertCategory and updateCategory read the
                    // same fields back.
                    tipologia.setStartHour(cursor.getInt(cursor.getColumnIndex("colore")));
                    tipologia.setStartMinute(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    tipologia.setMessage(cursor.getString(cursor.getColumnIndex("date")));
                    tipologia.setRepeatCount(cursor.getInt(cursor.getColumnIndex("id_ico")));
                    tipologia.setSnoozeMinutes(cursor.getInt(cursor.getColumnIndex("color_ico")));

                    categories.add(tipologia);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getTipologiaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getTipologiaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return categories;
    }

    public ArrayList<ReminderDetail> listCategoriesAscending() {

        ArrayList<ReminderDetail> categories = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // For each category, the correlated subquery counts the SCADENZA rows with that
            // id_tipologia. The ten lowest counts come first, and categories with no deadlines
            // count 0 and are included. Ties have no defined order.
            Cursor cursor = db.rawQuery(("SELECT id, nome, colore, id_utente, date, id_ico, color_ico, (SELECT COUNT (*) FROM SCADENZA b WHERE b.id_tipologia=a.id) AS TOTAL " +
                    " FROM TIPOLOGIA a " +
                    " ORDER BY (TOTAL) ASC LIMIT 10"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ReminderDetail tipologia = new ReminderDetail();

                    tipologia.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                    tipologia.setTitle(cursor.getString(cursor.getColumnIndex("nome")));
                    tipologia.setStartHour(cursor.getInt(cursor.getColumnIndex("colore")));
                    tipologia.setStartMinute(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    // Here message holds the deadline count as text, with getString turning the
                    // integer 3 into "3"; it does not hold the date column as in listCategories.
                    // Passing one of these objects to updateCategory would write that count into
                    // date.
                    tipologia.setMessage(cursor.getString(cursor.getColumnIndex("TOTAL")));
                    tipologia.setRepeatCount(cursor.getInt(cursor.getColumnIndex("id_ico")));
                    tipologia.setSnoozeMinutes(cursor.getInt(cursor.getColumnIndex("color_ico")));

                    categories.add(tipologia);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getTipologiaRecord_sort_max_sottotipologie Exception" + e.getMessage());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getTipologiaRecord_sort_max_sottotipologie Exception" + e.getMessage());
        }
        finally {
            db.close();
        }
        return categories;
    }

    public ArrayList<ReminderDetail> listCategoriesDescending() {

        ArrayList<ReminderDetail> categories = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // Uses the same per-category count as listCategoriesAscending but puts the highest
            // first, returning at most ten rows, and message again holds the count.
            Cursor cursor = db.rawQuery(("SELECT id, nome, colore, id_utente, date, id_ico, color_ico, (SELECT COUNT (*) FROM SCADENZA b WHERE b.id_tipologia=a.id) AS TOTAL " +
                    " FROM TIPOLOGIA a " +
                    " ORDER BY (TOTAL) DESC LIMIT 10"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ReminderDetail tipologia = new ReminderDetail();

                    tipologia.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                    tipologia.setTitle(cursor.getString(cursor.getColumnIndex("nome")));
                    tipologia.setStartHour(cursor.getInt(cursor.getColumnIndex("colore")));
                    tipologia.setStartMinute(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    tipologia.setMessage(cursor.getString(cursor.getColumnIndex("TOTAL")));
                    tipologia.setRepeatCount(cursor.getInt(cursor.getColumnIndex("id_ico")));
                    tipologia.setSnoozeMinutes(cursor.getInt(cursor.getColumnIndex("color_ico")));

                    categories.add(tipologia);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getTipologiaRecord_sort_max_sottotipologie Exception" + e.getMessage());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getTipologiaRecord_sort_max_sottotipologie Exception" + e.getMessage());
        }
        finally {
            db.close();
        }
        return categories;
    }

    public ArrayList<ReminderDetail> listUnusedCategories() {

        ArrayList<ReminderDetail> categories = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // SQLite lets WHERE refer to the TOTAL alias, so this keeps only categories with no
            // SCADENZA row at all, and message then holds "0".
            Cursor cursor = db.rawQuery(("SELECT id, nome, colore, id_utente, date, id_ico, color_ico, (SELECT COUNT (*) FROM SCADENZA b WHERE b.id_tipologia=a.id) AS TOTAL " +
                    " FROM TIPOLOGIA a " +
                    " WHERE TOTAL=0"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ReminderDetail tipologia = new ReminderDetail();

                    tipologia.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                    tipologia.setTitle(cursor.getString(cursor.getColumnIndex("nome")));
                    tipologia.setStartHour(cursor.getInt(cursor.getColumnIndex("colore")));
                    tipologia.setStartMinute(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    tipologia.setMessage(cursor.getString(cursor.getColumnIndex("TOTAL")));
                    tipologia.setRepeatCount(cursor.getInt(cursor.getColumnIndex("id_ico")));
                    tipologia.setSnoozeMinutes(cursor.getInt(cursor.getColumnIndex("color_ico")));

                    categories.add(tipologia);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getTipologiaRecord_sort_max_sottotipologie Exception" + e.getMessage());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getTipologiaRecord_sort_max_sottotipologie Exception" + e.getMessage());
        }
        finally {
            db.close();
        }
        return categories;
    }

    /**
     * Inserts a category, taking the date column from getMessage. The object should come from the
     * date-carrying mapping, not from the count-carrying lists.
     */
    public String insertCategory(ReminderDetail tipologia) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("nome", tipologia.getTitle());
            values.put("colore", tipologia.getStartHour());
            values.put("id_utente", tipologia.getStartMinute());
            values.put("date", tipologia.getMessage());
            values.put("id_ico", tipologia.getRepeatCount());
            values.put("color_ico", tipologia.getSnoozeMinutes());
            db.insert("TIPOLOGIA",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Overwrites all six data columns of category index. Renaming a category here does not change
     * the tipologia text already stored in SCADENZA rows.
     */
    public String updateCategory(ReminderDetail tipologia, int index) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("nome", tipologia.getTitle());
            values.put("colore", tipologia.getStartHour());
            values.put("id_utente", tipologia.getStartMinute());
            values.put("date", tipologia.getMessage());
            values.put("id_ico", tipologia.getRepeatCount());
            values.put("color_ico", tipologia.getSnoozeMinutes());
            db.update("TIPOLOGIA", values, "id="+index,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insertTipologiaRecord Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Deletes the category row only. Its subcategories need deleteSubcategory with
     * "ALL_ROW_ID_TIPOLOGIA", and SCADENZA rows keep their id_tipologia and tipologia name.
     */
    public void deleteCategory(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM TIPOLOGIA WHERE id="+index);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getSottoTipologiaRecord Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
    }

    //******************************************************************************************************/
    //****************************************     QUERY CONTATTO   ****************************************/
    //******************************************************************************************************/


    public ArrayList<Contact> listContacts(int index_scadenza) {

        // Returns the contacts of one deadline, matched by id_scadenza, in unspecified order.
        ArrayList<Contact> contattoArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(("SELECT * FROM CONTATTO WHERE id_scadenza = "+index_scadenza), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Contact contatto = new Contact();

                    contatto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    contatto.setDeadlineId(cursor.getInt(cursor.getColumnIndex("id_scadenza")));
                    contatto.setName(cursor.getString(cursor.getColumnIndex("contatto")));
                    contatto.setNumber(cursor.getString(cursor.getColumnIndex("numero")));

                    contattoArrayList.add(contatto);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getContatto Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getContatto Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return contattoArrayList;
    }

    /**
     * contatto and numero are NOT NULL, so getName and getNumber must be non-null for the row to
     * be stored.
     */
    public String insertContact(Contact contatto) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("id_scadenza", contatto.getDeadlineId());
            values.put("contatto", contatto.getName());
            values.put("numero", contatto.getNumber());
            db.insert("CONTATTO",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_CONTATTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_CONTATTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    public void deleteContact(int index_scadenza,int index_contatto) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Both ids must match, so a contact id paired with the wrong deadline id deletes
            // nothing.
            db.execSQL("DELETE FROM CONTATTO WHERE id="+index_contatto+" AND id_scadenza="+ index_scadenza);
            db.close();
        }

        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler delete_Contatto Exception" + e.getStackTrace());

        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler delete_Contatto Exception" + e.getStackTrace());

        }
        finally {
            db.close();
        }
    }


    //******************************************************************************************************/
    //**********************************    QUERY APPUNTO        ********************************************/
    //******************************************************************************************************/


    public ArrayList<Note> listNotes(int index_note, String mode) {

        // Mode "ultimo_id" returns the note with the highest id, and "all" returns every note by
        // date_time descending. Any other mode returns the note whose id is index_note.
        ArrayList<Note> appuntoArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query="";
            // A null mode throws here and yields an empty list. date_time is compared as text, so
            // descending order is newest first only when the stored strings are year first and
            // zero-padded.
            if(mode.equals("ultimo_id"))
                query = ("SELECT * FROM APPUNTO ORDER BY id DESC LIMIT 1");
            else if(mode.equals("all"))
                query = ("SELECT * FROM APPUNTO ORDER BY date_time DESC");
            else
                query = ("SELECT * FROM APPUNTO WHERE id = "+index_note);

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Note appunto = new Note();

                    appunto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    appunto.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    appunto.setTitle(cursor.getString(cursor.getColumnIndex("titolo")));
                    appunto.setText(cursor.getString(cursor.getColumnIndex("testo")));
                    appunto.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
                    // photo may be null for notes without an image.
                    appunto.setPhoto(cursor.getBlob(cursor.getColumnIndex("photo")));

                    appuntoArrayList.add(appunto);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getAPPUNTO Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getAPPUNTO Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return appuntoArrayList;
    }

    /**
     * appunto_id is used as search text, not as an id: the method returns the notes whose titolo
     * or testo contains it.
     */
    public ArrayList<Note> searchNotes(String appunto_id) {

        ArrayList<Note> appuntoArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // Uses the same quoting and wildcard behaviour as in searchDeadlines, so a quote in
            // the text stays part of the literal and % or _ still act as wildcards.
            String pattern = DatabaseUtils.sqlEscapeString("%" + appunto_id + "%");

            Cursor cursor = db.rawQuery(("SELECT * FROM APPUNTO WHERE titolo LIKE " + pattern + " OR testo LIKE " + pattern), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Note appunto = new Note();

                    appunto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    appunto.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    appunto.setTitle(cursor.getString(cursor.getColumnIndex("titolo")));
                    appunto.setText(cursor.getString(cursor.getColumnIndex("testo")));
                    appunto.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
                    appunto.setPhoto(cursor.getBlob(cursor.getColumnIndex("photo")));

                    appuntoArrayList.add(appunto);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getAPPUNTOFilter Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getAPPUNTOFilter Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return appuntoArrayList;
    }

    /**
     * Returns notes whose testo equals content exactly. The = comparison is binary, so case and
     * whitespace must match.
     */
    public ArrayList<Note> listNotesByText(String content) {

        ArrayList<Note> appuntoArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query = DatabaseUtils.sqlEscapeString(content);

            Cursor cursor = db.rawQuery(("SELECT * FROM APPUNTO " +
                    "WHERE testo=" + query), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    Note appunto = new Note();

                    appunto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    appunto.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    appunto.setTitle(cursor.getString(cursor.getColumnIndex("titolo")));
                    appunto.setText(cursor.getString(cursor.getColumnIndex("testo")));
                    appunto.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
                    appunto.setPhoto(cursor.getBlob(cursor.getColumnIndex("photo")));

                    appuntoArrayList.add(appunto);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getAPPUNTOClipboard Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getAPPUNTOClipboard Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return appuntoArrayList;
    }

    /**
     * Inserts a note; titolo and testo must be non-null. listNotes with "ultimo_id" reads back the
     * row with the highest id.
     */
    public String insertNote(Note appunto) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("id_utente", appunto.getUserId());
            values.put("titolo", appunto.getTitle());
            values.put("testo", appunto.getText());
            values.put("date_time", appunto.getDateTime());
            values.put("photo", appunto.getPhoto());

            db.insert("APPUNTO",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Overwrites all five data columns of note id, photo included.
     */
    public String updateNote(Note appunto, int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("id_utente", appunto.getUserId());
            values.put("titolo", appunto.getTitle());
            values.put("testo", appunto.getText());
            values.put("date_time", appunto.getDateTime());
            values.put("photo", appunto.getPhoto());

            db.update("APPUNTO", values, "id="+id,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Deletes only the APPUNTO row. Its APPUNTO_NOTIFICA and IMPOSTAZIONI_EDITOR_APPUNTO rows
     * remain until deleteAppuntoNotifications and deleteEditorSettings are called with the same
     * id.
     */
    public void deleteNote(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM APPUNTO WHERE id="+index);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler delete_APPUNTO Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler delete_APPUNTO Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
    }

    //******************************************************************************************************/
    //**********************************    QUERY LOCK_APPUNTO   ****************************************/
    //******************************************************************************************************/


    public ArrayList<AppuntoLock> listLockSettings(int id) {

        // Returns every lock row whose id_utente equals id, so the argument is a user id, not a
        // row id.
        ArrayList<AppuntoLock> lockArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.rawQuery(("SELECT * FROM IMPOSTAZIONI_LOCK_APPUNTO WHERE id_utente = " + id), null);


            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppuntoLock lock = new AppuntoLock();

                    lock.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    lock.setUserId(cursor.getInt(cursor.getColumnIndex("id_utente")));
                    lock.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    lock.setLockMode(cursor.getInt(cursor.getColumnIndex("lock_mode")));

                    lockArrayList.add(lock);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getIMPOSTAZIONI_LOCK_APPUNTO Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getIMPOSTAZIONI_LOCK_APPUNTO Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return lockArrayList;
    }




    /**
     * Inserts a lock row. password is NOT NULL text, and the string from getPassword is written as
     * the column value.
     */
    public String insertLockSettings(AppuntoLock lock) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("id_utente", lock.getUserId());
            values.put("password", lock.getPassword());
            values.put("lock_mode", lock.getLockMode());

            db.insert("IMPOSTAZIONI_LOCK_APPUNTO",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_LOCK_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_LOCK_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Selects rows by id_utente, not by row id, and also rewrites id_utente from the object. A
     * different getUserId therefore moves the rows to that user.
     */
    public String updateLockSettings(AppuntoLock lock, int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("id_utente", lock.getUserId());
            values.put("password", lock.getPassword());
            values.put("lock_mode", lock.getLockMode());


            db.update("IMPOSTAZIONI_LOCK_APPUNTO", values, "id_utente="+id,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_LOCK_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_LOCK_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    //******************************************************************************************************/
    //**********************************    QUERY IMPOSTAZIONI_EDITOR_APPUNTO   ****************************************/
    //******************************************************************************************************/


    public ArrayList<NoteStyle> listEditorSettings(int id_appunto) {

        // Returns the style rows of note id_appunto. There may be none, in which case the list is
        // empty.
        ArrayList<NoteStyle> editorArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {

            Cursor cursor = db.rawQuery(("SELECT * FROM IMPOSTAZIONI_EDITOR_APPUNTO WHERE id_appunto = " + id_appunto), null);


            if (cursor != null && cursor.moveToFirst()) {
                do {
                    NoteStyle appuntoEditor = new NoteStyle();

                    appuntoEditor.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    appuntoEditor.setNoteId(cursor.getInt(cursor.getColumnIndex("id_appunto")));
                    appuntoEditor.setTextColor(cursor.getInt(cursor.getColumnIndex("text_color")));
                    appuntoEditor.setBackgroundColor(cursor.getInt(cursor.getColumnIndex("background_color")));
                    appuntoEditor.setTextSize(cursor.getInt(cursor.getColumnIndex("text_size")));
                    appuntoEditor.setBold(cursor.getInt(cursor.getColumnIndex("bold")));
                    appuntoEditor.setItalic(cursor.getInt(cursor.getColumnIndex("italic")));
                    appuntoEditor.setUnderline(cursor.getInt(cursor.getColumnIndex("underline")));

                    editorArrayList.add(appuntoEditor);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getIMPOSTAZIONI_EDITOR_APPUNTO Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getIMPOSTAZIONI_EDITOR_APPUNTO Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return editorArrayList;
    }





    /**
     * Inserts one style row linked to the note id from getNoteId.
     */
    public String insertNoteStyle(NoteStyle editor) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("id_appunto", editor.getNoteId());
            values.put("text_color", editor.getTextColor());
            values.put("background_color", editor.getBackgroundColor());
            values.put("text_size", editor.getTextSize());
            values.put("bold", editor.getBold());
            values.put("italic", editor.getItalic());
            values.put("underline", editor.getUnderline());

            db.insert("IMPOSTAZIONI_EDITOR_APPUNTO",null, values);
            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_IMPOSTAZIONI_EDITOR_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_IMPOSTAZIONI_EDITOR_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Rewrites the style rows of note id, including id_appunto from the object.
     */
    public String updateNoteStyle(NoteStyle editor, int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("id_appunto", editor.getNoteId());
            values.put("text_color", editor.getTextColor());
            values.put("background_color", editor.getBackgroundColor());
            values.put("text_size", editor.getTextSize());
            values.put("bold", editor.getBold());
            values.put("italic", editor.getItalic());
            values.put("underline", editor.getUnderline());

            db.update("IMPOSTAZIONI_EDITOR_APPUNTO", values, "id_appunto="+id,null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler update_IMPOSTAZIONI_EDITOR_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler update_IMPOSTAZIONI_EDITOR_APPUNTO Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }

    /**
     * Deletes every style row of note index, matched by id_appunto.
     */
    public void deleteEditorSettings(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM IMPOSTAZIONI_EDITOR_APPUNTO WHERE id_appunto="+index);
            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler delete_IMPOSTAZIONI_EDITOR_APPUNTO Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler delete_IMPOSTAZIONI_EDITOR_APPUNTO Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
    }

    //******************************************************************************************************/
    //**********************************    QUERY WIDGET   ****************************************/
    //******************************************************************************************************/

    public ArrayList<Counter> listWidgets() {

        // Maps each WIDGET row to a Counter: stato goes to setValue, while the row id is passed to
        // ignoreValue.
        ArrayList<Counter> widget = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(("SELECT * FROM WIDGET"), null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Counter widgetRecord = new Counter();

                    widgetRecord.ignoreValue(cursor.getInt(cursor.getColumnIndex("id")));
                    widgetRecord.setValue(cursor.getInt(cursor.getColumnIndex("stato")));

                    widget.add(widgetRecord);
                }
                while (cursor.moveToNext());
            }
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler getWidget Exception" + e.getStackTrace());
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler getWidget Exception" + e.getStackTrace());
        }
        finally {
            db.close();
        }
        return widget;
    }


    /**
     * Seeds the row with stato 0. On an empty, never-used table it gets id 1, the row
     * setWidgetState updates; calling this again adds another row.
     */
    public String insertDefaultWidget() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("stato", 0);
            db.insert("WIDGET",null, values);

            db.close();
        }
        catch(SQLiteException e){
            Log.d("exception:", "DatabaseHandler insert_Widget Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e) {
            Log.d("exception:", "DatabaseHandler insert_Widget Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }


    /**
     * Stores position in stato of the row with id 1; no other row is changed.
     */
    public String setWidgetState(int position) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("stato", position);
            db.update("WIDGET", values, "id=1",null);

            db.close();
        }
        catch(SQLiteException e) {
            Log.d("exception:", "DatabaseHandler insert update_Widget dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        catch(Exception e){
            Log.d("exception:", "DatabaseHandler insert update_Widget dashboard Exception" + e.getStackTrace());
            return e.getMessage();
        }
        finally {
            db.close();
        }
        return "Record insert succussfully...";
    }
}
