/*
 * Reports one named analytics event to Dynatrace as a short action.
 */
package app.payment

import com.dynatrace.android.agent.Dynatrace

class DynatraceUtil {
    fun trackAction(actionName: AnalyticsEvent, moduleName: Any? = null) {
        val action = Dynatrace.enterAction(actionName.eventName)
        // A null moduleName is sent as the text "null".
        action.reportEvent(moduleName.toString())
        action.leaveAction()
    }
}
