// Stand-in for the Dynatrace mobile agent (com.dynatrace.android.agent.Dynatrace; not served on Maven Central):
// the agent is not running in this build, so actions are made but nothing is sent anywhere.
package com.dynatrace.android.agent;

public final class Dynatrace {
    private Dynatrace() {
    }

    public static DTXAction enterAction(String actionName) {
        return new DTXAction(actionName);
    }
}
