package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Startup check result. Every flag defaults to false, and unreadNotifications defaults to zero
 * when not set.
 */
public class UserInitAccess implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Boolean for success response */
    public boolean success;

    /** Check if valid user */
    public boolean validUser;

    /** Check if valid version */
    public boolean validVersion;

    /** Check if user still waiting permission */
    public boolean waitingPermission;

    /** User's unread notifications */
    public int unreadNotifications;
}
