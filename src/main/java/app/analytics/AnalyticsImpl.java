/*
 * Builds one process-wide AppRater lazily, using double-checked locking on the volatile instance
 * field so only the first caller inside the class lock constructs it. Construction wraps the
 * object returned by s2_2.q(...).n() in an AnalyticsImpl with an empty concurrent cache. When
 * firebaseApp.t() is true, a listener is registered and a dataCollectionDefaultEnabled flag is put
 * in the bundle first. That listener later reads the event's boolean and passes it to the stored
 * instance's measurement while holding the same class lock.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import b2.n_2;

import com.google.android.gms.internal.measurement.s2_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import x2.d_2;

public class AnalyticsImpl implements AppRater {

  private static volatile AppRater instance;
  final o2.a_2 measurement;
  final Map cache;

  AnalyticsImpl(o2.a_2 measurement) {
    n_2.i(measurement);
    this.measurement = measurement;
    this.cache = new ConcurrentHashMap();
  }

  public static AppRater getInstance(d_2 firebaseApp, Context context, f3.d_2 firebaseInstallations) {
    n_2.i(firebaseApp);
    n_2.i(context);
    n_2.i(firebaseInstallations);
    n_2.i(context.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsImpl.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          if (firebaseApp.t()) {
            // Forward data collection changes to the measurement instance.
            firebaseInstallations.a(x2.a_2.class, Runnable::run, event -> {
              boolean enabled = ((x2.a_2) event.a()).a;
              synchronized (AnalyticsImpl.class) {
                ((AnalyticsImpl) n_2.i(instance)).measurement.a(enabled);
              }
            });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.s());
          }

          instance = new AnalyticsImpl(s2_2.q(context, null, null, null, bundle).n());
        }
      }
    }

    return instance;
  }

}
