/*
 * Runs a suspending action and returns its status string unchanged.
 */
package ru.rallerel.desktop

internal suspend fun runLicenseAction(action: suspend () -> String): String = action()
