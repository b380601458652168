/*
 * Lets the presenter show a saved-photo notice and request storage permission.
 */
package app.sharing.ui

import com.obnenor.archeology.app.mvp.MvpView
import io.reactivex.Observable

interface SharingView : MvpView<TreasureArgs> {

    fun showPhotoSaved(album: String)

    fun requestStoragePermission(): Observable<Boolean>
}
