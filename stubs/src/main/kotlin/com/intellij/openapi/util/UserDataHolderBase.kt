// Stand-in for the IDE platform: a map-backed UserDataHolder.
package com.intellij.openapi.util

import java.util.concurrent.ConcurrentHashMap

open class UserDataHolderBase : UserDataHolder {
  private val data = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = data[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) data.remove(key) else data[key] = value
  }

  /** Stores the value unless the key already has one; the value the key has afterwards. */
  @Suppress("UNCHECKED_CAST")
  fun <T> putUserDataIfAbsent(key: Key<T>, value: T & Any): T & Any = (data.putIfAbsent(key, value) ?: value) as (T & Any)
}
