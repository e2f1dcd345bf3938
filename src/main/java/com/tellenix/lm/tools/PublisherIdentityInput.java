package com.tellenix.lm.tools;

import com.tellenix.lm.binary.PublisherIdentityRecord;

/**
 * An abstract notion of getting input for a publisher identity.  To actually
 * make input work, you need to get data that a server could use to construct a
 * signer for that identity including the name, publisher, and signature types
 * and strengths.
 */
public interface PublisherIdentityInput {
  /**
   * Solicit the user for information about the identity.
   * @param pi the identity record to display.
   */
  public void show(PublisherIdentityRecord pi);
}


// vim:sw=2:et
