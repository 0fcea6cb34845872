/*
 * Holds a parsed jsoup Document as the content of a fetched HTML page.
 */
package app.payment

import org.jsoup.nodes.Document

internal data class HtmlPage(
    val content: Document
)
