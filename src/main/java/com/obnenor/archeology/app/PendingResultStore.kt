/*
 * Holds one result per request code until it is taken. take returns the result and removes it, so
 * a second take returns null.
 */
package com.obnenor.archeology.app

import android.util.SparseArray

class PendingResultStore {
    private val items = SparseArray<Any?>(5)

    fun store(requestCode: Int, result: Any?) = items.put(requestCode, result)

    fun take(requestCode: Int): Any? =
        items[requestCode]?.also { items.remove(requestCode) }
}
