/*
 * Defines Koin string qualifiers naming the excavation, gallery and sharing scope definitions.
 */
package app.scopes

import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

fun getExcavationScope(): StringQualifier = named("excavation scope")
fun getGalleryScope(): StringQualifier = named("gallery scope")
fun getSharingScope(): StringQualifier = named("sharing scope")
