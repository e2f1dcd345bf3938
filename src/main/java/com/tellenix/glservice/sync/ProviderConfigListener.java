/*
 * Reacts to a provider configuration update by asking the SyncToFneImpl instance, when one exists,
 * to reschedule its sync, passing false.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.persistence.GlsProvider;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.ConfigSet;
import com.tellenix.lm.bs.service.ConfigService.ConfigItem;
import com.tellenix.lm.bs.service.ConfigService.Listener;

import java.util.List;

/**
 * Listener to respond to updates of sync cycle properties by re-scheduling the sync
 */
class ProviderConfigListener extends Listener<GlsProvider> {
  
  @Override
  public void notify(GlsProvider provider, ConfigSet updated, ConfigItem item, List<Object> values)
      throws FlxException {
    // With no SyncToFneImpl instance, the update is ignored; the changed values themselves are not
    // read here.
    if (SyncToFneImpl.getInstance() != null){
      SyncToFneImpl.scheduleSyncFor(SyncToFneImpl.getInstance(), false);
    }
    
  }

}
