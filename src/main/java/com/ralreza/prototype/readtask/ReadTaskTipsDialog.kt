/*
 * Shows a tips dialog with two buttons. A click on either button is passed to the caller's
 * listener with the clicked view, and then the dialog closes.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.laohuxie.R
import com.ralreza.prototype.ui.base.BaseDialog

class ReadTaskTipsDialog:BaseDialog(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: (View)->Unit) {
            val f = ReadTaskTipsDialog()
            // The listener is held only in this instance and not in the fragment arguments. If the
            // system recreates the dialog, it is null and clicks only dismiss.
            f.listener = listener
            f.show(fragmentManager, "ReadTaskTipsDialog")
        }
    }
    private var listener : ((View)->Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_read_task_tips

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn1).setOnClickListener(this)
        view.findViewById<View>(R.id.btn2).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The listener tells btn1 from btn2 by the view it receives, such as its id.
        listener?.invoke(v)
        dismiss()
    }
}
