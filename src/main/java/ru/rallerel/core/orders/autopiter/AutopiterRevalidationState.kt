/*
 * One constant for each outcome that revalidateCartItem can return.
 */
package ru.rallerel.core.orders.autopiter

/** Freshness of a Autopiter cart item against Autopiter's current offers. */
enum class AutopiterRevalidationState {
    Current,
    Changed,
    Unavailable,
}
