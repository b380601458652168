package app.scopes

import j.a.c.k.c

/**
 * Each call builds a qualifier from a fixed name, and the three names differ.
 */
fun getExcavationScope(): c = j.a.c.k.b.a("excavation scope")
fun getGalleryScope(): c = j.a.c.k.b.a("gallery scope")
fun getSharingScope(): c = j.a.c.k.b.a("sharing scope")
