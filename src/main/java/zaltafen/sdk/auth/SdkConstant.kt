/*
 * Holds a mutable package-name string that any caller can reassign.
 */
package zaltafen.sdk.auth

class SdkConstant {

    companion object {


        var PACKAGE_SBOL = "ru.sberbankmobile"
    }
}
