// Stand-in for Realm Java's io.realm.RealmQuery: the conditions the project builds (equalTo, greaterThan),
// all of which must hold, then an optional sort; findAll/findFirst/count run it on the Realm's current rows.
// As in Realm, a field the model doesn't have, or a value of another type, is an IllegalArgumentException.
package io.realm

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Field

class RealmQuery<E : RealmModel> internal constructor(private val realm: Realm, private val clazz: Class<E>) {

    private val conditions = ArrayList<(JsonObject) -> Boolean>()
    private var sortField: String? = null
    private var sortOrder = Sort.ASCENDING

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = apply {
        checkField(fieldName, String::class.java)
        conditions.add { row -> row.value(fieldName)?.asString == value }
    }

    fun equalTo(fieldName: String, value: Boolean?): RealmQuery<E> = apply {
        checkField(fieldName, java.lang.Boolean::class.java, java.lang.Boolean.TYPE)
        conditions.add { row -> row.value(fieldName)?.asBoolean == value }
    }

    fun greaterThan(fieldName: String, value: Long): RealmQuery<E> = apply {
        checkField(fieldName, *INTEGRAL)
        conditions.add { row -> row.value(fieldName)?.let { it.asLong > value } ?: false }
    }

    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> = apply {
        checkField(fieldName, *SORTABLE)
        sortField = fieldName
        this.sortOrder = sortOrder
    }

    fun findAll(): RealmResults<E> = RealmResults(realm, this, run())

    fun findFirst(): E? = run().firstOrNull()

    fun count(): Long = run().size.toLong()

    internal fun run(): List<E> {
        var rows = realm.rowsOf(clazz).filter { (_, row) -> conditions.all { it(row) } }
        sortField?.let { field ->
            val comparator = Comparator<Pair<Long, JsonObject>> { a, b -> compareValues(a.second.value(field), b.second.value(field)) }
            rows = rows.sortedWith(if (sortOrder == Sort.ASCENDING) comparator else comparator.reversed())
        }
        return rows.map { (key, row) -> realm.managed(clazz, key, row) }
    }

    private fun checkField(fieldName: String, vararg types: Class<*>) {
        realm.checkIfValid()
        // A dotted link path such as "owner.name" is looked up here as one field name of this
        // class, so it throws IllegalArgumentException, unlike Realm, which follows the link into
        // the linked model's field.
        val field: Field = Realm.persistedFields(clazz).firstOrNull { it.name == fieldName }
            ?: throw IllegalArgumentException("Invalid query: field '$fieldName' not found in class '${clazz.simpleName}'.")
        if (types.none { it == field.type }) {
            throw IllegalArgumentException("Invalid query: field '$fieldName' in class '${clazz.simpleName}' is of invalid type '${field.type.simpleName}'.")
        }
    }

    private fun JsonObject.value(fieldName: String): JsonElement? = get(fieldName)?.takeUnless { it.isJsonNull }

    /** Nulls first, then numbers by value, booleans false before true, strings by code point. */
    private fun compareValues(a: JsonElement?, b: JsonElement?): Int = when {
        a == null || b == null -> (if (a == null) 0 else 1) - (if (b == null) 0 else 1)
        a.asJsonPrimitive.isNumber -> a.asBigDecimal.compareTo(b.asBigDecimal)
        a.asJsonPrimitive.isBoolean -> a.asBoolean.compareTo(b.asBoolean)
        else -> a.asString.compareTo(b.asString)
    }

    private companion object {
        val INTEGRAL = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Integer.TYPE, java.lang.Short.TYPE, java.lang.Byte.TYPE,
            java.lang.Long::class.java, java.lang.Integer::class.java, java.lang.Short::class.java, java.lang.Byte::class.java)
        val SORTABLE = INTEGRAL + arrayOf(java.lang.Boolean.TYPE, java.lang.Boolean::class.java, String::class.java,
            java.lang.Double.TYPE, java.lang.Float.TYPE, java.lang.Double::class.java, java.lang.Float::class.java)
    }
}
