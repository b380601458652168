// HOST PART (stubs/host: class path of the tests and the start command only, never packaged).
// Stands for the step of Android's process start that Robolectric leaves out by default: before
// Application.onCreate, the system creates the content providers that the app's manifest declares (as
// ActivityThread.installContentProviders does). Library initializers hang on this step, e.g. the one of
// work-runtime (WorkManagerInitializer), which sets up the WorkManager that the app uses, and the one of
// facebook-core (FacebookInitProvider), which initializes the Facebook SDK.
// Use: @RunWith(HostRunner::class) in place of RobolectricTestRunner. It is Robolectric's runner with its
// own test environment, whose flag for installing the manifest's providers is set. The tests of a class share
// one process, so before each the environment drops the WorkManager that an earlier test set up (a
// process-wide static that work-runtime's initializer refuses to set twice), as in a new process. The Facebook
// SDK is not reset: it initializes once per process and keeps the first test's Application as its context.
package stubs

import androidx.work.impl.WorkManagerImpl
import org.junit.runners.model.InitializationError
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec
import org.robolectric.internal.ShadowProvider
import org.robolectric.manifest.AndroidManifest
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration
import javax.inject.Inject
import javax.inject.Named

class HostRunner @Throws(InitializationError::class) constructor(testClass: Class<*>) : RobolectricTestRunner(
    testClass, defaultInjector().bind(TestEnvironmentSpec::class.java, TestEnvironmentSpec(HostEnvironment::class.java)).build()
)

/** Robolectric's environment that creates the manifest's providers before the Application's onCreate. */
class HostEnvironment @Inject constructor(
    @Named("runtimeSdk") runtimeSdk: Sdk,
    @Named("compileSdk") compileSdk: Sdk,
    shadowProviders: Array<ShadowProvider>,
    lifecyclePlugins: Array<TestEnvironmentLifecyclePlugin>
) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins) {
    init {
        setInstallContentProviders(true)
    }

    override fun setUpApplicationState(tmpDirName: String, config: Configuration, appManifest: AndroidManifest) {
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        super.setUpApplicationState(tmpDirName, config, appManifest)
    }
}
