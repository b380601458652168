/*
 * Shows a web page from the URL in the intent's "url" extra and closes at once when that extra is
 * absent. The nested client turns the WebView's page start and finish callbacks into a stream of
 * booleans. The activity subscribes to that stream to hide or show the progress indicator. The
 * subscription is held in a composite disposable that is released in onDestroy.
 */
package com.obnenor.core.gdpr.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.digger.pixel3d.game.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {

	// disposables
	private val disposables = CompositeDisposable()

	// region -- Init & Override --

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_web_view)
		// A null extra skips all WebView setup and goes to the else branch, which finishes the
		// activity.
		val url = intent.getStringExtra("url")
		if (url != null) {
			val client = PageLoadClient()
			// The subscription is made before loadUrl because a PublishSubject does not replay
			// values, so the first false from onPageStarted would otherwise be lost; observeOn
			// moves each value to the main thread, where pbLoading is changed.
			disposables.add(client.loadingSubject
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe { isLoaded ->
					pbLoading.visibility = if (isLoaded) View.GONE else View.VISIBLE
				})
			webView.webViewClient = client
			webView.settings.javaScriptEnabled = true
			webView.loadUrl(url)
		} else {
			finish()
		}
		// The close button is wired on both branches and simply finishes the activity.
		closeBtn.setOnClickListener { finish() }
	}

	override fun onDestroy() {
		// Disposing before super stops any late page callback from updating pbLoading once the
		// activity is being torn down.
		disposables.dispose()
		super.onDestroy()
	}

	// endregion

	// region -- Inner --

	// Emits false when a page starts loading and true when it has finished
	inner class PageLoadClient : WebViewClient() {
		/**
		 * Holds no current value and only reaches subscribers attached at the time of each onNext.
		 */
		val loadingSubject = PublishSubject.create<Boolean>()

		override fun onPageFinished(view: WebView?, url: String?) {
			super.onPageFinished(view, url)
			loadingSubject.onNext(true)
		}

		override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
			super.onPageStarted(view, url, favicon)
			loadingSubject.onNext(false)
		}
	}

	// endregion
}
