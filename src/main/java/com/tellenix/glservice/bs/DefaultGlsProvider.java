package com.tellenix.glservice.bs;

import com.tellenix.glservice.interfaces.persistence.GlsProvider;

/**
 * The provider passed to the configuration validators and listeners (bean `provider`).
 */
public class DefaultGlsProvider implements GlsProvider {
}
