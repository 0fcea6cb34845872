// Stand-in for the ZaltaFen sign-in SDK's DataSaver (zaltafen.sdk.auth.repo): keeps the SDK's session
// data, tagged with the partner app's project (distribution channel).
package zaltafen.sdk.auth.repo

internal class DataSaver(val project: String)
