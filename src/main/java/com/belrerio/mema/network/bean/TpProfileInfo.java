/*
 * Carries a profile record as plain mutable data: a numeric id, a premium flag, and name, email
 * and personal and account fields all kept as strings. Each field is read and written through its
 * own accessor, with no conversion or validation.
 */
package com.belrerio.mema.network.bean;

public class TpProfileInfo {
    /**
     * Field names start with capitals, so each setter can assign its field without this.; Java
     * treats Id and id as different names because it is case-sensitive.
     */
    private long Id;
    private String FirstName;
    private String LastName;
    private String Email;
    private String TimeZone;
    private String BirthMonth;
    private String Sex;
    private String CoachedBy;
    /**
     * Weight, like BirthMonth and TimeZone, is held as text, so any parsing into numbers or dates
     * falls to the code that reads it.
     */
    private String Weight;
    private boolean IsPremium;
    private String PreferredUnits;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String timeZone) {
        TimeZone = timeZone;
    }

    public String getBirthMonth() {
        return BirthMonth;
    }

    public void setBirthMonth(String birthMonth) {
        BirthMonth = birthMonth;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getCoachedBy() {
        return CoachedBy;
    }

    public void setCoachedBy(String coachedBy) {
        CoachedBy = coachedBy;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    /**
     * Unlike the other accessors, this flag is read through isPremium and written through
     * setPremium, not getIsPremium and setIsPremium.
     */
    public boolean isPremium() {
        return IsPremium;
    }

    public void setPremium(boolean premium) {
        IsPremium = premium;
    }

    public String getPreferredUnits() {
        return PreferredUnits;
    }

    public void setPreferredUnits(String preferredUnits) {
        PreferredUnits = preferredUnits;
    }
}
