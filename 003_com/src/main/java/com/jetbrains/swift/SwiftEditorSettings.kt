/*
 * Application-wide switches for Swift type hints and error hints, saved in editor.xml and both off
 * by default. The object is its own state: getState returns this, and loadState copies the stored
 * property values onto it.
 */
package com.jetbrains.swift

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "SwiftEditorSettings", storages = [(Storage("editor.xml"))])
class SwiftEditorSettings : PersistentStateComponent<SwiftEditorSettings> {
  var SHOW_TYPE_HINTS = false

  var SHOW_ERROR_HINTS = false

  override fun getState() = this

  override fun loadState(state: SwiftEditorSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    fun getInstance(): SwiftEditorSettings = ApplicationManager.getApplication().getService(SwiftEditorSettings::class.java)
  }
}
