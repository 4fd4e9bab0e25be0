/*
 * Starts the read-detail screen from a route and hosts its fragment. start() parses the route's
 * payload as a reading item, and copies the encoded route and the item's url, id and title into
 * intent extras. onCreate passes those extras to ReadDetailFragment. The back key is offered to
 * that fragment before the activity handles it.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh launch, because on recreation the fragment manager
        // restores the one already added, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(ReadDetailFragment.newInstance(route, intent.getStringExtra("arg_basic_url"),
                    intent.getIntExtra("arg_reading_item_id", 0),
                    intent.getStringExtra("arg_reading_title")))
        }
    }

    override fun onBackPressed() {
        val frag = supportFragmentManager?.findFragmentById(android.R.id.content)
        // The hosted fragment can consume the back press by returning true, and then the activity
        // stays open.
        val processed = if (frag is BaseFragment) frag.onBackPressed() else false
        if (!processed) super.onBackPressed()
    }

    companion object {

        /**
         *
         * 启动Activity
         */
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            // A null route launches nothing.
            if (route == null) return
            try {
                // If route.data does not parse as a ReadingItem, the exception is swallowed by the
                // catch below and no activity starts.
                val item = ReadTaskProto.ReadingItem.parseFrom(route.data)
                val i = Intent(context, ReadDetailActivity::class.java)
                i.putExtra("arg_base_route", route.toByteArray())
                i.putExtra("arg_basic_url", item.url)
                i.putExtra("arg_reading_item_id", item.id)
                i.putExtra("arg_reading_title", item.title)
                context?.startActivity(i)
            } catch (e: Exception) {
                // a route that cannot be parsed is ignored
            }
        }
    }
}
