/* Stand-in for Simple Facebook's Permission. */
package com.sromku.simple.fb;

public enum Permission {
    EMAIL, USER_LOCATION, PUBLISH_ACTION;

    public enum Type {
        READ, PUBLISH
    }
}
