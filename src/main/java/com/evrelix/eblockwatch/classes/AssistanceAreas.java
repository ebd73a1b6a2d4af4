/*
 * Supplies fixed lists of names for province, city and suburb selection. Each call builds a new
 * ArrayList, so a caller may change its copy without affecting later calls.
 */
package com.evrelix.eblockwatch.classes;

import java.util.ArrayList;

public class AssistanceAreas {

    public ArrayList<String> getProvinces() {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add("Gauteng");
        temp.add("Mpumalanga");
        temp.add("Free state");
        temp.add("Kwazulu Natal");
        temp.add("Limpopo");
        temp.add("Eastern Cape");
        temp.add("Western Cape");
        temp.add("North West");
        temp.add("Northern Cape");
        return temp;
    }

    /**
     * The list is the same whatever province is passed; the argument is not read.
     */
    public ArrayList<String> getCities(String province) {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add("East Rand");
        temp.add("Midrand");
        temp.add("Pretoria");
        temp.add("Sandton");
        temp.add("Auckland Park");
        return temp;
    }

    /**
     * The list is the same whatever city is passed; the argument is not read.
     */
    public ArrayList<String> getSuburbs(String city) {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add("Vosloorus");
        temp.add("Katlehong");
        temp.add("Duduza");
        temp.add("Dawn Park");
        temp.add("Windmill Park");
        return temp;
    }


}
