// Stand-in for the obfuscated MVI library's step helpers (zo.m_2): a reducer step is a Triple of
// the next state, an optional effect and an optional command.
package zo

object m_2 {

    /** The next state, with no effect and no command. */
    @JvmStatic
    fun <S, E> a(state: S): Triple<S, E?, Nothing?> = Triple(state, null, null)

    /** The next state and one effect, with no command. */
    @JvmStatic
    fun <S, E> b(state: S, effect: E): Triple<S, E?, Nothing?> = Triple(state, effect, null)
}
