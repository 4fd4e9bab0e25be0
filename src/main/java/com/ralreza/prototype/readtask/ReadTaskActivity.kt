/*
 * Hosts the reading-task screen. start packs an optional route as protobuf bytes under
 * "arg_base_route" and launches the activity, and onCreate adds a ReadTaskFragment built from
 * route on first creation only.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null state means a fresh start; on recreation the restored fragment is kept, so adding
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(ReadTaskFragment.newInstance(route))
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            val i = Intent(context, ReadTaskActivity::class.java)
            if (route != null) i.putExtra("arg_base_route", route.toByteArray())
            // With a null context nothing is launched.
            context?.startActivity(i)
        }
    }
}
