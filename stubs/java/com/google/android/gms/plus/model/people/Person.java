/* Stand-in for Google+'s Person: the fields the app reads. */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String id, displayName, birthday;

    public Person(String id, String displayName, String birthday) {
        this.id = id;
        this.displayName = displayName;
        this.birthday = birthday;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBirthday() {
        return birthday;
    }
}
