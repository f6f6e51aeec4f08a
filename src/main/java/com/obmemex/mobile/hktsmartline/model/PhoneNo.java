/*
 * A plain holder for one stored phone number with its row id and description; the setters do no
 * checks, so null or duplicate values pass through as given.
 */
package com.obmemex.mobile.hktsmartline.model;

/**
 * One of the user's own phone numbers, a row of PhoneNoDbHelper's table.
 */
public class PhoneNo {
    /**
     * Stays 0 until setId is called, because nothing in this class assigns it.
     */
    private int id;
    private String phoneNumber;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
