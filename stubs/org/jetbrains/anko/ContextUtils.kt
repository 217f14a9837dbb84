// Stand-in for the anko library's Context.startActivity<T>(vararg pairs) extension; the work is done
// once, in AnkoInternals.internalStartActivity.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, T::class.java, params)
