/*
 * Tracks whether a save is running so callers can wait until it ends.
 */
package app.treasure

import io.reactivex.Observable
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject

class SavingStatus {
    private class NotSavingPredicate : Predicate<Boolean> {
        override fun test(value: Boolean): Boolean {
            return !value
        }

        companion object {
            val instance = NotSavingPredicate()
        }
    }

    private val savingSubject = BehaviorSubject.createDefault(false)

    /**
     * Emits one false and completes; the subject replays its latest value, so this fires at once
     * when idle.
     */
    fun awaitNotSaving(): Observable<Boolean> {
        return savingSubject.filter(NotSavingPredicate.instance).take(1)
    }

    fun setSaving(value: Boolean) {
        savingSubject.onNext(value)
    }
}
