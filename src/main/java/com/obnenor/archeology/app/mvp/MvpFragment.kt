/*
 * Fragment base that joins a GameScreenFragment to its presenter. It registers itself as the
 * presenter's view in onCreate and forwards each lifecycle callback to the presenter. Start-side
 * callbacks call super first and then the presenter, while teardown callbacks call the presenter
 * first and then super, so the presenter clears its subscriptions while the fragment is still in
 * that state.
 */
package com.obnenor.archeology.app.mvp

import android.os.Bundle
import android.view.View
import app.screen.BaseScreen
import app.screen.GameContext
import com.obnenor.archeology.app.GameScreenFragment
import com.obnenor.archeology.app.PendingResultStore

abstract class MvpFragment<
        Params : GameContext,
        GdxScreen : BaseScreen,
        MvpView : com.obnenor.archeology.app.mvp.MvpView<Params>,
        Presenter : BasePresenter<Params, MvpView>
        >(
    layoutId: Int
) : GameScreenFragment<Params, GdxScreen>(layoutId),
    com.obnenor.archeology.app.mvp.MvpView<Params> {

    protected abstract fun getPresenter(): Presenter

    override fun getPendingResults(): PendingResultStore? {
        // Returns null when mainActivity is null.
        return mainActivity?.getTransitionState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is set before the presenter's onCreate, so that callback can already use
        // getView and getParams.
        getPresenter().setView(this as MvpView)
        getPresenter().onCreate()
    }

    override fun onDestroy() {
        getPresenter().onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        getPresenter().onDestroyView()
        super.onDestroyView()
    }

    override fun onPause() {
        getPresenter().onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        getPresenter().onResume()
    }

    override fun onStart() {
        super.onStart()
        getPresenter().onStart()
    }

    override fun onStop() {
        getPresenter().onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getPresenter().onViewCreated()
    }
}
