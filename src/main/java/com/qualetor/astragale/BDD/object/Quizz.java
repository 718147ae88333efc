package com.qualetor.astragale.BDD.object;

import java.util.List;

/**
 * The questions of one POI, with whether the user answered them all. Every field starts at the
 * Java default (null, 0 or false).
 */
public class Quizz {
    private long idPOI;
    private boolean finished;
    private List<Question> listQuestion;

    public Quizz(){

    }

    public void setIdPOI(long idPOI) {
        this.idPOI = idPOI;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that adds questions changes this
     * object.
     */
    public List<Question> getListQuestion() {
        return listQuestion;
    }

    /**
     * Stores the given reference. Later changes the caller makes to that list show through
     * getListQuestion().
     */
    public void setListQuestion(List<Question> listQuestion) {
        this.listQuestion = listQuestion;
    }
}
