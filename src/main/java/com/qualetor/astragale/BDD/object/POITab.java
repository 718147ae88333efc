/*
 * Holds the content of one POI tab in plain fields filled through setters: a title and HTML text,
 * a body image and a head image each with alt text, audio and video strings with their button
 * labels, and srt and view360 strings. The tab is tied to its POI by idPOI and carries an index.
 */
package com.qualetor.astragale.BDD.object;

/**
 * Plain data holder for one tab (screen) of a POI. Every field starts at the Java default (null or
 * 0).
 */
public class POITab {
    private long nid;
    /**
     * Title of the tab; null until setTitle is called.
     */
    private String title;
    /**
     * HTML text of the tab.
     */
    private String description;
    private String lexique;
    private int index;
    private String imageUrl;
    private String imageAlt;
    /**
     * Links the tab to its POI by that POI's nid. Note the spelling idPOI, where Question and
     * Photo use idPoi.
     */
    private long idPOI;
    /**
     * The banner image shown at the top of the tab.
     */
    private String headImageUrl;
    private String headImageAlt;
    private String audio;
    private String video;
    /**
     * Labels of the audio and video buttons.
     */
    private String audioL;
    private String videoL;
    /**
     * Both strings are kept as given, with no check on their format, and stay null when never set.
     */
    private String srt;
    private String view360;

    /**
     * Builds an empty tab: strings stay null and nid, index and idPOI stay 0 until the setters
     * run. A caller must set idPOI before the tab points at any POI.
     */
    public POITab(){

    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLexique() {
        return lexique;
    }

    public void setLexique(String lexique) {
        this.lexique = lexique;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageAlt() {
        return imageAlt;
    }

    public void setImageAlt(String imageAlt) {
        this.imageAlt = imageAlt;
    }

    public long getIdPOI() {
        return idPOI;
    }

    public void setIdPOI(long idPOI) {
        this.idPOI = idPOI;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getHeadImageAlt() {
        return headImageAlt;
    }

    public void setHeadImageAlt(String headImageAlt) {
        this.headImageAlt = headImageAlt;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAudioL() {
        return audioL;
    }

    public void setAudioL(String audioL) {
        this.audioL = audioL;
    }

    public String getVideoL() {
        return videoL;
    }

    public void setVideoL(String videoL) {
        this.videoL = videoL;
    }

    public String getSrt() {
        return srt;
    }

    public void setSrt(String srt) {
        this.srt = srt;
    }

    public String getView360() {
        return view360;
    }

    public void setView360(String view360) {
        this.view360 = view360;
    }
}
