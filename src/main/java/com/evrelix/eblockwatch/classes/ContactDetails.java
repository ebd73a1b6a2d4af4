/*
 * Holds one phone contact as a name and a number, set once in the constructor and read through two
 * getters.
 */
package com.evrelix.eblockwatch.classes;

public class ContactDetails {

    private String name;
    private String contactNumber;

    public ContactDetails(String name, String contactNumber) {
        this.name = name;
        this.contactNumber = contactNumber;
    }

    public String getName() {
        return name;
    }

    public String getContactNumber() {
        return contactNumber;
    }
}
