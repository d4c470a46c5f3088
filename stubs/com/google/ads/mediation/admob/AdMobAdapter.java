// Stand-in for the AdMob mediation adapter of play-services-ads (not served): the class that keys
// the extras bundle of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
