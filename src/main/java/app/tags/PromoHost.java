/*
 * Lifecycle owner that can also supply a PromoManager.
 */
package app.tags;

import androidx.lifecycle.LifecycleOwner;

import app.clue.PromoManager;

public interface PromoHost extends LifecycleOwner {
  PromoManager getPromoManager();
}
