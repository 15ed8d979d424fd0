package ru.rallerel.core.suppliers.autopiter

/** Autopiter signs in with a client id and a password. */
data class AutopiterCredentials(
    val userId: String,
    val password: String,
)
