/*
 * Robolectric tests of DatabaseHelper against a real SQLite file. They check three things: a fresh
 * schema has every table at version 24; deadlines, notes and birthdays round-trip through insert,
 * list, search and delete; and a version-22 file is upgraded with the newer tables, columns and a
 * settings default. The columns helper reads the table layout straight from SQLite, so the checks
 * do not depend on the helper's own queries.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.model.birthday.Birthday;
import app.model.deadline.EventRecord;
import app.model.note.Note;
import app.model.settings.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        // try-with-resources closes the cursor even if an assertion or lookup throws inside the
        // loop.
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    @Test
    public void freshSchemaHasEveryTable() {
        // Opening a readable database makes the helper create the schema on first use.
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        String[] tables = {"TIPOLOGIA", "SOTTO_TIPOLOGIA", "SCADENZA", "NOTIFICA", "IMPOSTAZIONI_DASHBOARD",
                "IMPOSTAZIONI_GENERALI", "IMPOSTAZIONI_CENTRO_NOTIFICHE", "NOTIFICA_EVENTO", "CONTATTO", "FILTER",
                "APPUNTO", "IMPOSTAZIONI_LOCK_APPUNTO", "IMPOSTAZIONI_EDITOR_APPUNTO", "WIDGET", "IMPOSTAZIONI_CHART",
                "ACQUISTI", "APPUNTO_NOTIFICA", "COMPLEANNO", "COMPLEANNO_NOTIFICA"};
        for (String table : tables) {
            // The table name is the assertion message, so a failure names the missing table.
            assertTrue(table, !columns(db, table).isEmpty());
        }
        // The schema version reported by SQLite must equal the helper's current version, 24.
        assertEquals(24, db.getVersion());
        db.close();
    }

    @Test
    public void deadlineNoteAndBirthdayRoundTrip() {
        DatabaseHelper database = new DatabaseHelper(context);

        EventRecord deadline = new EventRecord();
        deadline.setCategory("Casa");
        deadline.setSubcategory("Bolletta luce");
        deadline.setNotes("entro fine mese");
        deadline.setAmount(80);
        deadline.setDate("2026-12-01 10:00:00");
        deadline.setDueDate(1798671600);
        deadline.setPlace("Posta");
        deadline.setPriority(2);
        database.insertDeadline(deadline);
        // The test takes the first row of the "ultimo_id" listing as the deadline just inserted.
        EventRecord read = database.listDeadlinesByMode("ultimo_id", null, 0).get(0);
        // The title is read back from the value given to setSubcategory, not setCategory.
        assertEquals("Bolletta luce", read.getTitle());
        assertEquals(1798671600, read.getDueDate());
        assertEquals(80, read.getAmount());
        assertEquals("Posta", read.getPlace());
        // The search matches on the word in the subcategory, so "luce" finds one row and "gas"
        // finds none.
        assertEquals(1, database.searchDeadlines("luce").size());
        assertEquals(0, database.searchDeadlines("gas").size());

        Note note = new Note();
        note.setTitle("Spesa");
        note.setText("latte, pane");
        note.setDateTime("2026-12-18 10:00:00");
        database.insertNote(note);
        Note readNote = database.listNotes(0, "ultimo_id").get(0);
        assertEquals("latte, pane", readNote.getText());
        // Passing the read id with mode "by id" must return exactly that one note.
        assertEquals(1, database.listNotes(readNote.getId(), "by id").size());

        Birthday birthday = new Birthday();
        birthday.setName("Anna");
        birthday.setNotes("");
        birthday.setBirthDate("1990-05-04");
        birthday.setColor("#FF0000");
        database.insertBirthday(birthday);
        Birthday readBirthday = database.listBirthdays(3, 0).get(0);
        assertEquals("Anna", readBirthday.getName());
        assertEquals("1990-05-04", readBirthday.getBirthDate());

        database.deleteDeadline(read.getId());
        // After deleting the only deadline, the "max_size" listing must be empty.
        assertEquals(0, database.listDeadlinesByMode("max_size", null, 0).size());
    }

    @Test
    public void upgradeFromVersion22AddsBirthdayTablesAndColumns() {
        // The same database file name the helper opens, so the hand-built old file is what it will
        // upgrade.
        String path = context.getDatabasePath("DB_MEMOSPEO.db").getPath();
        // openOrCreateDatabase fails if the databases directory does not exist yet.
        context.getDatabasePath("DB_MEMOSPEO.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Only the notification settings table is created, with its version-22 columns and no
        // birthday time column.
        old.execSQL("CREATE TABLE IMPOSTAZIONI_CENTRO_NOTIFICHE (id integer primary key autoincrement, attivo integer, "
                + "ora_notifica_scadenza text not null, ora_di_oggi text not null, ora_di_per_domani text not null, "
                + "vibrazione integer, posponi integer, sound integer)");
        old.execSQL("INSERT INTO IMPOSTAZIONI_CENTRO_NOTIFICHE (attivo, ora_notifica_scadenza, ora_di_oggi, "
                + "ora_di_per_domani, vibrazione, posponi, sound) VALUES (1, '09:00', '08:00', '20:00', 1, 0, 0)");
        // Setting the version to 22 makes the helper run its upgrade path instead of onCreate when
        // it next opens the file.
        old.setVersion(22);
        old.close();

        DatabaseHelper database = new DatabaseHelper(context);
        // This first query opens the database, which runs the upgrade before any row is read.
        List<Config> configs = database.listNotificationSettings();
        assertEquals(1, configs.size());
        // The upgrade fills the new birthday time with "10:00" and keeps the old deadline time
        // "09:00" unchanged.
        assertEquals("10:00", configs.get(0).getBirthdayTime());
        assertEquals("09:00", configs.get(0).getDeadlineTime());

        SQLiteDatabase db = database.getReadableDatabase();
        // These columns and tables do not exist in the version-22 file, so their presence proves
        // the upgrade added them.
        assertTrue(columns(db, "COMPLEANNO").contains("giorni_rimanenti"));
        assertTrue(columns(db, "COMPLEANNO_NOTIFICA").contains("intervalli"));
        assertTrue(columns(db, "SCADENZA").contains("count_notifiche"));
        assertEquals(24, db.getVersion());
        db.close();
    }
}
