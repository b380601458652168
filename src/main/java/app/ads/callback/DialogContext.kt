/*
 * Wraps a Context in a type with no members or stored fields.
 */
package app.ads.callback

import android.content.Context

class DialogContext(context: Context)
