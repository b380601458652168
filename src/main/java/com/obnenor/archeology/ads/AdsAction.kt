/*
 * Base type for ad actions; subclasses supply the work in execute().
 */
package com.obnenor.archeology.ads

abstract class AdsAction {
    abstract fun execute()
}
