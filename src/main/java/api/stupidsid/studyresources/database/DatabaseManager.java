/*
 * Keeps the app's offline data in six SQLite tables: courses, semesters, subjects, question
 * papers, modules and notifications. onCreate builds them through table() when the database is
 * first opened. Writes go through save, which replaces rows by primary key; reads go through
 * query, which copies each cursor row into a map and closes the cursor. Most lists are ordered by
 * rowid, which gives insertion order. Every column name comes from Constants, and so does every
 * table name except the module key clause, so DataExtractor's ContentValues keys have to match
 * these names.
 */
package api.stupidsid.studyresources.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import api.stupidsid.studyresources.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's SQLite store for courses, semesters, subjects, question papers, syllabus modules and
 * notifications. Tables and columns are the ones Constants names; rows come back as HashMaps
 * keyed by column name, every value as text.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "study_resources.db";
    /**
     * SQLiteOpenHelper calls onUpgrade on existing installs when this number is raised, and
     * onCreate only on a fresh database.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Apart from the key, columns are declared without a type, so SQLite stores each value as
        // given, which is text from DataExtractor, and compares such values as text. course_id is
        // the key that save replaces on.
        db.execSQL(table(Constants.COURSE_TABLE, Constants.COURSE_ID + " TEXT PRIMARY KEY",
                Constants.INSTITUTE_ID, Constants.INSTITUTE_NAME, Constants.INSTITUTE_ABBR,
                Constants.COURSE_NAME, Constants.COURSE_ABBR, Constants.COURSE_DEGREE,
                Constants.IS_ELECTIVE, Constants.CURRENT_SYLL_SCHEME, Constants.INSTITUTE_COURSE_ID,
                Constants.BOOKMARKS_COUNT));
        // Semesters are keyed by semester_id alone; course_id is an ordinary column used for
        // filtering.
        db.execSQL(table(Constants.SEMESTER_TABLE, Constants.SEMESTER_ID + " TEXT PRIMARY KEY",
                Constants.SEMESTER_NAME, Constants.TERM_TITLE, Constants.COURSE_ID,
                Constants.PRODUCT_ID));
        db.execSQL(table(Constants.SUBJECTS_TABLE_NAME, Constants.SUBJECT_ID + " TEXT PRIMARY KEY",
                Constants.PRODUCT_ID, Constants.SUBJECT_NAME, Constants.SUBJECT_ABBR,
                Constants.SUB_QP_COUNT, Constants.SUBJECT_SHOWS_BUY_SOLUTIONS, Constants.EXAM_DATE,
                Constants.SYLLABUS_SCHEME, Constants.MODULES_COUNT, Constants.BOOKS_COUNT,
                Constants.QP_SOLVED_COUNT, Constants.VIVA_ANS_COUNT, Constants.IMP_BOOKMARKS_COUNT,
                Constants.FREQ_QUES_COUNT, Constants.BOOKS_AVAILABLE, Constants.IS_SOLVING_OPEN));
        db.execSQL(table(Constants.QP_TABLE_NAME, Constants.QP_ID + " TEXT PRIMARY KEY",
                Constants.SUBJECT_ID, Constants.QP_URL, Constants.QP_DATE, Constants.QP_IS_SOLVED,
                Constants.QP_IS_OLD));
        // The composite key keeps the same module_id under two subjects as two rows, and lets a
        // repeated download of one subject's syllabus replace its rows.
        db.execSQL(table(Constants.MODULES_TABLE_NAME, Constants.MODULE_ID + " TEXT",
                Constants.SUBJECT_ID, Constants.MODULE_NAME, Constants.MODULE_LABEL,
                Constants.MODULE_HOURS, Constants.MODULE_CONTENT,
                "PRIMARY KEY (" + Constants.SUBJECT_ID + ", " + Constants.MODULE_ID + ")"));
        db.execSQL(table(Constants.NOTIF_TABLE, Constants.NOTIF_ID + " TEXT PRIMARY KEY",
                Constants.NOTIF_TITLE, Constants.NOTIF_CONTENT, Constants.NOTIF_UNREAD,
                Constants.NOTIF_TIMESTAMP));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Joins the column definitions with commas. For example, table("t", "a TEXT PRIMARY KEY", "b")
     * gives "CREATE TABLE t (a TEXT PRIMARY KEY, b)".
     */
    private static String table(String name, String... columns) {
        return "CREATE TABLE " + name + " (" + android.text.TextUtils.join(", ", columns) + ")";
    }

    private ArrayList<HashMap<String, String>> query(String sql, String... args) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // The first call to getReadableDatabase creates the file and runs onCreate. rawQuery binds
        // each args entry as text, and a null entry is rejected with IllegalArgumentException.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Values are read with getString, so numbers come back as text and SQL NULL
                    // comes back as null. Keys are the result column names or their aliases.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private boolean exists(String table, String column, String value) {
        // The table and column are concatenated into the SQL, so only fixed names should reach
        // them; the value is bound as a parameter. LIMIT 1 stops at the first match.
        return !query("SELECT 1 FROM " + table + " WHERE " + column + " = ? LIMIT 1", value).isEmpty();
    }

    /**
     * Inserts a row, replacing the stored one with the same key.
     */
    public void save(String table, ContentValues values) {
        // REPLACE deletes the conflicting row and inserts a new one. Columns missing from values
        // therefore become NULL instead of keeping their old contents, and the new row gets a new
        // rowid, so it sorts last in the rowid orderings below.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isInstituteIdInCourse(String instituteId) {
        return exists(Constants.COURSE_TABLE, Constants.INSTITUTE_ID, instituteId);
    }

    public ArrayList<HashMap<String, String>> getCourseData() {
        return query("SELECT * FROM " + Constants.COURSE_TABLE + " ORDER BY rowid");
    }

    public void truncateCourseTable() {
        // Removes every course row; semesters stay and still point at their course_id.
        getWritableDatabase().delete(Constants.COURSE_TABLE, null, null);
    }

    public ArrayList<HashMap<String, String>> getSemesters(String courseId) {
        // A course with no stored semesters gives an empty list.
        return query("SELECT * FROM " + Constants.SEMESTER_TABLE + " WHERE " + Constants.COURSE_ID
                + " = ? ORDER BY rowid", courseId);
    }

    public boolean isProductIdInSubjects(String productId) {
        return exists(Constants.SUBJECTS_TABLE_NAME, Constants.PRODUCT_ID, productId);
    }

    public ArrayList<HashMap<String, String>> getSubjectsList(String productId) {
        return query("SELECT * FROM " + Constants.SUBJECTS_TABLE_NAME + " WHERE " + Constants.PRODUCT_ID
                + " = ? ORDER BY rowid", productId);
    }

    public ArrayList<HashMap<String, String>> getQPList(String subjectId) {
        return query("SELECT * FROM " + Constants.QP_TABLE_NAME + " WHERE " + Constants.SUBJECT_ID
                + " = ? ORDER BY rowid", subjectId);
    }

    /**
     * One row: "qp_count", the solved papers, and "viva_count", the viva answers, over the
     * product's subjects.
     */
    public ArrayList<HashMap<String, String>> getQpAndViaTotal(String productId) {
        // TOTAL gives 0.0 when no subject matches, and the CAST turns that into 0, so the result
        // always has exactly one row. Text values are converted to numbers for the sum; for
        // example, "3" and "5" give qp_count 8.
        return query("SELECT CAST(TOTAL(" + Constants.QP_SOLVED_COUNT + ") AS INTEGER) AS qp_count, CAST(TOTAL("
                + Constants.VIVA_ANS_COUNT + ") AS INTEGER) AS viva_count FROM " + Constants.SUBJECTS_TABLE_NAME
                + " WHERE " + Constants.PRODUCT_ID + " = ?", productId);
    }

    public boolean isSubjectIdInModules(String subjectId) {
        return exists(Constants.MODULES_TABLE_NAME, Constants.SUBJECT_ID, subjectId);
    }

    public ArrayList<HashMap<String, String>> getModulesData(String subjectId) {
        return query("SELECT * FROM " + Constants.MODULES_TABLE_NAME + " WHERE " + Constants.SUBJECT_ID
                + " = ? ORDER BY rowid", subjectId);
    }

    public void insertNotifications(HashMap<String, String> notification) {
        ContentValues values = new ContentValues();
        // Each key has to be a notification column name, or the insert fails on an unknown column.
        for (String key : notification.keySet()) {
            values.put(key, notification.get(key));
        }
        save(Constants.NOTIF_TABLE, values);
    }

    /**
     * Newest first.
     */
    public ArrayList<HashMap<String, String>> getNotifications() {
        // The timestamps are compared as text, so this is newest first only when the stored format
        // sorts in time order.
        return query("SELECT * FROM " + Constants.NOTIF_TABLE + " ORDER BY " + Constants.NOTIF_TIMESTAMP + " DESC");
    }

    public boolean isUnreadNotification() {
        // Only the exact text "1" in the unread column counts.
        return exists(Constants.NOTIF_TABLE, Constants.NOTIF_UNREAD, "1");
    }

    public void markNotificationRead(String notificationId) {
        ContentValues values = new ContentValues();
        values.put(Constants.NOTIF_UNREAD, "0");
        // An id that matches no row updates nothing, without an error.
        getWritableDatabase().update(Constants.NOTIF_TABLE, values, Constants.NOTIF_ID + " = ?", new String[]{notificationId});
    }
}
