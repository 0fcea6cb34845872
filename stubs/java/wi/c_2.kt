// Stand-in for an obfuscated marker annotation (wi.c_2) that the auth SDK puts on factory functions.
package wi

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class c_2
