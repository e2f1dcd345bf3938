/*
 * Carries a selected host id and the list of host ids to choose from; both stay null until set,
 * and the setters store the given objects as they are.
 */
package com.tellenix.lm.tools.json;

import java.util.List;

public class JsonHostIdConfiguration {
    private JsonHostId selected;

    private List<JsonHostId> hostids;

    public JsonHostId getSelected() {
        return selected;
    }

    public void setSelected(JsonHostId selected) {
        this.selected = selected;
    }

    public List<JsonHostId> getHostids() {
        return hostids;
    }

    public void setHostids(List<JsonHostId> hostids) {
        this.hostids = hostids;
    }
}
