// Stand-in for the Open Measurement SDK's ad session registry.
package com.iab.omid.library.internal;

import java.util.ArrayList;
import java.util.Collection;

import com.iab.omid.library.adsession.AdSession;

public class AdSessionRegistry {
    private static final AdSessionRegistry instance = new AdSessionRegistry();

    private final Collection<AdSession> sessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() {
        return instance;
    }

    /** The active sessions; a session registers by being added here. */
    public Collection<AdSession> getAdSessions() {
        return sessions;
    }
}
