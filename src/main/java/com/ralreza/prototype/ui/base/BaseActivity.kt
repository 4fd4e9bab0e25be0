/*
 * Base for the screens. route parses the Route stored as bytes under "arg_base_route" each time it
 * is read, and addFragment places a fragment over the whole content area.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : FragmentActivity() {

    /** The Route that start() put under "arg_base_route"; null when absent. */
    val route: RouteProto.Route?
        get() = intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    /**
     * commit is asynchronous, so the fragment is added on a later pass of the main looper.
     */
    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
