/*
 * First moves every web URL out of the string into a list of links. It then strips each pair of
 * url start and end tags and records the span each pair enclosed as indexes into the stripped
 * text.
 */
package app.payment

import android.util.Patterns

fun String.parseLinks(): ParsedStringData {
    var data = ParsedStringData()
    // Each URL match is appended to links and replaced with nothing.
    val linkRegex = Patterns.WEB_URL.toString().toRegex()
    var str = replace(linkRegex) {
        data = data.copy(links = data.links.toMutableList().apply { add(it.value) })
        ""
    }
    val urlStartTag = "<url=>"
    val urlEndTag = "</url>"
    // The loop takes the first remaining tag of each kind and stops once either tag is gone.
    while (str.contains(urlStartTag) && str.contains(urlEndTag)) {
        val start = urlStartTag.toRegex().find(str)!!.range.first
        // Subtracting the end tag's length works because both tags are six characters long. For
        // <url=>ab</url>, start is 0 and end is 8-6=2, which marks ab once the start tag is
        // removed.
        val end = urlEndTag.toRegex().find(str)!!.range.first - urlEndTag.length
        str = str.replaceFirst(urlStartTag, "").replaceFirst(urlEndTag, "")
        data = data.copy(substringIndexes = data.substringIndexes.toMutableList().apply {
            add(ParsedStringData.SubstringIndexes(start, end))
        })
    }
    data = data.copy(resultString = str)
    return data
}
