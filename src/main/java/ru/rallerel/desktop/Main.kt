package ru.rallerel.desktop

import ru.rallerel.windows.WindowsApplication

/** The start on Windows: the real credential store, preferences and servers. */
fun main() = openRalleRelWindow(WindowsApplication())
