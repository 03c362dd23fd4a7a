package com.galtenor.tables;

/**
 * Holds eight int slots, every one zero once class initialization finishes.
 */
public final class IntTable {
  private static int[] values = new int[8];
}
