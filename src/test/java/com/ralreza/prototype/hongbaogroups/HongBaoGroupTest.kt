/*
 * Drives the hong bao group screen against ApiServer on 127.0.0.1. The first test checks the
 * seconds shown and the replies to tapping a live group and an expired one. The second checks how
 * the presenter treats repeated list requests around a detach. waitFor runs the main looper so
 * replies posted there reach the views.
 */
package com.ralreza.prototype.hongbaogroups

import android.widget.ListView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.laohuxie.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.network.NetModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.ApiServer
import stubs.Device
import stubs.Device.Companion.waitFor

@RunWith(RobolectricTestRunner::class)
class HongBaoGroupTest {

    @Test
    fun listsGroupsWithSecondsLeftAndQueriesTheirRights() {
        val activity = Device.launch(HongBaoGroupActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.list)
        val message = activity.findViewById<TextView>(R.id.message)
        waitFor { list.adapter != null }
        // Parses rows such as "Group 2: 3598 s left" into a name and a signed number.
        val secondsLeft = Device.texts(list).map { Regex("(Group \\d): (-?\\d+) s left").matchEntire(it)!!.groupValues }
        assertEquals(listOf("Group 1", "Group 2", "Group 3"), secondsLeft.map { it[1] })
        val left = secondsLeft.map { it[2].toInt() }
        // ApiServer sets the groups to expire 600 s ahead, 3600 s ahead and 60 s ago. Allowing for
        // seconds that have already passed, the checks are 1..600, 3001..3600 and below zero.
        assertTrue(left.toString(), left[0] in 1..600 && left[1] in 3001..3600 && left[2] < 0)

        // Row 0 is live, so the shown place depends on how many queries for it the process's
        // server has already answered.
        list.performItemClick(null, 0, 0)
        waitFor { message.text.matches(Regex("Group 1: place \\d+ in line")) }
        list.performItemClick(null, 2, 0)
        waitFor { message.text.toString() == "No right in Group 3" }
    }

    @Test
    fun getGroupListDropsASecondCallWhileOneIsPendingButSendsAgainAfterDetach() {
        // Device.launch is not used here, so the server has to be started directly.
        ApiServer.start()
        var calls = 0
        val presenter = HongBaoGroupPresenter(NetModel.of(RuntimeEnvironment.getApplication()), YHandler())
        val view = object : HongBaoGroupContact.View {
            override fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?) {
                calls++
            }

            override fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?) {}
        }
        // One request goes out before detach and two more after attach again. Exactly one
        // onGroupList is expected to reach the view.
        presenter.attach(view)
        presenter.getGroupList()
        presenter.detach()
        presenter.attach(view)
        presenter.getGroupList()
        presenter.getGroupList()
        waitFor { calls > 0 }
        // The sleep and the extra idle give any later reply time to arrive and be delivered before
        // the calls are counted.
        Thread.sleep(500)
        waitFor { true }
        assertEquals(1, calls)
    }
}
