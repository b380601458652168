/*
 * Declares an empty class with no members or behaviour.
 */
package com.obnenor.archeology.notification

class NotificationStub
