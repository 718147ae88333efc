/*
 * Holds the stored data for one point of interest as plain mutable fields: text, coordinates, a
 * polygon string, beacon identifiers, a parent reference, display and state flags, image and plan
 * values, and lists of tabs and buttons. Each getter returns its field as it stands, and each
 * setter overwrites it without checking or converting it, so callers fill an instance field by
 * field after using the empty constructor.
 */
package com.qualetor.astragale.BDD.object;

import java.util.ArrayList;
import java.util.List;

public class PointOfInterest {
    private String name;
    private String description;
    /**
     * Kept as a raw String; nothing here parses or validates it.
     */
    private String polygone;
    private double latitude;
    private double longitude;
    /**
     * Protected, like poi, so subclasses and classes in the same package can read and write it
     * directly without going through the setters.
     */
    protected int index;
    private long nid;
    private boolean earphone;
    private boolean visited;
    private boolean isFavorite;
    private boolean seeUserPosition;
    private String idBeacon;
    private boolean isParent;
    private long nidParent;
    /**
     * Stored as an int rather than a boolean, so any value passed to setToDelete is kept as is.
     */
    private int toDelete;
    private long idBeaconDrupal;
    private String imageUrl;
    private String imageAlt;
    private String imagePlan;
    /**
     * The four plan bounds are independent doubles; no method checks that the south-west values
     * are below the north-east values, and each stays 0.0 until it is set.
     */
    private double southWestLatPlan;
    private double southWestLonPlan;
    private double northEastLatPlan;
    private double northEastLonPlan;
    /**
     * Both lists start empty, so a freshly built object returns an empty list rather than null;
     * passing null to setTabs or setButtons removes that guarantee.
     */
    private List<POITab> tabs = new ArrayList<>();
    private List<POIButton> buttons = new ArrayList<>();
    /**
     * All three flags start false, and each has its own accessor pair below.
     */
    private boolean isParentBloqued, isparentVisited, hereTodeblock;
    private int levelDetectionBeacon;
    /**
     * This is the only field with a non-default starting value: every new instance reports isPoi()
     * as true until setPoi(false) is called.
     */
    protected boolean poi=true;

    public boolean isPoi() {
        return poi;
    }

    public void setPoi(boolean poi) {
        this.poi = poi;
    }

    /**
     * Leaves every other field at its Java default: 0 or 0.0 for numbers, false for flags and null
     * for strings.
     */
    public PointOfInterest(){

    }

    public boolean isParentBloqued(){
        return isParentBloqued;
    }

    public void setIsParentBloqued(boolean parentBloqued){
        isParentBloqued = parentBloqued;
    }

    public boolean isparentVisited() {
        return isparentVisited;
    }

    public void setIsparentVisited(boolean isparentVisited) {
        this.isparentVisited = isparentVisited;
    }

    public long getIdBeaconDrupal() {
        return idBeaconDrupal;
    }

    public void setIdBeaconDrupal(long idBeaconDrupal) {
        this.idBeaconDrupal = idBeaconDrupal;
    }

    public long getNid() {
        return nid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPolygone() {
        return polygone;
    }

    public void setPolygone(String polygone) {
        this.polygone = polygone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean isVisited) {
        this.visited = isVisited;
    }

    public boolean isEarphone() {
        return earphone;
    }

    public void setEarphone(boolean isEarphone) {
        this.earphone = isEarphone;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isSeeUserPosition() {
        return seeUserPosition;
    }

    public void setSeeUserPosition(boolean seeUserPosition) {
        this.seeUserPosition = seeUserPosition;
    }

    public String getIdBeacon() {
        return idBeacon;
    }

    public void setIdBeacon(String idBeacon) {
        this.idBeacon = idBeacon;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public long getNidParent() {
        return nidParent;
    }

    public void setNidParent(long nidParent) {
        this.nidParent = nidParent;
    }

    public int getToDelete() {
        return toDelete;
    }

    public void setToDelete(int toDelete) {
        this.toDelete = toDelete;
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

  public String getImagePlan() {
    return imagePlan;
  }

  public void setImagePlan(String imagePlan) {
    this.imagePlan = imagePlan;
  }

  public double getSouthWestLatPlan() {
    return southWestLatPlan;
  }

  public void setSouthWestLatPlan(double southWestLatPlan) {
    this.southWestLatPlan = southWestLatPlan;
  }

  public double getSouthWestLonPlan() {
    return southWestLonPlan;
  }

  public void setSouthWestLonPlan(double southWestLonPlan) {
    this.southWestLonPlan = southWestLonPlan;
  }

  public double getNorthEastLatPlan() {
    return northEastLatPlan;
  }

  public void setNorthEastLatPlan(double northEastLatPlan) {
    this.northEastLatPlan = northEastLatPlan;
  }

  public double getNorthEastLonPlan() {
    return northEastLonPlan;
  }

  public void setNorthEastLonPlan(double northEastLonPlan) {
    this.northEastLonPlan = northEastLonPlan;
  }

    /**
     * Returns the live list, not a copy, so adding or removing tabs through the result changes
     * this object.
     */
    public List<POITab> getTabs() {
        return tabs;
    }

    /**
     * Stores the given reference itself, so later changes the caller makes to that list show up
     * here.
     */
    public void setTabs(List<POITab> tabs) {
        this.tabs = tabs;
    }

    /**
     * As with getTabs, the caller receives the stored list and can modify it in place.
     */
    public List<POIButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<POIButton> buttons) {
        this.buttons = buttons;
    }

    public boolean isHereTodeblock() {
        return hereTodeblock;
    }

    public void setHereTodeblock(boolean hereTodeblock) {
        this.hereTodeblock = hereTodeblock;
    }

    public int getLevelDetectionBeacon() {
        return levelDetectionBeacon;
    }

    public void setLevelDetectionBeacon(int levelDetectionBeacon) {
        this.levelDetectionBeacon = levelDetectionBeacon;
    }
}
