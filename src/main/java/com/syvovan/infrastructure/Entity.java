/*
 * Base for domain objects that carry an optional BrokenRule; hasError reports whether one is set,
 * and each subclass supplies validate.
 */
package com.syvovan.infrastructure;

public abstract class Entity {

    private BrokenRule brokenRule;

    public BrokenRule getBrokenRule() {
        return brokenRule;
    }

    public boolean hasError() {
        return brokenRule != null;
    }

    public abstract void validate() throws Exception;

    public void setBrokenRule(BrokenRule brokenRule) {
        this.brokenRule = brokenRule;
    }

}
