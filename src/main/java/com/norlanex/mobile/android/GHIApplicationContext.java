/*
 * Application subclass that holds state shared by all activities: a Session created when the
 * process starts, and a UserProfile stored after a PIN change. Both are plain fields that callers
 * read and replace through the getters and setters.
 */
package com.norlanex.mobile.android;

import android.app.Application;

import com.norlanex.mobile.android.data.Session;
import com.norlanex.webi.common.UserProfile;

public class GHIApplicationContext extends Application {

    private Session currentSession;

    /** The profile of a PIN change since the ROL login; screens opened before hold the old PIN. */
    private UserProfile changedPinProfile;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Created here so getCurrentSession returns a Session from startup until some caller
        // replaces it, for example with null as MainMenuActivity does on ROL login.
        currentSession = new Session();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

	public Session getCurrentSession() {
		return currentSession;
	}

	public void setCurrentSession(Session currentSession) {
		this.currentSession = currentSession;
	}

	public UserProfile getChangedPinProfile() {
		return changedPinProfile;
	}

	public void setChangedPinProfile(UserProfile changedPinProfile) {
		this.changedPinProfile = changedPinProfile;
	}
}
