/*
 * Holds one quiz question: up to five answer texts, the number of the right answer, the number the
 * user chose and the points at stake. The question is linked to an itinerary and to a POI by nid
 * and ordered by index, and Quizz gathers such questions per POI.
 */
package com.qualetor.astragale.BDD.object;

/**
 * Plain data holder for one quiz question. Every field starts at the Java default (null or 0).
 */
public class Question {
    private long nid;
    private String question;
    private String proposition1;
    private String proposition2;
    private String proposition3;
    private String proposition4;
    /**
     * Propositions 1 to 5 line up with the 1-based numbers in anwserReal and anwserUser, so
     * anwserReal 3 points at proposition3. Unused slots stay null.
     */
    private String proposition5;
    /**
     * The right answer, as the 1-based number of the proposition.
     */
    private int anwserReal;
    /**
     * The user's answer, as the 1-based number of the proposition. 0 means not answered.
     */
    private int anwserUser;
    /**
     * Points earned by a right answer.
     */
    private int value;
    /**
     * Both links are plain nids with no check here. A question can carry either one or both, and
     * each stays 0 until set.
     */
    private long idIti;
    private long idPoi;
    private int index;

    public Question(){

    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getProposition1() {
        return proposition1;
    }

    public void setProposition1(String proposition1) {
        this.proposition1 = proposition1;
    }

    public String getProposition2() {
        return proposition2;
    }

    public void setProposition2(String proposition2) {
        this.proposition2 = proposition2;
    }

    public String getProposition3() {
        return proposition3;
    }

    public void setProposition3(String proposition3) {
        this.proposition3 = proposition3;
    }

    public String getProposition4() {
        return proposition4;
    }

    public void setProposition4(String proposition4) {
        this.proposition4 = proposition4;
    }

    public String getProposition5() {
        return proposition5;
    }

    public void setProposition5(String proposition5) {
        this.proposition5 = proposition5;
    }

    public int getAnwserReal() {
        return anwserReal;
    }

    public void setAnwserReal(int anwserReal) {
        this.anwserReal = anwserReal;
    }

    /**
     * The answer is right when this equals getAnwserReal(), e.g. both 2. The default 0 matches no
     * proposition number.
     */
    public int getAnwserUser() {
        return anwserUser;
    }

    public void setAnwserUser(int anwserUser) {
        this.anwserUser = anwserUser;
    }

    public int getValue() {
        return value;
    }

    /**
     * Stores any int with no range check, negative points included.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public long getIdIti() {
        return idIti;
    }

    public void setIdIti(long idIti) {
        this.idIti = idIti;
    }

    public long getIdPoi() {
        return idPoi;
    }

    public void setIdPoi(long idPoi) {
        this.idPoi = idPoi;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
