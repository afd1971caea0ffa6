/*
 * Attaches a PromoHost to a view as a keyed tag, readable with getTag(TagKeys.viewTagKey).
 */
package app.tags;

import android.view.View;

public final class ViewTagsKt {
  public static final void setPromoHost(View view, PromoHost promoHost) {
    view.setTag(TagKeys.viewTagKey, promoHost);
  }
}
