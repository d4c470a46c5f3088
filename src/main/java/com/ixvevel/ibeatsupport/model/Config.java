/*
 * Two public static mutable settings that other code reads, and may assign, directly across the
 * whole process.
 */
package com.ixvevel.ibeatsupport.model;

public class Config {
    /**
     * Mutable global default of 10; any code may change it at run time.
     */
    public static int retryLimit = 10;

    /**
     * Page-view endpoint of both senders; a setting so that it can point at a server on this
     * machine.
     */
    public static String trackerUrl = "https://tracker.example/pageTrendlogApp.html?";
}
