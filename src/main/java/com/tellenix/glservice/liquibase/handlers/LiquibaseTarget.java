/*
 * Two deployment targets, each with four context names in a fixed order: baseline, target
 * baseline, update, target update. baselineContexts and updateContexts depend on those index
 * positions. labels() returns an empty label expression for LLS and "fk_index" for any other
 * target.
 */
package com.tellenix.glservice.liquibase.handlers;

import com.google.common.collect.ImmutableList;

import liquibase.Contexts;
import liquibase.LabelExpression;

public enum LiquibaseTarget {
    LLS(1, "baseline", "baseline-lls", "update", "update-lls"),
    CLS(2, "baseline", "baseline-cls", "update", "update-cls");

    /**
     * A separate value from Enum.ordinal(): LLS holds 1 here, while its enum ordinal is 0.
     */
    private final int ordinal;
    private final ImmutableList<String> contextNames;

    public Contexts baselineContexts() {
        return new Contexts(contextNames.get(0), contextNames.get(1));
    }
    
    public Contexts updateContexts() {
        return new Contexts(contextNames.get(2), contextNames.get(3));
    }

    public Contexts allContexts() {
        return new Contexts(contextNames);
    }

    public LabelExpression labels() {
        return ordinal == 1 ? new LabelExpression() : new LabelExpression("fk_index");
    }

    LiquibaseTarget(int ordinal, String... contexts) {
        this.ordinal = ordinal;
        contextNames = ImmutableList.copyOf(contexts);
    }
}
