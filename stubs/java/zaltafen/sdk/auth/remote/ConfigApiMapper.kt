// Stand-in for the ZaltaFen sign-in SDK's ConfigApiMapper (zaltafen.sdk.auth.remote): loads the remote
// config from url. No config service is reached here: loading always fails with
// ZaltaFenServerException, which callers treat as "server unavailable".
package zaltafen.sdk.auth.remote

import java.net.URL
import zaltafen.sdk.auth.model.response.ConfigModel
import zaltafen.sdk.auth.model.response.ZaltaFenServerException
import zaltafen.sdk.auth.network.okhttp.OkHttpConnector

internal class ConfigApiMapper(
    private val url: URL,
    private val connector: OkHttpConnector
) {

    @Throws(ZaltaFenServerException::class)
    fun loadConfig(): ConfigModel = throw ZaltaFenServerException("remote config unavailable: $url")
}
