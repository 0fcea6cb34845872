// Stand-in for the Dynatrace mobile agent's user action (com.dynatrace.android.agent.DTXAction): it keeps the events
// reported on it until it is left; no agent runs, so nothing is sent.
package com.dynatrace.android.agent;

import java.util.ArrayList;
import java.util.List;

public final class DTXAction {
    private final String name;
    private final List<String> events = new ArrayList<>();
    private boolean left;

    DTXAction(String name) {
        this.name = name;
    }

    public void reportEvent(String eventName) {
        if (!left) {
            events.add(eventName);
        }
    }

    public void leaveAction() {
        left = true;
    }
}
