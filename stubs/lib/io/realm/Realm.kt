// Stand-in for Realm Java's io.realm.Realm (the Realm AAR's native library and bytecode step can't run here):
// the members the project calls. A Realm instance is confined to the thread that opened it and reads the
// store's last commit; executeTransaction writes through a copy that commits (to the file under the app's
// files dir) or rolls back as a whole. Change listeners need a Looper thread and are called there after commits.
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class Realm private constructor(private val configuration: RealmConfiguration) : Closeable {

    private val thread = Thread.currentThread()
    private val handler: Handler? = Looper.myLooper()?.let { Handler(it) }
    private val store = RealmFileStore.acquire(configuration, this)
    private val managed = HashMap<Long, RealmObject>()
    private val watchedResults = LinkedHashSet<RealmResults<*>>()
    private val watchedObjects = LinkedHashSet<RealmObject>()

    var isClosed = false
        private set

    val isInTransaction: Boolean get() = store.writer === this

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun executeTransaction(transaction: Transaction) {
        checkIfValid()
        store.begin(this)
        refreshManaged()
        try {
            transaction.execute(this)
            flushManaged()
            store.commit(this)
        } catch (e: Throwable) {
            if (isInTransaction) {
                store.cancel(this)
                refreshManaged()
            }
            throw e
        }
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> {
        checkIfValid()
        return RealmQuery(this, clazz)
    }

    /** Adds the objects as new rows (a primary key already kept is an error). */
    fun insert(objects: Collection<RealmModel>) {
        checkInTransaction()
        for (obj in objects) {
            val table = obj.javaClass.name
            primaryKeyField(obj.javaClass)?.let { pk ->
                val value = GSON.toJsonTree(pk.get(obj))
                if (store.rows(table, this).any { (_, row) -> row.get(pk.name) == value }) {
                    throw IllegalArgumentException("Primary key value already exists: $value")
                }
            }
            store.put(table, 0L, toRow(obj))
        }
    }

    /** Adds the object, or replaces the one with the same primary key; returns the managed object. */
    fun <E : RealmModel> copyToRealmOrUpdate(obj: E): E {
        checkInTransaction()
        val clazz = obj.javaClass
        val pk = primaryKeyField(clazz)
            ?: throw IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: $clazz")
        val value = GSON.toJsonTree(pk.get(obj))
        val table = clazz.name
        flushManaged()
        val existing = store.rows(table, this).firstOrNull { (_, row) -> row.get(pk.name) == value }?.first ?: 0L
        val row = toRow(obj)
        val key = store.put(table, existing, row)
        return managed(clazz, key, row)
    }

    fun <E : RealmModel> copyFromRealm(realmObject: E): E {
        checkIfValid()
        require(RealmObject.isValid(realmObject)) { "Only valid managed objects can be copied from Realm." }
        return GSON.fromJson(toRow(realmObject), realmObject.javaClass)
    }

    fun <E : RealmModel> copyFromRealm(realmObjects: Iterable<E>): List<E> = realmObjects.map { copyFromRealm(it) }

    override fun close() {
        if (Thread.currentThread() != thread) {
            throw IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.")
        }
        if (isClosed) return
        if (isInTransaction) store.cancel(this)
        isClosed = true
        watchedResults.clear()
        watchedObjects.clear()
        managed.clear()
        RealmFileStore.release(store, this)
    }

    // --- used by the other stand-in classes ---

    internal fun checkIfValid() {
        if (isClosed) throw IllegalStateException("This Realm instance has already been closed, making it unusable.")
        if (Thread.currentThread() != thread) {
            throw IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.")
        }
    }

    private fun checkInTransaction() {
        checkIfValid()
        if (!isInTransaction) throw IllegalStateException("Cannot modify managed objects outside of a write transaction.")
    }

    internal fun checkListenable() {
        checkIfValid()
        if (handler == null) throw IllegalStateException("Realm cannot be automatically updated on a thread without a looper.")
    }

    /** Rows of a model's table as this instance sees them (its transaction's copy, else the last commit). */
    internal fun rowsOf(clazz: Class<*>): List<Pair<Long, JsonObject>> {
        if (isInTransaction) flushManaged()
        return store.rows(clazz.name, this)
    }

    internal fun rowsOf(objects: List<RealmModel>): List<JsonObject> = objects.map { toRow(it) }

    /** The managed object of a row, one per row in this instance, with its fields set from the row. */
    internal fun <E : RealmModel> managed(clazz: Class<E>, key: Long, row: JsonObject): E {
        val obj = managed.getOrPut(key) {
            (GSON.fromJson(row, clazz) as RealmObject).also { it.realm = this; it.rowKey = key }
        }
        setFields(obj, row)
        return clazz.cast(obj)
    }

    internal fun delete(obj: RealmObject) {
        checkInTransaction()
        store.remove(obj.javaClass.name, obj.rowKey)
        managed.remove(obj.rowKey)
        obj.deleted = true
    }

    internal fun watch(results: RealmResults<*>) {
        watchedResults.add(results)
    }

    internal fun unwatch(results: RealmResults<*>) {
        watchedResults.remove(results)
    }

    internal fun watch(obj: RealmObject, listener: RealmObjectChangeListener<RealmModel>) {
        checkListenable()
        if (obj.listeners == null) obj.listeners = ArrayList()
        obj.listeners!!.add(listener)
        obj.lastSeen = toRow(obj)
        watchedObjects.add(obj)
    }

    internal fun unwatch(obj: RealmObject) {
        obj.listeners = null
        watchedObjects.remove(obj)
    }

    /** Called by the store after any instance committed: refresh on this instance's looper thread. */
    internal fun notifyCommitted() {
        handler?.post { deliverChanges() }
    }

    private fun deliverChanges() {
        if (isClosed || isInTransaction) return
        refreshManaged()
        ArrayList(watchedResults).forEach { if (!isClosed) it.refresh() }
        for (obj in ArrayList(watchedObjects)) {
            if (isClosed) return
            val listeners = obj.listeners ?: continue
            if (obj.deleted) {
                unwatch(obj)
                listeners.forEach { it.onChange(obj, DELETED) }
                continue
            }
            val row = toRow(obj)
            if (row == obj.lastSeen) continue
            obj.lastSeen = row
            ArrayList(listeners).forEach { it.onChange(obj, CHANGED) }
        }
    }

    /** Sets every managed object from its row; an object whose row is gone is deleted. */
    private fun refreshManaged() {
        for ((key, obj) in managed.entries.toList()) {
            val row = store.row(obj.javaClass.name, key, this)
            if (row == null) {
                managed.remove(key)
                obj.deleted = true
            } else {
                setFields(obj, row)
            }
        }
    }

    /** Writes the managed objects' fields to their rows in the transaction's copy. */
    private fun flushManaged() {
        for ((key, obj) in managed) {
            if (store.row(obj.javaClass.name, key, this) != null) store.put(obj.javaClass.name, key, toRow(obj))
        }
    }

    private fun toRow(obj: Any): JsonObject = GSON.toJsonTree(obj).asJsonObject

    private fun setFields(obj: RealmObject, row: JsonObject) {
        val fresh = GSON.fromJson(row, obj.javaClass)
        persistedFields(obj.javaClass).forEach { it.set(obj, it.get(fresh)) }
    }

    private object DELETED : ObjectChangeSet {
        override fun isDeleted() = true
    }

    private object CHANGED : ObjectChangeSet {
        override fun isDeleted() = false
    }

    companion object {
        internal const val DEFAULT_REALM_NAME = "default.realm"
        internal var applicationContext: Context? = null
            private set
        private var defaultConfiguration: RealmConfiguration? = null
        private val GSON = Gson()
        private val fieldCache = HashMap<Class<*>, List<Field>>()

        /** Unlike Realm, a later call takes the new context (a test's fresh app and files dir). */
        @JvmStatic
        @Synchronized
        fun init(context: Context) {
            applicationContext = context.applicationContext ?: context
            defaultConfiguration = RealmConfiguration.Builder().build()
        }

        @JvmStatic
        @Synchronized
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val configuration = synchronized(this) { defaultConfiguration }
                ?: throw IllegalStateException("Call `Realm.init(Context)` before calling this method.")
            return Realm(configuration)
        }

        /** The fields a model keeps: its own and its superclasses' below RealmObject, not static or transient. */
        @Synchronized
        internal fun persistedFields(clazz: Class<*>): List<Field> = fieldCache.getOrPut(clazz) {
            generateSequence(clazz) { it.superclass }
                .takeWhile { it != RealmObject::class.java && it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
                .onEach { it.isAccessible = true }
                .toList()
        }

        private fun primaryKeyField(clazz: Class<*>): Field? =
            persistedFields(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
    }
}
