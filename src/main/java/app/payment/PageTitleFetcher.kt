/*
 * Fetches the HTML for each requested page URL in turn and stores a map from URL to page title in
 * the shared payment state.
 */
package app.payment

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

internal class PageTitleFetcher @Inject constructor(
    private val pageTitleApi: HtmlPageApi,
    private val sPayDataContract: PaymentState
) : Processor<PageTitleRequest>() {
    suspend fun fetchPageTitles(request: PageTitleRequest) {
        val resultTitles = mutableMapOf<String, String>()
        request.pages.forEach { pageUrl ->
            val response = pageTitleApi.fetchHtml(pageUrl)
            // Failed responses are left out of the map, while a missing body or title maps to an
            // empty string.
            if (response.isSuccessful) {
                val pageTitle = response.body()?.content?.title() ?: ""
                resultTitles[pageUrl] = pageTitle
            }
        }
        sPayDataContract.setHeaders(resultTitles)
    }

    override suspend fun process(event: PageTitleRequest, coroutineScope: CoroutineDispatcher, important: Boolean) {
        fetchPageTitles(event)
    }
}
