// Stand-in for the IDE platform: a typed key that reads as its default value where nothing was stored.
package com.intellij.openapi.util

abstract class KeyWithDefaultValue<T>(name: String) : Key<T>(name) {
  abstract val defaultValue: T

  override fun get(holder: UserDataHolder?): T = super.get(holder) ?: defaultValue

  companion object {
    @JvmStatic
    fun <T> create(name: String, defaultValue: T): KeyWithDefaultValue<T> = object : KeyWithDefaultValue<T>(name) {
      override val defaultValue: T = defaultValue
    }

    /** A key whose default is made by the supplier on each read where nothing was stored. */
    @JvmStatic
    fun <T> create(name: String, supplier: () -> T): KeyWithDefaultValue<T> = object : KeyWithDefaultValue<T>(name) {
      override val defaultValue: T get() = supplier()
    }
  }
}
