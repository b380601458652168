/*
 * Relays a signal to current subscribers through a PublishSubject; subscribers that join later do
 * not receive earlier signals.
 */
package com.obnenor.archeology.notification

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class NotificationSignal {
  private val subject = PublishSubject.create<Boolean>()

  fun signal() {
    subject.onNext(true)
  }
  
  fun observe(): Observable<Boolean> {
    return subject
  }
}
