// Stand-in for AppLovin MAX's consent-flow error; the stand-in's flow never fails, so it has no members.
package com.applovin.sdk;

public interface AppLovinCmpError {
}
