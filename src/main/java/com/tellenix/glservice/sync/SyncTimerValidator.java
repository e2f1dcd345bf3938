/*
 * Checks a proposed sync timer setting by running it through SyncTimerTask.parseValues.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.persistence.GlsProvider;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.ConfigSet;
import com.tellenix.lm.bs.service.ConfigService.ConfigItem;
import com.tellenix.lm.bs.service.ConfigService.Validator;

import java.util.List;

class SyncTimerValidator extends Validator<GlsProvider> {

  @Override
  public void validate(GlsProvider provider, ConfigSet updated, ConfigItem item, List<Object> values)
      throws FlxException {
    // The parsed result is discarded, so values can be rejected only by an exception thrown during
    // parsing.
    SyncTimerTask.parseValues(values);
    
  }

}
