/*
 * Reads and writes an SQLite file whose tables must already exist, since onCreate and onUpgrade do
 * nothing. Idioms come from Idioms by category, favorites or a definition test, categories from
 * Categories by menu id, quizzes from Quizzes with their options from QuizDetail, and the last
 * visited lesson per topic is kept in LastVisits. Each method opens a database through the helper
 * and closes it at the end of its normal path, so no connection is held between calls.
 */
package com.norvotia.smartenglishidioms.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvotia.smartenglishidioms.model.IndexedText;
import com.norvotia.smartenglishidioms.model.Idiom;
import com.norvotia.smartenglishidioms.model.QuizQuestion;

import java.util.ArrayList;

public class IdiomDatabase extends SQLiteOpenHelper {

    /**
     * The version argument is ignored; 1 is always passed to the superclass.
     */
    public IdiomDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, 1);
    }

    /**
     * Left empty, so a new empty file gets no tables and the queries below throw on it.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {}

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {}

    public ArrayList<Idiom> getProverbs() {
        return getIdiomsByCategory(200);
    }

    public ArrayList<Idiom> getSlang() {
        return getIdiomsByCategory(201);
    }

    /**
     * Writes 1 or 0 into favorite for the row whose ROWID is idiomId, by replacing the ^val^
     * marker with that digit. Any exception is swallowed, so the caller gets no sign of a failed
     * update.
     */
    public void setFavorite(int idiomId, boolean isFavorite) {
        try {
            String Query = ("UPDATE Idioms SET favorite = ^val^ WHERE ROWID = " + idiomId).replace("^val^", isFavorite ? "1" : "0");
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(Query);
            db.close();
        } catch (Exception ignored) {
        }
    }

    public ArrayList<Idiom> getIdiomsByCategory(int catID) {
        // Column order matches the Idiom constructor, and IFNULL turns a missing favorite into
        // '0'. In the 99990 branch IFNULL makes rows with no CatID count as 0, so they are
        // included.
        String Query = "SELECT ROWID, CatID, Idiom, Define, Ex, IFNULL(favorite,'0') FROM Idioms";

        // 99999 selects the favorites, 99990 all idioms up to category 160
        if (catID == 99999) {
            Query = Query + " WHERE favorite = 1";
        } else if (catID != 99990)
            Query = Query + " WHERE CatID = " + catID;
        else
            Query = Query + " WHERE IFNULL(CatID,0) <= 160";

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Idiom> list = new ArrayList<Idiom>();

        // No ORDER BY is given, so rows come back in whatever order SQLite returns.
        Cursor cursor = db.rawQuery(Query, null);
        while (cursor.moveToNext()) {
            Idiom curIdiom = new Idiom(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
            list.add(curIdiom);
        }
        cursor.close();
        db.close();

        return list;
    }

    public ArrayList<Idiom> getIdiomsNotMentionedInDefinition() {
        String Query = "SELECT ROWID, CatID, Idiom, Define, Ex, IFNULL(favorite,'0') FROM Idioms";
        // Keeps rows whose definition doesn't contain the idiom text: Idiom "let go" with Define
        // "to let go of something" is dropped. SQLite's LIKE ignores ASCII case, and a NULL Define
        // or Idiom makes the test NULL, which also drops the row.
        Query = Query + " WHERE IFNULL(CatID,0) <= 160 AND NOT Define LIKE '%' || Idiom || '%'";

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Idiom> list = new ArrayList<Idiom>();

        Cursor cursor = db.rawQuery(Query, null);
        while (cursor.moveToNext()) {
            Idiom curIdiom = new Idiom(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
            list.add(curIdiom);
        }
        cursor.close();
        db.close();

        return list;
    }

    public int getLastLessonId(String topic) {
        // Stays -1 when the topic has no row; otherwise the first LessonID read, since the loop
        // breaks after one.
        int found = -1;
        String Query = "SELECT LessonID FROM LastVisits WHERE Topic = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(topic)});
        while (cursor.moveToNext()) {
            found = cursor.getInt(0);
            break;
        }
        cursor.close();
        db.close();

        return found;
    }

    public void clearLastVisit(String topic, int lesson) {
        // Removes every LastVisits row for the topic.
        String Query = "DELETE FROM LastVisits WHERE Topic=?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(Query, new Object[]{String.valueOf(topic)});
        db.close();
    }

    public void saveLastVisit(String topic, int lesson) {
        // Deleting before inserting keeps at most one row per topic, which is what getLastLessonId
        // reads. The topic is bound as a parameter, while lesson is an int written into the SQL
        // text.
        String Query = "DELETE FROM LastVisits WHERE Topic=?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(Query, new Object[]{String.valueOf(topic)});
        Query = "INSERT INTO LastVisits (Topic, LessonID) VALUES(?, " + lesson + ")";
        db.execSQL(Query, new Object[]{String.valueOf(topic)});
        db.close();
    }

    public ArrayList<IndexedText> getCategories() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<IndexedText> list = new ArrayList<IndexedText>();

        // Only menu 1 categories, sorted by name, each as an IndexedText of id and name.
        Cursor cursor = db.rawQuery("SELECT CatID, CatName FROM Categories WHERE MenuID = 1 ORDER BY CatName ASC", null);
        while (cursor.moveToNext()) {
            IndexedText curCat = new IndexedText(cursor.getInt(0), cursor.getString(1));
            list.add(curCat);
        }
        cursor.close();
        db.close();

        return list;
    }

    public ArrayList<IndexedText> getQuizCategories() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<IndexedText> list = new ArrayList<IndexedText>();

        // Menus 6 and 7 together, ordered by id rather than name.
        Cursor cursor = db.rawQuery("SELECT CatID, CatName FROM Categories WHERE MenuID = 6 OR MenuID = 7 ORDER BY CatID ASC", null);
        while (cursor.moveToNext()) {
            IndexedText curCat = new IndexedText(cursor.getInt(0), cursor.getString(1));
            list.add(curCat);
        }
        cursor.close();
        db.close();

        return list;
    }

    public ArrayList<QuizQuestion> getQuizzes(int catID) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<QuizQuestion> list = new ArrayList<QuizQuestion>();

        String Query = "SELECT QuizID, CatID, Content, Answer FROM Quizzes WHERE CatID = " + catID;
        Cursor cursor = db.rawQuery(Query, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count++;
            // The constructor takes CatID first and QuizID second, the reverse of the SELECT
            // order. number counts from 1 in the order rows are read.
            QuizQuestion q = new QuizQuestion(cursor.getInt(1), cursor.getInt(0), cursor.getString(2));
            q.answer = cursor.getString(3);
            q.number = count;

            // A second cursor per quiz reads its options; codes a, b and c, matched without regard
            // to case, fill optionA, optionB and optionC.
            String detailQuery = "SELECT Content, Code FROM QuizDetail WHERE QuizID = " + cursor.getInt(0);
            Cursor detailCursor = db.rawQuery(detailQuery, null);
            while (detailCursor.moveToNext()) {
                if (detailCursor.getString(1).toLowerCase().equalsIgnoreCase("a"))
                    q.optionA = detailCursor.getString(0);
                else if (detailCursor.getString(1).toLowerCase().equalsIgnoreCase("b"))
                    q.optionB = detailCursor.getString(0);
                else if (detailCursor.getString(1).toLowerCase().equalsIgnoreCase("c"))
                    q.optionC = detailCursor.getString(0);
                else if (detailCursor.getString(1).toLowerCase().equalsIgnoreCase("d"))
                    detailCursor.getString(0);
            }
            detailCursor.close();
            list.add(q);
        }
        cursor.close();
        db.close();

        // Only the final question is marked isLast; an empty result stays empty.
        if (!list.isEmpty())
            list.get(list.size() - 1).isLast = true;

        return list;
    }
}
