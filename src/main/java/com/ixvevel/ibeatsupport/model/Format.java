/*
 * Payload encodings that BuilderFactory maps to the query-string or JSON builder.
 */
package com.ixvevel.ibeatsupport.model;

public enum Format {
    URL, JSON
}
