/*
 * Where a banner campaign sits; Gson reads "top" and "bottom".
 */
package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName

internal enum class BannerPosition {
    @SerializedName("top")
    TOP,
    @SerializedName("bottom")
    BOTTOM
}
