package app.gdx.util

import com.badlogic.gdx.graphics.Color

/**
 * Converts this [Color] to a packed ARGB8888 `Int`.
 */
fun Color.toArgb8888(): Int = Color.argb8888(this)
