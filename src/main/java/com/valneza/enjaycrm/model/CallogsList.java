/*
 * Serializable object for one call-log row. It also serves as a list entry that can act as a
 * section header (headerFlag with headertext) or be marked selected. Most string getters replace a
 * null field with "" and store it, so after the first read that field is no longer null.
 * getHeadertext, getEndDate, getPhotoUrl and getDestino return the raw value, which may be null.
 * The three constructors fill different subsets: the empty one sets nothing, the short one sets
 * name, number and photo, and the long one sets everything except id and photoUrl.
 */
package com.valneza.enjaycrm.model;

import java.io.Serializable;

public class CallogsList implements Serializable {

    /**
     * Fixed stream version. Java serialization rejects saved instances whose version differs from
     * the class's, so change it only when a field change makes old saved data incompatible.
     */
    private static final long serialVersionUID = 1L;
    public int id;
    public String pnName;
    private String subject, direction, sdate, destino, sourceno, totaltime, status, Description;
    public boolean selected, headerFlag;
    public String headertext, tag;
    private String photoUrl;
    private String endDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets only name, number and photo. The other strings stay null until a normalizing getter
     * replaces them with "", and headertext and endDate stay null.
     */
    public CallogsList(String pnName, String destino, String photoUrl) {
        this.pnName = pnName;
        this.destino = destino;
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public CallogsList() {

    }

    /**
     * Returns destino as stored, possibly null. getDestiNo below returns the same field but swaps
     * null for "".
     */
    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    /**
     * Leaves id at 0 and photoUrl null, so getPhotoUrl returns null for objects built this way.
     */
    public CallogsList(String subject, String direction, String sdate, String destino, String sourceno, String totaltime, String status, String description, boolean selected, boolean headerFlag, String headertext, String tag, String pnName, String endDate) {
        this.subject = subject;
        this.direction = direction;
        this.sdate = sdate;
        this.destino = destino;
        this.sourceno = sourceno;
        this.totaltime = totaltime;
        this.status = status;
        this.Description = description;
        this.selected = selected;
        this.headerFlag = headerFlag;
        this.headertext = headertext;
        this.tag = tag;
        this.pnName = pnName;
        this.endDate = endDate;
    }

    /**
     * Example: on an object built with the empty constructor this returns "", and from then on
     * pnName holds "", so later direct reads of the public field also see "".
     */
    public String getPnName() {
        if (pnName == null) {
            pnName = "";
        }
        return pnName;
    }

    public String getTag() {
        if (tag == null) {
            tag = "";
        }
        return tag;
    }

    /**
     * A null tag is stored as "", so this setter never makes the field null.
     */
    public void setTag(String tag) {
        if (tag == null) {
            this.tag = "";
        } else {
            this.tag = tag;
        }
    }

    public String getSubject() {
        if (subject == null) {
            subject = "";
        }
        return subject;
    }

    public String getDirection() {
        if (direction == null) {
            direction = "";
        }
        return direction;
    }

    public String getSDate() {
        if (sdate == null) {
            sdate = "";
        }
        return sdate;
    }

    public String getDestiNo() {
        if (destino == null) {
            destino = "";
        }
        return destino;
    }

    public String getSourceNo() {
        if (sourceno == null) {
            sourceno = "";
        }
        return sourceno;
    }

    public String getTotalTime() {
        if (totaltime == null) {
            totaltime = "";
        }
        return totaltime;
    }

    public String getStatus() {
        if (status == null) {
            status = "";
        }
        return status;
    }

    public String getDescription() {
        if (Description == null) {
            Description = "";
        }
        return Description;
    }

    public void setDescription(String Description) {
        if (Description == null) {
            this.Description = "";
        } else {
            this.Description = Description;
        }
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getHeadertext() {
        return headertext;
    }

    public boolean isHeaderFlag() {
        return headerFlag;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
