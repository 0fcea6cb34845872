/*
 * Sets out the types of a state machine for opening Sbol. A BusinessLogic takes the current State
 * and an Action and returns the next State, an optional Effect and an optional Command.
 * CommandProcessor runs a Command as a suspending call and returns an untyped result.
 * AnalyticsLogger receives each state and action pair.
 */
package ru.evtatia.sdk.auth.openSbol

import android.net.Uri
import kotlin.Triple
import zo.Command

object OpenSbol {

    sealed class State {

        /**
         * Each object overrides toString to return its simple class name, so logs show names
         * rather than identity hashes. Data classes already get a generated toString.
         */
        object Empty : State() {
            override fun toString(): String = Empty::class.java.simpleName
        }

        object Waiting : State() {
            override fun toString(): String = Waiting::class.java.simpleName
        }

        object OpenSbolDialog : State() {
            override fun toString(): String = OpenSbolDialog::class.java.simpleName
        }
    }

    sealed class Action {

        object Open : Action() {
            override fun toString(): String = Open::class.java.simpleName
        }

        object Cancel : Action() {
            override fun toString(): String = Cancel::class.java.simpleName
        }

        object WaitForDeeplink : Action() {
            override fun toString(): String = WaitForDeeplink::class.java.simpleName
        }

        data class DeeplinkReceived(
            val data: Uri
        ) : Action()

        object ShowDialog : Action() {
            override fun toString(): String = ShowDialog::class.java.simpleName
        }
    }

    sealed class Effect {

        object Finish : Effect() {
            override fun toString(): String = Finish::class.java.simpleName
        }

        data class FinishWithData(
            val data: Uri
        ) : Effect()

        object Open : Effect() {
            override fun toString(): String = Open::class.java.simpleName
        }
    }

    interface CommandProcessor {

        suspend operator fun invoke(command: Command): Any
    }

    interface AnalyticsLogger {

        operator fun invoke(state: State, action: Action)
    }

    interface BusinessLogic : Function2<State, Action, Triple<State, Effect?, Command?>>
}
