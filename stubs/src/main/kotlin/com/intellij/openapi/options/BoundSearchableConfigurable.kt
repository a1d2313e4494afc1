// Stand-in for the IDE platform: a settings page with an id whose content is a UI DSL panel (created once; reset,
// apply and isModified are the panel's bindings).
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent

abstract class BoundSearchableConfigurable(private val displayName: String, private val helpTopic: String,
                                           private val id: String = helpTopic) : SearchableConfigurable {
  private var panel: DialogPanel? = null

  abstract fun createPanel(): DialogPanel

  override fun getId(): String = id
  override fun getDisplayName(): String = displayName
  override fun getHelpTopic(): String = helpTopic

  override fun createComponent(): JComponent = panel ?: createPanel().also { panel = it }
  override fun isModified(): Boolean = panel?.isModified ?: false
  override fun apply() { panel?.apply() }
  override fun reset() { panel?.reset() }
  override fun disposeUIResources() { panel = null }
}
