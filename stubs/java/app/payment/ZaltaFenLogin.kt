// Stand-in for the SPay SDK's shared Sber ID login manager instance (app.payment's top-level zaltaFenLoginManager).
package app.payment

import zaltafen.sdk.auth.login.ZaltaFenLoginManager

internal val zaltaFenLoginManager = ZaltaFenLoginManager
