// Stand-in for the ZaltaFen sign-in SDK's OkHttpConnector (zaltafen.sdk.auth.network.okhttp): the
// SDK's HTTP access, a parser and the OkHttp client it would use.
package zaltafen.sdk.auth.network.okhttp

import okhttp3.OkHttpClient
import zaltafen.sdk.auth.network.parser.Parser

internal class OkHttpConnector(
    val parser: Parser,
    val okHttpClient: OkHttpClient
)
