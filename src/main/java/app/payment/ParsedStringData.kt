/*
 * Holds a result string, its links and substring index ranges; all fields default to empty or
 * zero.
 */
package app.payment

data class ParsedStringData(
    val resultString: String = "",
    val links: List<String> = emptyList(),
    val substringIndexes: List<SubstringIndexes> = emptyList()
) {
    data class SubstringIndexes(
        val firstIndex: Int = 0,
        val lastIndex: Int = 0
    )
}
