// Stand-in for the Consent SDK (com.google.ads.consent), which no registry serves: its consent
// server is not rebuilt.
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
