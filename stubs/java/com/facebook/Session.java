/* Stand-in for the Facebook SDK's Session: the active login, opened by SimpleFacebook's stand-in. */
package com.facebook;

public class Session {
    private static Session activeSession;
    private boolean opened = true;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return opened;
    }

    public void closeAndClearTokenInformation() {
        opened = false;
    }
}
