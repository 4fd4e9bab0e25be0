/*
 * Lists reading items by title. Tapping a row, or btn1 of the tips dialog, opens the reading's
 * detail activity and passes the whole item as the data of a Route. A presenter fetches the items
 * once the view exists and returns them through onItems. It is detached with the view.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.laohuxie.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadTaskFragment : BaseFragment(), ReadTaskContact.View {

    companion object {
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment().apply {
            arguments = Bundle().apply { putByteArray("arg_base_route", route?.toByteArray()) }
        }
    }

    private lateinit var presenter: ReadTaskContact.Presenter
    private lateinit var list: ListView
    private lateinit var message: TextView
    /**
     * Kept in adapter order so a tapped position and the tips shortcut pick the same item the row
     * shows.
     */
    private var items: List<ReadTaskProto.ReadingItem> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_read_task, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.list)
        message = view.findViewById(R.id.message)
        list.setOnItemClickListener { _, _, position, _ -> open(items[position]) }
        // Requires the fragment to be attached; fragmentManager is null otherwise.
        view.findViewById<View>(R.id.tips).setOnClickListener {
            // btn1 opens the first item as a tap on it does; btn2 only closes the dialog.
            ReadTaskTipsDialog.show(fragmentManager!!) { v ->
                if (v.id == R.id.btn1) items.firstOrNull()?.let { open(it) }
            }
        }
        // Built after the listeners are set, but taps reach items only after onItems has filled
        // the list.
        presenter = ReadTaskPresenter(NetModel.of(context!!), YHandler())
        presenter.attach(this)
        presenter.getItems()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        // On failure the message text shows the exception's text and the list keeps its previous
        // rows.
        if (items == null) {
            message.text = exception?.message
            return
        }
        this.items = items
        list.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, items.map { it.title })
    }

    private fun open(item: ReadTaskProto.ReadingItem) {
        // The item's serialized bytes become Route.data. ReadTaskTest parses them back from the
        // started intent.
        ReadDetailActivity.start(context, RouteProto.Route.newBuilder().setData(item.toByteString()).build())
    }
}
