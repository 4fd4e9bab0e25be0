/*
 * Hosts the group list screen: start() launches it with an optional serialized route, and onCreate
 * adds the group fragment on first creation only.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {

    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            if (route != null) {
                // The route travels as protobuf bytes under this key; with a null route no extra
                // is put at all.
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the restored fragment is kept, so skipping this avoids adding a
        // duplicate.
        if (savedInstanceState == null) {
            addFragment(HongBaoGroupFragment.newInstance(route))
        }
    }

}
