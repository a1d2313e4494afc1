/*
 * Gives Kotlin and Java callers lookup of the Xcode-project messages. message resolves a key at
 * once, while messagePointer returns a Supplier that resolves the key each time it is asked, so
 * the text follows the current language.
 */
package com.jetbrains.cidr

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

private const val BUNDLE = "messages.AppCodeBundle"

/**
 * Messages of the Xcode-project side, read from `messages/AppCodeBundle.properties`.
 */
object AppCodeBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<@Nls String> =
    getLazyMessage(key, *params)
}
