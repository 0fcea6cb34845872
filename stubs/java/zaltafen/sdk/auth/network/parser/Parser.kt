// Stand-in for the ZaltaFen sign-in SDK's Parser (zaltafen.sdk.auth.network.parser): reads the server's
// answers (no answers are fetched here).
package zaltafen.sdk.auth.network.parser

internal class Parser
