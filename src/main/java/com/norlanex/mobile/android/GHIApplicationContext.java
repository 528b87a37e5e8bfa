package com.norlanex.mobile.android;

import android.app.Application;

import com.norlanex.mobile.android.data.Session;

public class GHIApplicationContext extends Application {

    private Session currentSession;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Each application start begins with an empty Session that activities share through
        // getCurrentSession.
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
}
