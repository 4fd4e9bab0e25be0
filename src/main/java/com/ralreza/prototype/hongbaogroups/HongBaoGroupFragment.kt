/*
 * Lists the hong bao groups that a presenter fetches and, when a row is tapped, asks the presenter
 * for that group's right. Each result, or the failure's message, goes into the list or the message
 * text. The presenter is built, attached and asked for the list in onViewCreated. It reports back
 * through onGroupList and onQueryRight, and it is detached in onDestroyView before the views it
 * writes to go away.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.laohuxie.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {

    companion object {
        /**
         * A null route stores a null array under the key, and reading it back gives null.
         */
        fun newInstance(route: RouteProto.Route?) = HongBaoGroupFragment().apply {
            arguments = Bundle().apply { putByteArray("arg_base_route", route?.toByteArray()) }
        }
    }

    private lateinit var presenter: HongBaoGroupContact.Presenter
    private lateinit var list: ListView
    private lateinit var message: TextView
    /**
     * Holds the groups exactly as the adapter shows them, so a tapped position indexes the
     * matching group. It is empty until the first list arrives.
     */
    private var groups: List<HongBaoProto.HongBaoGroup> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_hong_bao_group, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.list)
        message = view.findViewById(R.id.message)
        list.setOnItemClickListener { _, _, position, _ -> presenter.queryRight(groups[position]) }
        // The NetModel is the one shared by the whole process. Each view gets a fresh YHandler,
        // which dispatches on the main looper.
        presenter = HongBaoGroupPresenter(NetModel.of(context!!), YHandler())
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?) {
        // A null list means the request failed. The message shows the exception's text, which may
        // be null and leave the text empty, and any rows already shown stay.
        if (groups == null) {
            message.text = exception?.message
            return
        }
        this.groups = groups
        // Each row reads as name and expireTime, for example "Group 1: 540 s left".
        // HongBaoGroupTest reads the number as seconds remaining and expects it to be negative for
        // an expired group.
        list.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1,
                groups.map { "${it.name}: ${it.expireTime} s left" })
    }

    override fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?) {
        // With no group the failure's text is shown. A group with a right shows its content, and a
        // group without one shows, for example, "No right in Group 3".
        message.text = when {
            group == null -> exception?.message
            group.hasRight() -> group.right.content
            else -> "No right in ${group.name}"
        }
    }
}
