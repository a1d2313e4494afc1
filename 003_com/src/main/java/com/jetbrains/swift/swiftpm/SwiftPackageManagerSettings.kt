/*
 * Holds the project-level SwiftPM settings, which are the set of linked package projects,
 * persisted under the component name SwiftPackageManagerSettings. Change notifications go out on
 * SwiftPackageManagerSettingsListener.TOPIC, which is passed to the base class. The platform calls
 * getState to save and loadState to restore, and both rely on the base class's handling of linked
 * projects.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemSettings
import com.intellij.openapi.externalSystem.settings.ExternalSystemSettingsListener
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.annotations.XCollection
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectSettings

@com.intellij.openapi.components.State(name = "SwiftPackageManagerSettings")
class SwiftPackageManagerSettings(project: Project) :
    AbstractExternalSystemSettings<SwiftPackageManagerSettings, SwiftPackageManagerProjectSettings, SwiftPackageManagerSettingsListener?>(
        SwiftPackageManagerSettingsListener.TOPIC, project
    ), PersistentStateComponent<SwiftPackageManagerSettings.State> {
  /**
   * A serializable snapshot that starts with an empty set; a null set passed to the setter is
   * stored as is.
   */
  class State : AbstractExternalSystemSettings.State<SwiftPackageManagerProjectSettings> {
    private var mySettings: Set<SwiftPackageManagerProjectSettings>? = HashSet()

    /**
     * The element type tells the XML serializer which class to build for each saved entry.
     */
    @XCollection(elementTypes = [SwiftPackageManagerProjectSettings::class])
    override fun getLinkedExternalProjectsSettings(): Set<SwiftPackageManagerProjectSettings>? {
      return mySettings
    }

    override fun setLinkedExternalProjectsSettings(settings: Set<SwiftPackageManagerProjectSettings>?) {
      mySettings = settings
    }
  }

  override fun subscribe(
    listener: ExternalSystemSettingsListener<SwiftPackageManagerProjectSettings>,
    parentDisposable: Disposable
  ) {
    // The generic listener is adapted to the Swift-specific listener type before the base class
    // registers it on the topic.
    doSubscribe(SwiftPackageManagerDelegatingSettingsAdapter(listener), parentDisposable)
  }

  override fun copyExtraSettingsFrom(settings: SwiftPackageManagerSettings) {
    TODO("not implemented")
  }

  override fun checkSettings(
    old: SwiftPackageManagerProjectSettings,
    current: SwiftPackageManagerProjectSettings
  ) {
  }

  override fun getState(): State {
    val state = State()
    // A fresh State is built on every call, and the base class fills it with the current linked
    // project settings.
    fillState(state)
    return state
  }

  override fun loadState(state: State) {
    super.loadState(state)
  }

  companion object {
    fun getInstance(project: Project): SwiftPackageManagerSettings {
      return project.getService(SwiftPackageManagerSettings::class.java)
    }
  }
}
