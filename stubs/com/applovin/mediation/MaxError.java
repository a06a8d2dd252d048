// Stand-in for AppLovin MAX's MaxError; the code only passes it on, so it has no members.
package com.applovin.mediation;

public interface MaxError {
}
