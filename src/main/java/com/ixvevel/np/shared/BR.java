/*
 * Fixed int ids, one per bindable variable name, that binding code uses to refer to a variable;
 * the values run consecutively from 1.
 */
package com.ixvevel.np.shared;

/**
 * Ids of the bindable properties of the data-binding layouts (what the data-binding compiler
 * writes beside R); 0 stands for all properties.
 */
public class BR {
  public static final int _all = 0;

  public static final int detailModel = 1;

  public static final int itemModel = 2;

  public static final int match = 3;

  public static final int stateModel = 4;
}
