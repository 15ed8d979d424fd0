/*
 * The signature comes as Base64 text; the answer is just true or false.
 */
package ru.rallerel.core.license

/** Checks that a payload was signed by the licence backend. */
interface AccessDecisionVerifier {
    fun verify(payload: ByteArray, signatureBase64: String): Boolean
}
