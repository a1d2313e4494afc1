/*
 * Gives the localized messages of the CocoaBundle resource bundle to Kotlin and, through
 * @JvmStatic, to Java callers, either formatted at once or as a supplier that formats later.
 */
package com.jetbrains.cidr

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

private const val BUNDLE = "messages.CocoaBundle"

/**
 * Messages of the Apple-platform file types and resources, read from `messages/CocoaBundle.properties`.
 */
object CocoaBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<@Nls String> =
    getLazyMessage(key, *params)
}
