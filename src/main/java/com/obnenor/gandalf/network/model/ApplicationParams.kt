/*
 * Carries an application's name and version, both nullable.
 */
package com.obnenor.gandalf.network.model

data class ApplicationParams (
    val name: String?,
    val version: String?
)
