package com.galtenor.tables;

/**
 * Holds eight int slots, every one zero once class initialization finishes.
 */
public final class IntTable {
  private static int[] values;
  
  static {
    int[] initialValues = new int[8];
    initialValues[0] = 0;
    initialValues[1] = 0;
    initialValues[2] = 0;
    initialValues[3] = 0;
    initialValues[4] = 0;
    initialValues[5] = 0;
    initialValues[6] = 0;
    initialValues[7] = 0;
    values = initialValues;
  }
}
