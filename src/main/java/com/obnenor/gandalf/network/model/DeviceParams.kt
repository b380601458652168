/*
 * Carries a device's name and version, both nullable.
 */
package com.obnenor.gandalf.network.model

data class DeviceParams (
    val name: String?,
    val version: String?
)
