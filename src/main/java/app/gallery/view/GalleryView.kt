/*
 * Declares how the gallery view receives an excavation result.
 */
package app.gallery.view

import app.excavation.ExcavationState
import app.screen.GameContext
import com.obnenor.archeology.app.mvp.MvpView

interface GalleryView : MvpView<GameContext> {

    fun showReward(state: ExcavationState?)
}
