package com.tellenix.glservice.interfaces;

/**
 * The rules cache as a bean (bean "rulesCache"); the startup tasks use it as a {@link RulesCache}.
 */
public interface GlsRulesCache extends RulesCache {
}
