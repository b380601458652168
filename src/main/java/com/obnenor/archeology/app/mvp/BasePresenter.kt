/*
 * Base ViewModel presenter that holds its view and navigator and owns one CompositeDisposable per
 * lifecycle stage. Each open lifecycle callback clears the matching container, so subclasses tie
 * subscriptions to pause, stop, destroy or ViewModel clearing. setView must run before getView or
 * getParams, and overrides should call super so the clearing still happens.
 */
package com.obnenor.archeology.app.mvp

import androidx.lifecycle.ViewModel
import app.screen.GameContext
import com.obnenor.archeology.app.ScreenNavigator
import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter<out Params : GameContext, V : MvpView<Params>>(private val service: ScreenNavigator) :
    ViewModel() {

    /**
     * Reading this before setView throws, so getView and getParams are only usable after the view
     * is attached.
     */
    private lateinit var view: V

    private val pauseDisposables = CompositeDisposable()
    private val stopDisposables = CompositeDisposable()
    private val destroyViewDisposables = CompositeDisposable()
    private val destroyDisposables = CompositeDisposable()

    private val viewModelDisposables = CompositeDisposable()

    protected fun getViewModelDisposables() = viewModelDisposables

    protected fun getPauseDisposables() = pauseDisposables
    protected fun getStopDisposables() = stopDisposables
    protected fun getDestroyDisposables() = destroyDisposables

    /**
     * Builds fresh params from the view on every call rather than caching them.
     */
    protected fun getParams() = view.createParams()
    protected fun getServices() = service
    protected fun getView() = view

    open fun setView(view: V) {
        this.view = view
    }

    open fun onCreate() {
    }

    override fun onCleared() {
        super.onCleared()
        // These subscriptions are cleared only when the ViewModel itself is cleared, not by any of
        // the view lifecycle callbacks below.
        viewModelDisposables.clear()
    }

    open fun onStart() {
    }

    open fun onViewCreated() {
    }

    open fun onResume() {
    }

    open fun onPause() {
        pauseDisposables.clear()
    }

    open fun onStop() {
        stopDisposables.clear()
    }

    open fun onDestroyView() {
        destroyViewDisposables.clear()
    }

    open fun onDestroy() {
        destroyDisposables.clear()
    }
}
