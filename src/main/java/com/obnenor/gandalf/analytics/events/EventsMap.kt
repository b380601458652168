/*
 * Buffers analytics events in four maps, one per event class, each mapping a string key to a
 * CopyOnWriteArrayList of events. The overloaded append picks the target map by the event's static
 * type. Reads such as eventsByModel and getEventModels look across all maps. remove strips the
 * given events under a key from every map and drops any key whose list becomes empty, which keeps
 * hasEvents accurate.
 */
package com.obnenor.gandalf.analytics.events

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

@Keep
internal class EventsMap(
    @SerializedName("simpleEvents")
    val simpleEvents: HashMap<String, CopyOnWriteArrayList<SimpleAnalyticsEvent>> = HashMap(),
    @SerializedName("campaignImpressions")
    val campaignImpressions: HashMap<String, CopyOnWriteArrayList<CampaignImpressionEvent>> = HashMap(),
    @SerializedName("adsImpressions")
    val adsImpressions: HashMap<String, CopyOnWriteArrayList<AdsImpressionEvent>> = HashMap(),
    @SerializedName("failImpressions")
    val failImpressions: HashMap<String, CopyOnWriteArrayList<ImpressionFailEvent>> = HashMap()
) {

    fun append(
        key: String,
        event: SimpleAnalyticsEvent
    ) {
        simpleEvents.appendEvent(key, event)
    }

    fun append(
        key: String,
        event: CampaignImpressionEvent
    ) {
        campaignImpressions.appendEvent(key, event)
    }

    fun append(
        key: String,
        event: AdsImpressionEvent
    ) {
        adsImpressions.appendEvent(key, event)
    }

    fun append(
        key: String,
        event: ImpressionFailEvent
    ) {
        failImpressions.appendEvent(key, event)
    }

    /**
     * Checks the maps in a fixed order and returns the first hit. For example, if key "x" exists
     * in both simpleEvents and adsImpressions, only simpleEvents["x"] is returned. A key found in
     * no map returns null.
     */
    fun eventsByModel(model: String): List<Any?>? = when {
        simpleEvents.contains(model) -> simpleEvents[model]
        campaignImpressions.contains(model) -> campaignImpressions[model]
        adsImpressions.contains(model) -> adsImpressions[model]
        failImpressions.contains(model) -> failImpressions[model]
        else -> null
    }

    /**
     * The Set plus operator merges duplicates, so a key used in two maps appears once.
     */
    fun getEventModels(): Set<String> {
        return simpleEvents.keys +
            campaignImpressions.keys +
            adsImpressions.keys +
            failImpressions.keys
    }

    /**
     * True when any map holds at least one key.
     */
    val hasEvents: Boolean
        get() {
            return simpleEvents.isNotEmpty() ||
                campaignImpressions.isNotEmpty() ||
                adsImpressions.isNotEmpty() ||
                failImpressions.isNotEmpty()
        }

    /**
     * Maps lacking the key are left untouched, because removeEvents returns before inserting
     * anything.
     */
    fun remove(
        key: String,
        events: List<Any?>,
    ) {
        simpleEvents.removeEvents(key, events)
        campaignImpressions.removeEvents(key, events)
        adsImpressions.removeEvents(key, events)
        failImpressions.removeEvents(key, events)
    }
}

fun <T> HashMap<String, CopyOnWriteArrayList<T>>.appendEvent(
    key: String,
    item: T
) {
    // On a key's first use a new list is created. For an existing key, put stores the same list
    // back.
    val array = this[key] ?: CopyOnWriteArrayList()
    array.add(item)
    put(key, array)
}

fun <T> HashMap<String, CopyOnWriteArrayList<T>>.removeEvents(
    key: String,
    items: List<Any?>,
) {
    // A missing key yields a throwaway empty list, so the early return never adds the key to the
    // map.
    val array = this[key] ?: CopyOnWriteArrayList()
    if (array.isEmpty()) return
    // removeAll drops every element equal to any entry in items, including repeated copies.
    array.removeAll(items)
    // Deleting the emptied key stops getEventModels and hasEvents from counting it.
    if (array.isEmpty()) {
        remove(key)
    } else {
        put(key, array)
    }
}
