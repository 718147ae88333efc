/*
 * Stores quiz questions in a SQLite table and reads them back in three ways: as a flat list, as
 * the questions for one point of interest within an itinerary, or grouped into one quiz per point
 * of interest. The column-name constants are used by the CREATE and DROP statements and by every
 * query, so renaming a column here changes all of them together. Syncing reads the current rows
 * through selectAllQuestion, marks them all for deletion, clears the mark on each question it
 * receives, and then deletes whatever is still marked. Reads fill Question and Quizz objects from
 * cursor columns by position, so each select list and its getter indexes must stay in step.
 * Answering a question stores the user's choice and passes the points earned to the handler.
 */
package com.qualetor.astragale.BDD.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualetor.astragale.BDD.object.Question;
import com.qualetor.astragale.BDD.object.Quizz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionDAO {

    /**************************************** DECLARATION **************************************/
    public static final String TABLE_NAME = "question";

    /**
     * The primary key takes the nid carried by each Question; inserts write it explicitly instead
     * of letting SQLite pick one.
     */
    public static final String KEY = "nid_question";
    public static final String NOM = "name";
    public static final String PROPOSITION1 = "proposition1";
    public static final String PROPOSITION2 = "proposition2";
    public static final String PROPOSITION3 = "proposition3";
    public static final String PROPOSITION4 = "proposition4";
    public static final String PROPOSITION5 = "proposition5";
    public static final String REPONSE = "anwser";
    /**
     * The user's chosen answer: 0 counts as unanswered, and a value above 0 counts as answered
     * when quizzes are grouped.
     */
    public static final String MA_REPONSE = "user_anwser";
    public static final String NB_POINT = "points";
    public static final String ID_ITI = "id_iti";
    public static final String ID_POI = "id_poi";
    public static final String INDEX = "index_question";
    /**
     * Sync flag: rows set to 1 during insertOrUpdateQuestionList are removed at the end of that
     * call unless the incoming list resets them to 0.
     */
    public static final String TO_DELETE = "to_delete";

    public static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
                                                                KEY + " INTEGER PRIMARY KEY, " +
                                                                NOM + " TEXT, " +
                                                                PROPOSITION1 + " TEXT, " +
                                                                PROPOSITION2 + " TEXT, " +
                                                                PROPOSITION3 + " TEXT, " +
                                                                PROPOSITION4 + " TEXT, " +
                                                                PROPOSITION5 + " TEXT, " +
                                                                REPONSE + " INTEGER, " +
                                                                MA_REPONSE + " INTEGER, " +
                                                                NB_POINT + " INTEGER, " +
                                                                ID_ITI + " INTEGER, " +
                                                                ID_POI + " INTEGER, " +
                                                                INDEX + " INTEGER, " +
                                                                TO_DELETE + " INTEGER);";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    /**************************************************************************************/
    /******************************************* SQL **************************************/
    /**************************************************************************************/

    public static void insertOrUpdateQuestionList(SQLiteDatabase mDb, final List<Question> lQuestions) {

        // Only key, name, both answers and points are loaded, which is enough because the stored
        // copies are used just for nid lookup and the user-answer check.
        List<Question> listBDD = selectAllQuestion (mDb);
        // Maps each stored nid to its stored question so incoming questions can be sorted into
        // updates or inserts.
        HashMap<Long, Question> mapBDD = new HashMap<Long, Question>();

        // Mark every stored question for deletion; the ones still received are unmarked below
        mDb.beginTransaction();
        // Runs in its own transaction, which is committed before the incoming list is applied.
        for (int i = 0; i < listBDD.size(); i++) {
            final Question question = listBDD.get(i);
            ContentValues cvUpdate = new ContentValues();
            cvUpdate.put(QuestionDAO.TO_DELETE, 1);

            mDb.update(QuestionDAO.TABLE_NAME, cvUpdate,
                    QuestionDAO.KEY + " = ?",
                    new String[]{String.valueOf(question.getNid())});

            mapBDD.put(question.getNid(), question);
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();

        mDb.beginTransaction();
        for (int i = 0; i < lQuestions.size(); i++) {
            final Question question = lQuestions.get(i);

            ContentValues cv = new ContentValues();
            // Every received question is unmarked, including one the user has already answered, so
            // it survives the final delete.
            cv.put(QuestionDAO.TO_DELETE, 0);

            if (mapBDD.containsKey(question.getNid())) {
                // Questions already answered by the user keep their stored content
                if (mapBDD.get(question.getNid()).getAnwserUser() == 0) {
                    cv.put(QuestionDAO.ID_ITI, question.getIdIti());
                    cv.put(QuestionDAO.ID_POI, question.getIdPoi());
                    cv.put(QuestionDAO.INDEX, question.getIndex());
                    // Only reached when the stored answer is already 0, so a question's content is
                    // refreshed only while it is still unanswered.
                    cv.put(QuestionDAO.MA_REPONSE, 0);
                    cv.put(QuestionDAO.NB_POINT, question.getValue());
                    cv.put(QuestionDAO.NOM, question.getQuestion());
                    cv.put(QuestionDAO.PROPOSITION1, question.getProposition1());
                    cv.put(QuestionDAO.PROPOSITION2, question.getProposition2());
                    cv.put(QuestionDAO.PROPOSITION3, question.getProposition3());
                    cv.put(QuestionDAO.PROPOSITION4, question.getProposition4());
                    cv.put(QuestionDAO.PROPOSITION5, question.getProposition5());
                    cv.put(QuestionDAO.REPONSE, question.getAnwserReal());
                }
                // Runs even when cv holds only the flag, so an answered question is kept with its
                // old content and answer.
                mDb.update(QuestionDAO.TABLE_NAME, cv,
                        QuestionDAO.KEY + " = ?",
                        new String[]{String.valueOf(question.getNid())});

            } else {
                // A new row keeps the remote nid as its key and starts unanswered.
                cv.put(QuestionDAO.KEY, question.getNid());
                cv.put(QuestionDAO.ID_ITI, question.getIdIti());
                cv.put(QuestionDAO.ID_POI, question.getIdPoi());
                cv.put(QuestionDAO.INDEX, question.getIndex());
                cv.put(QuestionDAO.MA_REPONSE, 0);
                cv.put(QuestionDAO.NB_POINT, question.getValue());
                cv.put(QuestionDAO.NOM, question.getQuestion());
                cv.put(QuestionDAO.PROPOSITION1, question.getProposition1());
                cv.put(QuestionDAO.PROPOSITION2, question.getProposition2());
                cv.put(QuestionDAO.PROPOSITION3, question.getProposition3());
                cv.put(QuestionDAO.PROPOSITION4, question.getProposition4());
                cv.put(QuestionDAO.PROPOSITION5, question.getProposition5());
                cv.put(QuestionDAO.REPONSE, question.getAnwserReal());
                mDb.insert(QuestionDAO.TABLE_NAME, null, cv);
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();

        // Removes the stored rows whose nids were absent from lQuestions. For example, with stored
        // {1,2,3} and received {2,4}, rows 1 and 3 are deleted, 2 is updated and 4 is inserted. An
        // empty list removes every row.
        mDb.delete(QuestionDAO.TABLE_NAME,
                QuestionDAO.TO_DELETE + " = ?",
                new String[]{String.valueOf(1)});
    }

    /**
     * Returns only nid, text, real answer, user answer and points, so propositions, ids and index
     * keep the defaults of a new Question. An empty table gives an empty list.
     */
    public static List<Question> selectAllQuestion(SQLiteDatabase mDb) {

        List<Question> lQuestions = new ArrayList<Question>();
        Cursor mCursor = mDb.rawQuery("SELECT "
                + QuestionDAO.KEY + ", "
                + QuestionDAO.NOM + ", "
                + QuestionDAO.REPONSE + ", "
                + QuestionDAO.MA_REPONSE + ", "
                + QuestionDAO.NB_POINT + " "
                + "FROM " + QuestionDAO.TABLE_NAME, new String[]{});

        while (mCursor.moveToNext()) {
            final Question question = new Question();
            question.setNid(mCursor.getLong(0));
            question.setQuestion(mCursor.getString(1));
            question.setAnwserReal(mCursor.getInt(2));
            question.setAnwserUser(mCursor.getInt(3));
            question.setValue(mCursor.getInt(4));
            lQuestions.add(question);
        }
        mCursor.close();
        return lQuestions;
    }

    /**
     * Returns the questions for one POI of one itinerary, sorted by their index. Both ids are
     * written into the SQL text as numbers, not bound as arguments.
     */
    public static List<Question> selectAllQuestionPoi(SQLiteDatabase mDb, long idPOI, long idIti) {

        List<Question> listBDD = new ArrayList<Question>();

        Cursor mCursor = mDb.rawQuery("SELECT " +
                                                "Q." + QuestionDAO.KEY + ", " +
                                                "Q." + QuestionDAO.NOM + ", " +
                                                "Q." + QuestionDAO.PROPOSITION1 + ", " +
                                                "Q." + QuestionDAO.PROPOSITION2 + ", " +
                                                "Q." + QuestionDAO.PROPOSITION3 + ", " +
                                                "Q." + QuestionDAO.PROPOSITION4 + ", " +
                                                "Q." + QuestionDAO.PROPOSITION5 + ", " +
                                                "Q." + QuestionDAO.REPONSE + ", " +
                                                "Q." + QuestionDAO.MA_REPONSE + ", " +
                                                "Q." + QuestionDAO.NB_POINT + ", " +
                                                "Q." + QuestionDAO.ID_ITI + ", " +
                                                "Q." + QuestionDAO.ID_POI + ", " +
                                                "Q." + QuestionDAO.INDEX + " " +
                                        "FROM " + QuestionDAO.TABLE_NAME + " Q " +
                                        "WHERE Q." + QuestionDAO.ID_ITI + " = " + idIti + " " +
                                                "AND " + QuestionDAO.ID_POI + " = " + idPOI + " " +
                                        "ORDER BY Q." + QuestionDAO.INDEX + " ASC", new String[]{});

        // The cursor indexes follow the select list: 0 is the key, 1 to 6 are the text columns, 7
        // and 8 are the real and user answers, and 9 to 12 are points, itinerary, POI and index.
        while (mCursor.moveToNext()) {
            Question question = new Question();
            question.setNid(mCursor.getLong(0));
            question.setQuestion(mCursor.getString(1));
            question.setProposition1(mCursor.getString(2));
            question.setProposition2(mCursor.getString(3));
            question.setProposition3(mCursor.getString(4));
            question.setProposition4(mCursor.getString(5));
            question.setProposition5(mCursor.getString(6));
            question.setAnwserReal(mCursor.getInt(7));
            question.setAnwserUser(mCursor.getInt(8));
            question.setValue(mCursor.getInt(9));
            question.setIdIti(mCursor.getLong(10));
            question.setIdPoi(mCursor.getLong(11));
            question.setIndex(mCursor.getInt(12));
            listBDD.add(question);
        }
        mCursor.close();
        return listBDD;
    }

    /**
     * Builds one Quizz per POI of the itinerary, each holding its questions in index order. A quiz
     * is finished only when every one of its questions has a user answer.
     */
    public static HashMap<Long, Quizz> selectListQuizzByIti(SQLiteDatabase mDb, long idIti) {

        HashMap<Long, Quizz> map = new HashMap<Long, Quizz>();
        Cursor mCursor = mDb.rawQuery("SELECT " +
                                                "Q." + QuestionDAO.KEY + ", " +
                                                "Q." + QuestionDAO.NOM + ", " +
                                                "Q." + QuestionDAO.PROPOSITION1 + ", " +
                                                "Q." + QuestionDAO.PROPOSITION2 + ", " +
                                                "Q." + QuestionDAO.PROPOSITION3 + ", " +
                                                "Q." + QuestionDAO.PROPOSITION4 + ", " +
                                                "Q." + QuestionDAO.PROPOSITION5 + ", " +
                                                "Q." + QuestionDAO.REPONSE + ", " +
                                                "Q." + QuestionDAO.MA_REPONSE + ", " +
                                                "Q." + QuestionDAO.NB_POINT + ", " +
                                                "Q." + QuestionDAO.ID_ITI + ", " +
                                                "Q." + QuestionDAO.ID_POI + ", " +
                                                "Q." + QuestionDAO.INDEX + " " +
                                        "FROM " + QuestionDAO.TABLE_NAME + " Q " +
                                        "WHERE Q." + QuestionDAO.ID_ITI + " = " + idIti + " " +
                                        "ORDER BY Q." + QuestionDAO.ID_POI + " ASC, " +
                                                "Q." + QuestionDAO.INDEX + " ASC", new String[]{});

        // idPOI is the POI of the quiz being filled, with 0 meaning none has started yet. totalQ
        // and countUserAnwser count that quiz's questions and how many of them are answered.
        long idPOI = 0, totalQ = 0, countUserAnwser = 0;
        while (mCursor.moveToNext()) {
            Question question = new Question();
            question.setNid(mCursor.getLong(0));
            question.setQuestion(mCursor.getString(1));
            question.setProposition1(mCursor.getString(2));
            question.setProposition2(mCursor.getString(3));
            question.setProposition3(mCursor.getString(4));
            question.setProposition4(mCursor.getString(5));
            question.setProposition5(mCursor.getString(6));
            question.setAnwserReal(mCursor.getInt(7));
            question.setAnwserUser(mCursor.getInt(8));
            question.setValue(mCursor.getInt(9));
            question.setIdIti(mCursor.getLong(10));
            question.setIdPoi(mCursor.getLong(11));
            question.setIndex(mCursor.getInt(12));

            // Sorting by POI keeps each POI's rows together, so this branch runs once per POI, at
            // its first row.
            if (!map.containsKey(question.getIdPoi())) {
                // Rows are ordered by POI: close the previous quizz before starting a new one
                if (idPOI >0) {
                    Quizz quizz = map.get(idPOI);
                    // Finalises the previous quiz with the counts gathered before they are reset
                    // for the new one.
                    quizz.setFinished(totalQ == countUserAnwser);
                }

                totalQ = 0;
                countUserAnwser = 0;

                Quizz quizz = new Quizz();
                quizz.setFinished(false);
                quizz.setIdPOI(question.getIdPoi());

                List<Question> listQuestion = new ArrayList<Question>();
                quizz.setListQuestion(listQuestion);

                idPOI = question.getIdPoi();
                map.put(question.getIdPoi(), quizz);
            }
            totalQ ++;

            // The rule used here is that a user answer above 0 counts as answered.
            if (question.getAnwserUser() > 0) {
                countUserAnwser ++;
            }

            Quizz quizz = map.get(question.getIdPoi());
            List<Question> listQuestion = quizz.getListQuestion();
            listQuestion.add(question);
        }

        // The last quiz has no following row to close it, so it is finalised here. For example,
        // rows for POI 5 with user answers 3 and 0, then POI 7 with answer 2, give quiz 5 at 1 of
        // 2 (not finished) and quiz 7 at 1 of 1 (finished).
        if (idPOI >0) {
            Quizz quizz = map.get(idPOI);
            quizz.setFinished(countUserAnwser == totalQ);
        }
        mCursor.close();
        return map;
    }

    /**
     * Stores only the user's answer for this nid, then sends the handler the points earned,
     * computed from the in-memory question rather than the stored row.
     */
    public static void updateQuestion (SQLiteDatabase mDb, DataBHandler mHandler, Question question) {

        ContentValues cv = new ContentValues();
        cv.put(QuestionDAO.MA_REPONSE, question.getAnwserUser());

        mDb.update(QuestionDAO.TABLE_NAME, cv,
                QuestionDAO.KEY + " = ?",
                new String[]{String.valueOf(question.getNid())});

        // Full value for a correct answer, otherwise 0. For example, with a value of 10 and a real
        // answer of 2, a user answer of 2 sends 10 and a user answer of 3 sends 0.
        mHandler.onUpdateQuestion(question.getAnwserUser() == question.getAnwserReal() ? question.getValue() : 0);
    }
}
