/* Stand-in for Simple Facebook's Profile: the fields the app reads, and the properties it asks for. */
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private final String id, firstName, lastName, email, picture;

    public Profile(String id, String firstName, String lastName, String email, String picture) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    public static class Properties {
        final List<String> names = new ArrayList<String>();

        public static class Builder {
            private final Properties properties = new Properties();

            public Builder add(String name) {
                properties.names.add(name);
                return this;
            }

            public Builder add(String name, PictureAttributes attributes) {
                return add(name);
            }

            public Properties build() {
                return properties;
            }
        }
    }
}
