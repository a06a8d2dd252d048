// Stand-in for the Open Measurement SDK's ad session registry (obfuscated v7.a_2).
package v7;

import java.util.ArrayList;
import java.util.Collection;

import t7.m_2;

public class a_2 {
    private static final a_2 instance = new a_2();

    private final Collection<m_2> sessions = new ArrayList<>();

    public static a_2 a() {
        return instance;
    }

    /** The active sessions; a session registers by being added here. */
    public Collection<m_2> e() {
        return sessions;
    }
}
