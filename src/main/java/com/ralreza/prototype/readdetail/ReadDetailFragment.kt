/*
 * Shows one reading. The title and URL come from the arguments that newInstance stores, and the
 * page loads into a web view. A presenter fetches the task for the item id and submits it when the
 * submit view is tapped. Both results, or their failures' messages, go into the task text. Back
 * first walks the web view's history and lets the activity handle it only once none is left.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.laohuxie.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(), ReadDetailContact.View {

    companion object {
        /**
         * An id that was never stored reads back as 0 from the Bundle.
         */
        fun newInstance(route: RouteProto.Route?, url: String?, id: Int, title: String?) = ReadDetailFragment().apply {
            arguments = Bundle().apply {
                putByteArray("arg_base_route", route?.toByteArray())
                putString("arg_basic_url", url)
                putInt("arg_reading_item_id", id)
                putString("arg_reading_title", title)
            }
        }
    }

    private lateinit var presenter: ReadDetailContact.Presenter
    private lateinit var web: WebView
    private lateinit var task: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_read_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the arguments that newInstance sets; without them this throws.
        val args = arguments!!
        val id = args.getInt("arg_reading_item_id")
        view.findViewById<TextView>(R.id.title).text = args.getString("arg_reading_title")
        web = view.findViewById(R.id.web)
        // A null URL throws here, before the presenter is built.
        web.loadUrl(args.getString("arg_basic_url")!!)
        task = view.findViewById(R.id.task)
        presenter = ReadDetailPresenter(NetModel.of(context!!), YHandler())
        // The click only captures id, and the presenter already exists by then, so a tap can only
        // reach the presenter after this line has run.
        view.findViewById<View>(R.id.submit).setOnClickListener { presenter.submit(id) }
        presenter.attach(this)
        presenter.getTask(id)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?) {
        // For example, a task worth 30 coins that is not done shows "30 coins to earn".
        task.text = if (item == null) exception?.message else if (item.done) "Done" else "${item.coin} coins to earn"
    }

    override fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?) {
        // For example, a first submit of a 30-coin task with nothing earned before shows "Earned
        // 30 coins, total 30".
        task.text = if (response == null) exception?.message else "Earned ${response.coin} coins, total ${response.total}"
    }

    /**
     * Returns true when the web view took the back press by going back a page.
     */
    override fun onBackPressed(): Boolean {
        if (!web.canGoBack()) return false
        web.goBack()
        return true
    }
}
