/*
 * Reads string resources through the context held by ActivityHolder, giving an empty string while
 * that context is null; getText(...).toString() drops any styling, and the formatted variants fill
 * placeholders with String.format.
 */
package app.util

import me.ActivityHolder

object ResourceStrings {
  fun getString(res: Int): String {
    return if (ActivityHolder.getInstance().context == null) "" else ActivityHolder.getInstance().context!!.resources.getText(res)
      .toString()
  }

  fun getFormattedString(res: Int, arg: Any?): String {
    return if (ActivityHolder.getInstance().context == null) "" else String.format(
      ActivityHolder.getInstance().context!!.resources
        .getText(res).toString(), arg
    )
  }

  fun getFormattedString(res: Int, arg1: Any?, arg2: Any?): String {
    return if (ActivityHolder.getInstance().context == null) "" else String.format(
      ActivityHolder.getInstance().context!!.resources
        .getText(res).toString(), arg1, arg2
    )
  }
}
