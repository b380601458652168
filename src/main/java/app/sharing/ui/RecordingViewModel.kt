/*
 * Presenter for the sharing screen that moves a recording session through the RecordingState
 * phases. It publishes each change, together with the prior state, in stateLiveData, and keeps the
 * recorded file paths for saving or sharing. Recording starts one second after resume and is
 * abandoned on stop. Save and share actions mark the files as handed over, so onDestroy leaves
 * them on disk; otherwise it deletes them in the background.
 */
package app.sharing.ui

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.analytics.TreasureDestination
import app.campaign.CampaignHandler
import app.campaign.GameEvent
import app.side.switchmaps.Treasure
import app.treasure.TreasureRepository
import app.share.MediaSharer
import app.share.SocialSharer
import app.util.CachePaths
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.archeology.app.mvp.BasePresenter
import app.common.observeOnMain
import app.common.toLiveDataWithDisposable
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import timber.log.Timber
import java.util.concurrent.TimeUnit

class RecordingViewModel(
	screenNavigator: ScreenNavigator,
	private val treasureRepository: TreasureRepository,
	private val sharer: SocialSharer,
	private val videoSaver: MediaSharer,
	private val eventTracker: CampaignHandler,
	private val analyticsTracker: AnalyticsTracker
) : BasePresenter<TreasureArgs, SharingView>(screenNavigator) {
	val treasures: LiveData<List<Treasure>> by lazy {
		// Created on first read: waits until the repository's saving status passes awaitNotSaving,
		// then takes one list of the group's treasures.
		val source = treasureRepository.savingStatus
			.awaitNotSaving()
			.flatMap {
				treasureRepository.getTreasuresByGroup(getParams().treasureGroupId)
					.take(1)
			}

		source.toLiveDataWithDisposable(getViewModelDisposables())
	}
	val stateLiveData: MutableLiveData<StateChange> = MutableLiveData(StateChange(RecordingState.Initial, null))
	private val currentState get() = stateLiveData.value?.state
	private var shareStarted = false
	private var recordedFiles: CachePaths? = null

	override fun onCreate() {
		super.onCreate()
		analyticsTracker.trackSharingOpened(getParams().treasureGroupId)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Files are kept once any save or share has started; otherwise the deletion runs on the io
		// scheduler.
		if (shareStarted || recordedFiles == null) return

		Completable.fromRunnable {
			recordedFiles?.videoPath?.let(::File)?.delete()
			recordedFiles?.imagePath?.let(::File)?.delete()
		}
			.subscribeOn(Schedulers.io())
			.subscribe()
	}

	override fun onResume() {
		super.onResume()
		// через секунду переходим к записи
		Observable.just(1)
			.delay(1, TimeUnit.SECONDS)
			.observeOnMain()
			.subscribeBy {
				// The delay is disposed on stop, so leaving within the second never starts
				// recording. The state check skips the switch if the state has already left
				// Initial.
				if (currentState == RecordingState.Initial) {
					transitionTo(RecordingState.Recording)
				}
			}.addTo(getStopDisposables())
	}

	override fun onStop() {
		super.onStop()
		if (currentState == RecordingState.Recording) {
			// An interrupted recording returns to Initial, so the next resume starts it again.
			transitionTo(RecordingState.Initial)
		}
	}

	fun finishRecording() {
		transitionTo(RecordingState.Idle)
	}

	fun startPlayback() {
		if (currentState == RecordingState.Idle) {
			transitionTo(RecordingState.Playback)
			analyticsTracker.trackVideoReplayed()
		}
	}

	fun saveVideo() {
		if (recordedFiles != null) {
			// Set before the permission prompt, so the files survive destroy even if permission is
			// refused.
			shareStarted = true

			getView().requestStoragePermission()
				.filter(ValidFilter)
				.take(1)
				.observeOn(Schedulers.io())
                .map { videoSaver.shareMedia(recordedFiles!!) }
				.filter(ReadyFilter)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeBy {
					getView().showPhotoSaved(videoSaver.appName)
				}.addTo(getDestroyDisposables())

			// Logged at once, whatever the permission and save outcome.
			shareOn(TreasureDestination.Gallery)
		}
	}

	fun onRecordingFinished(paths: CachePaths) {
		// Results that arrive after onStop has reset the state are ignored, and their paths are
		// not kept.
		if (currentState != RecordingState.Recording) {
			return
		}

		recordedFiles = paths
		transitionTo(RecordingState.Idle)
		eventTracker.handleEvent(GameEvent.SharingVideoPlayed)
	}

	private fun transitionTo(state: RecordingState) {
		if (currentState == state) {
			return
		}

		Timber.d("state = $state")
		// currentState still holds the old value here and becomes previousState. Equal states
		// returned early above, so observers never see a repeat.
		stateLiveData.value = StateChange(state, currentState)
	}

	fun shareToFacebook(activity: Activity) {
		shareStarted = true
		// videoPath is null when nothing was recorded; it is passed on as is.
		sharer.shareToFacebook(activity, recordedFiles?.videoPath)
		shareOn(TreasureDestination.Facebook)
	}

	fun shareToInstagram(activity: Activity) {
		shareStarted = true
		sharer.shareToInstagram(activity, recordedFiles?.videoPath)
		shareOn(TreasureDestination.Instagram)
	}

	fun shareToOther(activity: Activity) {
		shareStarted = true
		sharer.share(activity, recordedFiles?.videoPath)
		shareOn(TreasureDestination.Other)
	}

    private fun shareOn(destination: TreasureDestination) {
		analyticsTracker.trackSharing(getParams().treasureGroupId, destination)
	}

	/**
	 * Passes only true values: here a granted permission, and in ReadyFilter a successful save.
	 */
	private object ValidFilter : Predicate<Boolean> {
		override fun test(t: Boolean) = t
	}

	private object ReadyFilter : Predicate<Boolean> {
		override fun test(t: Boolean) = t
	}
}
