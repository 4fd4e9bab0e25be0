/*
 * Drives the reading list against ApiServer, whose items have ids 1 to 3 in order, are titled
 * "Reading n" and are worth 10 coins per id. The tests check taps and the tips shortcut by reading
 * the intent each one starts. One test follows an item into its detail screen to fetch and submit
 * its task.
 */
package com.ralreza.prototype.readtask

import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.google.protobuf.ByteString
import com.ralreza.news.laohuxie.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.readdetail.ReadDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Device
import stubs.Device.Companion.waitFor

@RunWith(RobolectricTestRunner::class)
class ReadTaskTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly launched activity,
     * and init waits until its list is filled.
     */
    private val activity = Device.launch(ReadTaskActivity::class.java)
    private val list = activity.findViewById<ListView>(R.id.list)

    init {
        waitFor { list.adapter != null }
    }

    /**
     * Takes the next started intent, which removes it from the queue. It then undoes
     * ReadTaskFragment.open: first the Route, then the ReadingItem in its data.
     */
    private fun startedItem(): ReadTaskProto.ReadingItem {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ReadDetailActivity::class.java.name, intent.component!!.className)
        val route = RouteProto.Route.parseFrom(intent.getByteArrayExtra("arg_base_route"))
        return ReadTaskProto.ReadingItem.parseFrom(route.data)
    }

    @Test
    fun listsTheItemTitles() {
        assertEquals(listOf("Reading 1", "Reading 2", "Reading 3"), Device.texts(list))
    }

    @Test
    fun tappingAnItemOpensItsDetail() {
        // Position 1 is the second item, so its id is 2.
        list.performItemClick(null, 1, 0)
        assertEquals(2, startedItem().id)
    }

    @Test
    fun openedItemShowsItsTaskAndClaimsItsCoinsOnce() {
        list.performItemClick(null, 2, 0)
        // Launches the detail screen with the very intent the tap started, so it gets the
        // arguments the list passed.
        val detail = Device.launch(ReadDetailActivity::class.java, shadowOf(activity).nextStartedActivity)
        assertEquals("Reading 3", detail.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("http://127.0.0.1:8080/read/3", shadowOf(detail.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        val task = detail.findViewById<TextView>(R.id.task)
        // Item 3 is worth 10 × 3 = 30 coins.
        waitFor { task.text.toString() == "30 coins to earn" }
        val submit = detail.findViewById<View>(R.id.submit)
        submit.performClick()
        // The total is 30 because no other test shown here submits a task to the process's server.
        waitFor { task.text.toString() == "Earned 30 coins, total 30" }
        submit.performClick()
        // The second submit is refused, and the task line expects the server's message for that
        // refusal.
        waitFor { task.text.toString() == "This task is already done" }
        // The web view is expected not to take back here, so the activity finishes.
        detail.onBackPressed()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun tipsButton1OpensTheFirstItem() {
        activity.findViewById<TextView>(R.id.tips).performClick()
        // The dialog is added asynchronously, so the looper has to run before it can be found by
        // its tag.
        waitFor { activity.supportFragmentManager.findFragmentByTag("ReadTaskTipsDialog") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("ReadTaskTipsDialog") as ReadTaskTipsDialog
        dialog.view!!.findViewById<TextView>(R.id.btn1).performClick()
        assertEquals(1, startedItem().id)
        // After opening the item, btn1 is also expected to close the dialog.
        waitFor { activity.supportFragmentManager.findFragmentByTag("ReadTaskTipsDialog") == null }
    }

    @Test
    fun routeThatIsNoReadingItemStartsNothing() {
        val app = RuntimeEnvironment.getApplication()
        // These bytes are expected not to parse as a ReadingItem, so start should launch nothing.
        val route = RouteProto.Route.newBuilder().setData(ByteString.copyFrom(byteArrayOf(0x0A, 0x05))).build()
        ReadDetailActivity.start(app, route)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
