// Stand-in for the SPay SDK's DTO mappers (app.payment.ResponseMapper, ResponseBodyMapper). Each DTO overrides the one
// mapping method its kind uses; the other names lead to toDomain, which a DTO that maps by another name lacks.
package app.payment

interface ResponseMapper<T> {
    fun toDomain(): T = throw UnsupportedOperationException("${this::class.java.simpleName} has no toDomain mapping")

    fun toModel(): T = toDomain()

    fun toOrderAmount(): T = toDomain()

    fun toGraphBnpl(): T = toDomain()

    fun toPaymentToolInfo(): T = toDomain()
}

interface ResponseBodyMapper<T> {
    fun toDomain(): T = throw UnsupportedOperationException("${this::class.java.simpleName} has no toDomain mapping")

    fun toResponseBody(): T = toDomain()
}
