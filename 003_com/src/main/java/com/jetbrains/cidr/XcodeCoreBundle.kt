/*
 * Looks up localized strings by key in the messages.XcodeCoreBundle resource bundle, either at
 * once or through a Supplier.
 */
package com.jetbrains.cidr

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

private const val BUNDLE = "messages.XcodeCoreBundle"

object XcodeCoreBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  @Nls
  fun message(
    @PropertyKey(resourceBundle = BUNDLE)
    key: String,
    vararg params: Any
  ): String {
    return getMessage(key, *params)
  }

  /**
   * Defers the lookup until the returned Supplier's get() is called.
   */
  @JvmStatic
  fun messagePointer(
    @PropertyKey(resourceBundle = BUNDLE)
    key: String, vararg params: Any
  ): Supplier<@Nls String> {
    return getLazyMessage(key, *params)
  }
}
