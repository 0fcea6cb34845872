/*
 * Decides the next state and optional effect for each pair of current state and incoming action.
 * Each branch calls m_2.a with a state alone or m_2.b with a state and an effect. The third slot
 * is typed Nothing?, so it can only be null and no command is ever issued.
 */
package ru.evtatia.sdk.auth.openSbol.impl

import zo.m_2

import ru.evtatia.sdk.auth.openSbol.OpenSbol

internal class OpenSbolBusinessLogic : OpenSbol.BusinessLogic {
    override fun invoke(
        state: OpenSbol.State,
        action: OpenSbol.Action
    ): Triple<OpenSbol.State, OpenSbol.Effect?, Nothing?> {
        return when (state) {
            // From Empty, a deeplink finishes with its data at once, Open emits the Open effect,
            // ShowDialog and WaitForDeeplink only switch state, and Cancel changes nothing.
            OpenSbol.State.Empty -> when (action) {
                is OpenSbol.Action.DeeplinkReceived ->
                    m_2.b(state, OpenSbol.Effect.FinishWithData(action.data))
                is OpenSbol.Action.Open -> m_2.b(state, OpenSbol.Effect.Open)
                is OpenSbol.Action.ShowDialog -> m_2.a(OpenSbol.State.OpenSbolDialog)
                OpenSbol.Action.WaitForDeeplink -> m_2.a(OpenSbol.State.Waiting)
                OpenSbol.Action.Cancel -> m_2.a(state)
            }
            OpenSbol.State.OpenSbolDialog -> when (action) {
                OpenSbol.Action.Cancel -> m_2.b(state, OpenSbol.Effect.Finish)
                is OpenSbol.Action.Open -> m_2.b(OpenSbol.State.Empty, OpenSbol.Effect.Open)
                is OpenSbol.Action.DeeplinkReceived,
                is OpenSbol.Action.ShowDialog,
                OpenSbol.Action.WaitForDeeplink-> m_2.a(state)
            }
            // While waiting, a deeplink finishes with its data and Cancel finishes without data,
            // while repeated ShowDialog or WaitForDeeplink are ignored.
            OpenSbol.State.Waiting -> when (action) {
                OpenSbol.Action.Cancel -> m_2.b(state, OpenSbol.Effect.Finish)
                is OpenSbol.Action.DeeplinkReceived ->
                    m_2.b(state, OpenSbol.Effect.FinishWithData(action.data))
                is OpenSbol.Action.Open -> m_2.b(OpenSbol.State.Empty, OpenSbol.Effect.Open)
                is OpenSbol.Action.ShowDialog,
                OpenSbol.Action.WaitForDeeplink -> m_2.a(state)
            }
        }
    }
}
