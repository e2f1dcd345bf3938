package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsRulesBuilder;

/**
 * Builds reservation rules (the entity builder bean of the configuration).
 */
public class GlsRulesBuilderImpl implements GlsRulesBuilder {
}
