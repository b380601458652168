/*
 * Manages one shared Koin scope with the fixed id "activity scope", found or created by that id
 * from any component. MainActivity creates it with a weak reference to itself as source and can
 * bind it to its lifecycle. Other components create it without a source if they run first.
 */
package app.scopes

import android.content.ComponentCallbacks
import com.obnenor.archeology.app.MainActivity
import java.lang.ref.WeakReference
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.core.Koin
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

fun getActivityScope(): StringQualifier = named("activity scope")

fun MainActivity.getOrCreateActivityScope(): Scope {
    val koin = getKoin()
    // Lookup is by instance id, so repeated calls return the same scope.
    val existing = koin.getScopeOrNull("activity scope")
    return if (existing == null) {
        // The weak reference lets the scope hold the activity without keeping it alive.
        koin.createScope("activity scope", getActivityScope(), WeakReference(this))
    } else {
        existing
    }
}

fun ComponentCallbacks.getActivityScopeOf(): Scope = getKoin().getActivityScopeFrom()
/**
 * Uses the same id and qualifier as MainActivity, so both paths share one instance.
 */
fun Koin.getActivityScopeFrom(): Scope = getOrCreateScope("activity scope", getActivityScope())
fun MainActivity.bindActivityScope() = bindScope(getOrCreateActivityScope())

/**
 * Inside MainActivity the more specific MainActivity extension below takes precedence.
 */
val ComponentCallbacks.activityScope: Scope get() = getActivityScopeOf()

/** MainActivity's own delegates open the scope, holding the activity for the scope's definitions. */
val MainActivity.activityScope: Scope get() = getOrCreateActivityScope()

/** The forms the callers use: `ActivityScopes.getActivityScopeOf(this)`, `scopeOf(this)`, `ActivityScope`. */
object ActivityScopes {
    val ActivityScope: StringQualifier get() = getActivityScope()
    fun getActivityScopeOf(callbacks: ComponentCallbacks): Scope = callbacks.getActivityScopeOf()
    fun scopeOf(callbacks: ComponentCallbacks): Scope = callbacks.getActivityScopeOf()
}
