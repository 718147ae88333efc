package com.qualetor.astragale.BDD.object;

import java.util.Date;

/**
 * Plain data holder for the single configuration row (id 0). The date stays null until set.
 */
public class Configuration {
    private int id;
    private Date lastUpdateZip;

    public Configuration(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getLastUpdateZip() {
        return lastUpdateZip;
    }

    public void setLastUpdateZip(Date lastUpdateZip) {
        this.lastUpdateZip = lastUpdateZip;
    }
}
