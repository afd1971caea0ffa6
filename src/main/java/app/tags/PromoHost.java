package app.tags;

import androidx.lifecycle.m_2;

/**
 * This interface gives access to the promo manager through getPromoManager.
 */
public interface PromoHost extends m_2 {
  c_2 getPromoManager();
}
