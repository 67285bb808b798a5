/*
 * Plain holder for one phone entry of a contact: its id, display name, number, photo id and a
 * one-character first letter used for grouping.
 */
package com.lanveno.common.battery;

public class Contact {

    public String contactId;

    public String name;

    public String phone;

    public long photoId;

    public String firstLetter;

    public Contact() {
    }

    /**
     * firstLetter is not set here and stays null until assigned, as ContactsReader does right
     * after construction.
     */
    public Contact(String id, String name, String phone, long photoId) {
        this.name = name;
        this.phone = phone;
        this.photoId = photoId;
        this.contactId = id;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("mContactId=").append(this.contactId).append("; ");
        sb.append("mName=").append(this.name).append("; ");
        sb.append("mPhone=").append(this.phone).append("; ");
        sb.append("mPhotoId=").append(this.photoId).append("; ");
        sb.append("mFirstLetter=").append(this.firstLetter).append("; ");
        return sb.toString();
    }
}
