/*
 * Realm-stored record of a titled page range with a summary; its fields stay private and are read
 * and written only through the paired update and fetch methods.
 */
package app.realm.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CacheEntry : RealmObject() {

    private var endPage: Int = 0
    private var summary: String = ""
    /**
     * Title is the primary key, so stored entries must have distinct titles; set it before the
     * object becomes managed.
     */
    @PrimaryKey
    private var title: String = ""
    private var pageCount: Int = 0
    private var startPage: Int = 0

    fun updateSummary(description: String) {
        this.summary = description
    }

    fun updateTitle(title: String) {
        this.title = title
    }

    fun updateEndPage(endPage: Int) {
        this.endPage = endPage
    }

    fun updateStartPage(startPage: Int) {
        this.startPage = startPage
    }

    fun updatePageCount(count: Int) {
        this.pageCount = count
    }

    fun fetchEndPage(): Int = endPage

    fun fetchStartPage(): Int = startPage

    fun fetchSummary(): String = summary

    fun fetchTitle(): String = title

    fun fetchPageCount(): Int = pageCount

    companion object
}
