package com.jetbrains.cidr

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.CLionSwiftCommonBundle"

/**
 * Messages of the Swift toolchain settings (toolchain checks and the settings page), read from
 * `messages/CLionSwiftCommonBundle.properties`.
 */
object CLionSwiftCommonBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
