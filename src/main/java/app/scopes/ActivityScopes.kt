package app.scopes

import android.content.ComponentCallbacks
import com.obnenor.archeology.app.MainActivity
import j.a.c.k.c
import java.lang.ref.WeakReference
import org.koin.androidx.scope.bindScope

fun getActivityScope(): c = j.a.c.k.b.a("activity scope")

fun MainActivity.getOrCreateActivityScope(): j.a.c.m.a {
    val koin = j.a.a.a.a.a.a(this)
    val existing = koin.c("activity scope")
    // Only the first call creates the scope and stores this activity in a WeakReference, so the
    // scope does not hold the activity alive; later calls return the existing value.
    return if (existing == null) {
        val scope = koin.a("activity scope", getActivityScope())
        scope.d().a("activity", WeakReference(this))
        scope
    } else {
        existing
    }
}

fun ComponentCallbacks.getActivityScopeOf(): j.a.c.m.a = j.a.a.a.a.a.a(this).getActivityScopeFrom()
fun j.a.c.a.getActivityScopeFrom(): j.a.c.m.a = b("activity scope", getActivityScope())
fun MainActivity.bindActivityScope() = bindScope(j.a.a.a.a.a.a(this).b("activity scope", getActivityScope()))
