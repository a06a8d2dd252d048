// Stand-in for AppLovin MAX's SDK configuration: only the consent-flow region, OTHER (not GDPR) until a test sets it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private ConsentFlowUserGeography geography = ConsentFlowUserGeography.OTHER;

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return geography;
    }

    /** For tests: the region the consent flow reports. */
    public void setConsentFlowUserGeography(ConsentFlowUserGeography geography) {
        this.geography = geography;
    }

    public enum ConsentFlowUserGeography { GDPR, OTHER }
}
