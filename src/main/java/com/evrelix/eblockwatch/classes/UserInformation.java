/*
 * Holds the saved user's details: name, surname, username (the cell number), email, password, and
 * the numeric user, province, city and suburb ids. Every field is set in the constructor and can
 * only be read afterwards.
 */
package com.evrelix.eblockwatch.classes;

public class UserInformation {

    private String name;
    private String surname;
    private String userName;
    private String email;
    private int userId;
    private int provinceId;
    private int cityId;
    private int suburbId;
    private String password;

    /**
     * The argument order puts the four ids between email and password; RegistrationBasics passes 0
     * for all four ids when it saves a new user.
     */
    public UserInformation(String name, String surname, String userName, String email, int userId,
                           int provinceId, int cityId, int suburbId, String password) {
        this.name = name;
        this.surname = surname;
        this.userName = userName;
        this.email = email;
        this.userId = userId;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.suburbId = suburbId;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public int getUserId() {
        return userId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public int getSuburbId() {
        return suburbId;
    }

    public String getPassword() {
        return password;
    }
}
