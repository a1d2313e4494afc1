/*
 * A project settings page over the unloaded-resolve-contexts settings: an SDK combo box, a
 * restrict-architectures check box, and device and host architecture combo boxes stacked top to
 * bottom. reset copies the stored state into the widgets. edited reads the widgets back into a
 * Holder, which isModified compares with the stored state and apply hands over.
 */
package com.jetbrains.cidr.xcode.settings

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings.DeviceArch
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings.HostArch
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings.Sdk
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JPanel

/** The settings page of which resolve contexts (SDKs, architectures) are loaded: the fields of the settings' state. */
class XCUnloadedResolveContextsConfigurable(private val project: Project) : Configurable {
  /**
   * Each combo box is filled once with its type's values; reset and edited only move the
   * selection.
   */
  private val sdks = JComboBox(Sdk.values())
  private val restrictArchs = JCheckBox("Restrict architectures")
  private val deviceArchs = JComboBox(DeviceArch.values.toTypedArray())
  private val hostArchs = JComboBox(HostArch.values.toTypedArray())

  override fun getDisplayName(): String = "Resolve Contexts"

  /**
   * Calls reset before building the panel so the widgets show the stored state when the page first
   * appears.
   */
  override fun createComponent(): JComponent {
    reset()
    return JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      add(sdks); add(restrictArchs); add(deviceArchs); add(hostArchs)
    }
  }

  /**
   * Reads the four widgets into one Holder in the constructor's order: SDK, restriction flag,
   * device architecture, host architecture.
   */
  private fun edited(): XCUnloadedResolveContextsSettings.Holder =
    XCUnloadedResolveContextsSettings.Holder(sdks.selectedItem as Sdk, restrictArchs.isSelected,
                                             deviceArchs.selectedItem as DeviceArch, hostArchs.selectedItem as HostArch)

  override fun isModified(): Boolean = edited() != XCUnloadedResolveContextsSettings.getInstance(project).getState()

  override fun apply() {
    XCUnloadedResolveContextsSettings.getInstance(project).updateState(edited())
  }

  override fun reset() {
    val state = XCUnloadedResolveContextsSettings.getInstance(project).getState()
    sdks.selectedItem = state.loadedSdks
    restrictArchs.isSelected = state.restrictArchs
    deviceArchs.selectedItem = state.loadedArchs
    hostArchs.selectedItem = state.loadedHostArchs
  }
}
