/*
 * The billing failures a PaymentError carries, in response-code order; for example, -3 gives index
 * 0, SERVICE_TIMEOUT, and 8 gives index 10, ITEM_NOT_OWNED.
 */
package app.payments

/**
 * Billing response codes in order: index = code + 3 for negative codes, code + 2 otherwise.
 */
enum class PaymentErrorCode {
    SERVICE_TIMEOUT,
    FEATURE_NOT_SUPPORTED,
    SERVICE_DISCONNECTED,
    USER_CANCELED,
    SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    DEVELOPER_ERROR,
    ERROR,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED
}
