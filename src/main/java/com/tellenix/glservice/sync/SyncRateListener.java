/*
 * Applies an updated sync rate setting to the SyncTimerTask rate limiter: the values are parsed by
 * SyncTimerTask.parseValues, logged at debug level, then set as the new rate.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.persistence.GlsProvider;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.ConfigSet;
import com.tellenix.lm.bs.service.ConfigService.ConfigItem;
import com.tellenix.lm.bs.service.ConfigService.Listener;

import java.util.List;
import java.util.Optional;

/**
 * Listener to respond to updates of the sync rate by resetting the sync rate limiter
 */
class SyncRateListener extends Listener<GlsProvider> {
  
  /**
   * The {0} placeholder takes the parsed rate.
   */
  private final static String message = 
      "Sync rate set to {0} per second";

  @Override
  public void notify(GlsProvider provider, ConfigSet updated, ConfigItem item, List<Object> values)
      throws FlxException {
    // With no timer task there is no limiter to update, and an empty parse result also leaves the
    // current rate unchanged.
    if (SyncTimerTask.getInstance() != null) {
      final Optional<Integer> value = SyncTimerTask.parseValues(values);
      if (value.isPresent()){
        final Integer rate = value.get();
        SyncTimerTask.getLogger().fmtDebug(message, new Object[]{rate});
        // For example, a parsed 50 is passed to setRate as 50.0.
        SyncTimerTask.getRateLimiter(SyncTimerTask.getInstance()).setRate(rate.doubleValue());
      }
    }
    
  }

}
