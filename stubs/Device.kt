// Stand-in for the phone: Robolectric plays the device. main starts the stub API server, runs the
// launcher activity named on the command line, waits until its screen has loaded and prints the
// texts it shows. The tests use launch and waitFor.
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.ralreza.news.laohuxie.R
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class Device {

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("device.activity", args[0])
            val result = JUnitCore.runClasses(Device::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }

        fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
            ApiServer.start()
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** Runs the main looper until condition holds, for at most ten seconds. */
        fun waitFor(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                check(System.currentTimeMillis() < deadline) { "timed out" }
                Thread.sleep(20)
            }
        }

        /** The texts a view shows: those of its text views and the rows of its lists. */
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is AdapterView<*> -> (0 until (view.adapter?.count ?: 0)).map { view.adapter.getItem(it).toString() }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }.filter { it.isNotEmpty() }
    }

    @Test
    fun run() {
        @Suppress("UNCHECKED_CAST")
        val activity = launch(Class.forName(System.getProperty("device.activity")) as Class<Activity>)
        // Both launcher screens have loaded once their list has rows or their message is shown.
        val list = activity.findViewById<ListView>(R.id.list)
        val message = activity.findViewById<TextView>(R.id.message)
        waitFor { list.adapter != null || message.text.isNotEmpty() }
        texts(activity.window.decorView).forEach(::println)
    }
}
