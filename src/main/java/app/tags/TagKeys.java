/*
 * Holds the integer key under which a view stores its PromoHost tag.
 */
package app.tags;

public final class TagKeys {
  public static final int viewTagKey = 2131296514;
}
