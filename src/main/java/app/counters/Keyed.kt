/*
 * Supplies the scope string that a KeyedCounter appends to counter names.
 */
package app.counters

interface Keyed {
    val key: String
}
