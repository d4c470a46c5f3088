package com.ixvevel.ibeatsupport.model;

public class Config2 {
    /**
     * Mutable global default of 10; any code may change it at run time.
     */
    public static int retryLimit = 10;
}
