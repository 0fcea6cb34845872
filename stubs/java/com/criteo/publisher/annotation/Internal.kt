// Stand-in for the Criteo publisher SDK's @Internal (com.criteo.publisher.annotation): marks an API
// kept public only for the named client (e.g. an ad network adapter).
package com.criteo.publisher.annotation

@Retention(AnnotationRetention.BINARY)
annotation class Internal(val value: String)
