/*
 * Fragments override onBackPressed to claim a back press; by default they decline.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment

open class BaseFragment : Fragment() {

    /** Returns true when the fragment has handled back itself. */
    open fun onBackPressed(): Boolean = false
}
