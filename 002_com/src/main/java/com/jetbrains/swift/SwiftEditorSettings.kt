/*
 * Holds the application-wide default for showing Swift type hints, saved in editor.xml. getState
 * hands the live object to the platform for saving, and loadState copies the saved bean properties
 * back onto it.
 */
package com.jetbrains.swift

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "SwiftEditorSettings", storages = arrayOf(Storage("editor.xml")))
class SwiftEditorSettings: PersistentStateComponent<SwiftEditorSettings> {
    // Global default only; a non-null per-editor value under SwiftTypeHintPass.ENABLED_FOR_EDITOR
    // takes precedence over it.
    var SHOW_TYPE_HINTS = false

    override fun getState() = this
    override fun loadState(state: SwiftEditorSettings) = XmlSerializerUtil.copyBean(state, this)

    companion object {
        fun getInstance(): SwiftEditorSettings = ServiceManager.getService(SwiftEditorSettings::class.java)
    }
}
