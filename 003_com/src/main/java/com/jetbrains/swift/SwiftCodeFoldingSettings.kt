/*
 * Application-level folding preferences for Swift, persisted in editor.xml. The component is its
 * own state: getState returns this, and loadState copies the deserialized bean's fields onto this
 * instance.
 */
package com.jetbrains.swift

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "SwiftCodeFoldingSettings", storages = [(Storage("editor.xml"))])
class SwiftCodeFoldingSettings : PersistentStateComponent<SwiftCodeFoldingSettings> {
  // The defaults (strings collapsed, comments expanded) apply until a stored state is loaded.
  @JvmField
  var COLLAPSE_LOCALIZED_STRINGS: Boolean = true

  @JvmField
  var COLLAPSE_MULTILINE_COMMENTS: Boolean = false


  override fun getState(): SwiftCodeFoldingSettings  = this

  override fun loadState(state: SwiftCodeFoldingSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    @JvmStatic
    fun getInstance() : SwiftCodeFoldingSettings = service()
  }
}
