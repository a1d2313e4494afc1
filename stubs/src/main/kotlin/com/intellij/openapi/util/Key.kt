// Stand-in for the IDE platform: a typed key of user data.
package com.intellij.openapi.util

open class Key<T>(private val name: String) {
  open fun get(holder: UserDataHolder?): T? = holder?.getUserData(this)
  open operator fun set(holder: UserDataHolder?, value: T?) { holder?.putUserData(this, value) }
  override fun toString(): String = name

  companion object {
    @JvmStatic fun <T> create(name: String): Key<T> = Key(name)
  }
}
