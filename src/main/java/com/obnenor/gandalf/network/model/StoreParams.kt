/*
 * Pairs a model name with a nullable list of arbitrary objects.
 */
package com.obnenor.gandalf.network.model

data class StoreParams (
    val model: String?,
    val objects: List<Any>?
): Params
