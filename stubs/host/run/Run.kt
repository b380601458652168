/*
 * Host code (not a test): the README's start command. Runs the program in its host, Robolectric, as a launcher tap
 * does: the Application named in the manifest, then the manifest's launcher activity (or, while that class is not in
 * the build, the first declared activity that is, or the one given with --activity), with the GL stand-ins of
 * stubs/host and the campaign server of stubs/host/campaignserver started on this machine. Lets frames run, then reads
 * commands from stdin and prints what happens:
 *   tap X Y | drag X1 Y1 X2 Y2 MS | wait MS | back | views | shot FILE | quit
 * Arguments: [--activity CLASS] [key=value ...] (string extras of the launch intent).
 */
package stubs.run

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubs.HostRunner
import stubs.campaignserver.CampaignServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

// the host creates the manifest's content providers before the Application, as a device does
@RunWith(HostRunner::class)
// the manifest's Application (the tests' robolectric.properties default to a plain one)
@Config(application = com.obnenor.archeology.app.App::class)
class Run {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private var logged = 0
    private lateinit var activity: Activity

    @Test
    fun run() {
        val args = System.getProperty("run.args").orEmpty().split('\u0000').filter { it.isNotEmpty() }
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val declared = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_ACTIVITIES)
            .activities.orEmpty().map { it.name }
        val wanted = args.zipWithNext().firstOrNull { it.first == "--activity" }?.second
        val name = (listOfNotNull(wanted, launch.component?.className) + declared).firstOrNull { loads(it) }
            ?: return println("nothing launchable: ${declared.joinToString()} not in the build")
        if (launch.component?.className?.let { loads(it) } != true) println("launcher ${launch.component?.className} not in the build; launching $name")
        launch.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        args.filter { '=' in it }.forEach { launch.putExtra(it.substringBefore('='), it.substringAfter('=')) }

        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launch).setup()
        activity = controller.get()
        frames(1000)
        report("started")

        for (line in System.`in`.bufferedReader().lineSequence()) {
            val w = line.trim().split(Regex("\\s+"))
            when (w[0]) {
                "tap" -> { tap(w[1].toFloat(), w[2].toFloat()); frames(100) }
                "drag" -> { drag(w[1].toFloat(), w[2].toFloat(), w[3].toFloat(), w[4].toFloat(), w[5].toLong()); frames(100) }
                "wait" -> frames(w[1].toLong())
                "back" -> { key(KeyEvent.KEYCODE_BACK); frames(100) }
                "views" -> roots().forEach { dump(it, 0) }
                "shot" -> shot(File(w[1]))
                "quit", "exit" -> break
                "" -> continue
                else -> println("? tap X Y | drag X1 Y1 X2 Y2 MS | wait MS | back | views | shot FILE | quit")
            }
            report(line.trim())
        }
        if (!activity.isFinishing) controller.pause().stop().destroy()
    }

    private fun loads(name: String) = try { Class.forName(name); true } catch (e: ClassNotFoundException) { false }

    // frame by frame in step with the wall clock, so that the game's loader threads get their time as on a device
    private fun frames(ms: Long) = repeat((ms / 16).toInt().coerceAtLeast(1)) {
        looper.idleFor(Duration.ofMillis(16))
        Thread.sleep(16)
    }

    /** Every window's root view, bottom to top (the activity, then dialogs). */
    private fun roots(): List<View> = try {
        val global = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        (global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null)) as List<View>)
            .filter { it.isAttachedToWindow }
    } catch (e: Exception) {
        listOf(activity.window.decorView)
    }

    private fun tap(x: Float, y: Float) {
        val root = roots().last()
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
            looper.idle()
        }
    }

    /** A finger moving in a straight line from (x1, y1) to (x2, y2) over ms milliseconds, a move each frame. */
    private fun drag(x1: Float, y1: Float, x2: Float, y2: Float, ms: Long) {
        val root = roots().last()
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0))
        val steps = (ms / 16).toInt().coerceAtLeast(1)
        for (i in 1..steps) {
            frames(16)
            val f = i.toFloat() / steps
            val t = SystemClock.uptimeMillis()
            root.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0))
        }
        val t = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x2, y2, 0))
        looper.idle()
    }

    private fun key(code: Int) {
        val root = roots().last()
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    private fun dump(v: View, depth: Int) {
        val id = if (v.id == View.NO_ID) "" else try { " @" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" }
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val at = IntArray(2).also { v.getLocationOnScreen(it) }
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text + (if (v.isShown) " visible" else " hidden") +
            " [${at[0]},${at[1]} ${v.width}x${v.height}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun shot(file: File) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(1, decor.width), maxOf(1, decor.height), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots().forEach { it.draw(canvas) }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    /** What the command did: new log lines, the activity, its fragments and the open windows. */
    private fun report(command: String) {
        val logs = ShadowLog.getLogs()
        logs.drop(logged).filter { it.type >= Log.DEBUG }.forEach { println("  log ${it.tag}: ${it.msg}${it.throwable?.let { t -> " $t" } ?: ""}") }
        logged = logs.size
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.let { fm ->
            " fragments=" + fm.fragments.map { it.javaClass.simpleName } + " backStack=" + fm.backStackEntryCount
        } ?: ""
        println("> $command: ${activity.javaClass.simpleName}${if (activity.isFinishing) " finishing" else ""}$fragments windows=${roots().size}")
    }
}

fun main(args: Array<String>) {
    System.setProperty("run.args", args.joinToString("\u0000"))
    // started before the App is created, so the campaign client reads this machine's address from the start
    val server = CampaignServer().start()
    System.setProperty(auth.client.Endpoint.URL_PROPERTY, server.url)
    println("campaign server: ${server.url}")
    val result = JUnitCore().run(Run::class.java)
    server.stop()
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
