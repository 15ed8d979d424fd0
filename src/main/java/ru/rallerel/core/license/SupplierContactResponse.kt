package ru.rallerel.core.license

/** The server's answer when a device is activated or registers a supplier: the device id it knows this device by. */
data class SupplierContactResponse(val deviceId: String)
