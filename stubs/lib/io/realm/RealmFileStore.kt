// Part of the Realm stand-in (io.realm): the data of one Realm file, shared by all Realm instances open on it.
// Rows are the models' persisted fields as JSON objects, per model class, in insertion order. A write
// transaction works on a copy (other instances keep reading the last commit); commit writes the whole store
// to its file (atomically, by rename) and tells the open instances. When the last instance closes, the store
// is dropped, so the next open reads the file again.
package io.realm

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.locks.ReentrantLock

internal class RealmFileStore private constructor(private val file: File, schemaVersion: Long) {

    private class Row(val key: Long, var data: JsonObject)

    private var committed = LinkedHashMap<String, MutableList<Row>>()
    private var working: LinkedHashMap<String, MutableList<Row>>? = null
    private var nextKey = 1L
    private val writeLock = ReentrantLock()
    private val instances = LinkedHashSet<Realm>()
    var writer: Realm? = null
        private set
    private val schemaVersion: Long

    init {
        var storedVersion = schemaVersion
        if (file.exists()) {
            val root = JsonParser.parseString(file.readText()).asJsonObject
            storedVersion = root.get("schemaVersion").asLong
            for ((table, rows) in root.getAsJsonObject("tables").entrySet()) {
                committed[table] = rows.asJsonArray.mapTo(ArrayList()) { Row(nextKey++, it.asJsonObject) }
            }
        }
        if (schemaVersion < storedVersion) {
            throw IllegalArgumentException("Provided schema version $schemaVersion is less than last set version $storedVersion.")
        }
        this.schemaVersion = maxOf(schemaVersion, storedVersion)
    }

    @Synchronized
    fun rows(table: String, realm: Realm): List<Pair<Long, JsonObject>> =
        tables(realm)[table].orEmpty().map { it.key to it.data }

    @Synchronized
    fun row(table: String, key: Long, realm: Realm): JsonObject? = tables(realm)[table]?.firstOrNull { it.key == key }?.data

    private fun tables(realm: Realm) = if (writer === realm) working!! else committed

    fun begin(realm: Realm) {
        if (writer === realm) throw IllegalStateException("The Realm is already in a write transaction")
        writeLock.lock()
        synchronized(this) {
            writer = realm
            working = committed.mapValuesTo(LinkedHashMap()) { (_, rows) -> rows.mapTo(ArrayList()) { Row(it.key, it.data.deepCopy()) } }
        }
    }

    /** In the write transaction: replaces the row's data, or adds a row with a new key (key 0); returns the key. */
    @Synchronized
    fun put(table: String, key: Long, data: JsonObject): Long {
        val rows = working!!.getOrPut(table) { ArrayList() }
        rows.firstOrNull { it.key == key }?.let { it.data = data; return key }
        return Row(nextKey++, data).also { rows.add(it) }.key
    }

    @Synchronized
    fun remove(table: String, key: Long) {
        working!![table]?.removeAll { it.key == key }
    }

    fun commit(realm: Realm) {
        val listening: List<Realm>
        synchronized(this) {
            committed = working!!
            working = null
            writer = null
            save()
            listening = instances.toList()
        }
        writeLock.unlock()
        listening.forEach { it.notifyCommitted() }
    }

    fun cancel(realm: Realm) {
        synchronized(this) {
            working = null
            writer = null
        }
        writeLock.unlock()
    }

    private fun save() {
        val tables = JsonObject()
        committed.forEach { (table, rows) -> tables.add(table, JsonArray().apply { rows.forEach { add(it.data) } }) }
        val root = JsonObject()
        root.addProperty("schemaVersion", schemaVersion)
        root.add("tables", tables)
        file.parentFile?.mkdirs()
        val temp = File(file.path + ".tmp")
        temp.writeText(root.toString())
        if (!temp.renameTo(file)) throw IllegalStateException("Could not write ${file.path}")
    }

    companion object {
        private val open = HashMap<String, RealmFileStore>()

        fun acquire(configuration: RealmConfiguration, realm: Realm): RealmFileStore = synchronized(open) {
            open.getOrPut(configuration.file.absolutePath) { RealmFileStore(configuration.file, configuration.schemaVersion) }
                .also { synchronized(it) { it.instances.add(realm) } }
        }

        fun release(store: RealmFileStore, realm: Realm) = synchronized(open) {
            val empty = synchronized(store) { store.instances.remove(realm); store.instances.isEmpty() }
            if (empty) open.remove(store.file.absolutePath)
        }
    }
}
