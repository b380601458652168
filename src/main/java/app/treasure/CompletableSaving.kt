package app.treasure

import io.reactivex.Completable

fun Completable.withSavingStatus(status: SavingStatus) : Completable {
    // Success, error or dispose resets the flag to false.
    return this
        .doOnSubscribe { status.setSaving(true) }
        .doOnComplete { status.setSaving(false) }
        .doOnTerminate { status.setSaving(false) }
        .doOnDispose { status.setSaving(false) }
}
