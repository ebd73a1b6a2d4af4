/*
 * Holds one guardian as a contact number and a name; the no-argument constructor leaves both
 * fields null.
 */
package com.evrelix.eblockwatch.classes;

public class GuardiansDetails {

    private String contactNumber;
    private String name;

    public GuardiansDetails() {
    }

    public GuardiansDetails(String contactNumber, String name) {
        this.contactNumber = contactNumber;
        this.name = name;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getName() {
        return name;
    }
}
