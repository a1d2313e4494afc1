/*
 * Keeps per-target DocC settings and target attributes for a project, stored in the workspace file
 * and keyed by target id in both maps. Calling getInstance with update set refreshes the maps from
 * the attributes provider before returning the project service. getSettingsForAllTargets then
 * pairs each stored attribute entry with its settings, using default settings where none were
 * stored.
 */
package com.jetbrains.swift.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.Property

import kotlin.jvm.JvmStatic

@State(name = "com.jetbrains.swift.settings.SwiftDoccSettings", storages = [Storage("\$WORKSPACE_FILE\$")])
class SwiftDoccSettings : PersistentStateComponent<SwiftDoccSettings> {
    @Property
    private var targetSettings: MutableMap<String, SwiftDoccTargetSettingsData> = mutableMapOf()
    @Property
    private var targetAttributes: MutableMap<String, SwiftDoccTargetAttributesData> = mutableMapOf()

    /**
     * Iterates the attribute keys, not the settings keys, so settings left over for a target that
     * has no attributes are not returned.
     */
    fun getSettingsForAllTargets(project: Project) = targetAttributes.mapValues { (id, targetAttributeData) ->
        SwiftDoccTargetSettings(
            project,
            targetSettings[id] ?: SwiftDoccTargetSettingsData(),
            targetAttributeData
        )
    }

    /**
     * Returning the live instance lets the serializer write the two annotated maps directly.
     */
    override fun getState(): SwiftDoccSettings {
        return this
    }

    override fun loadState(state: SwiftDoccSettings) {
        XmlSerializerUtil.copyBean(state, this)
    }

    private fun update(project: Project) {
        val attributesProvider = SwiftTargetDoccAttributesProvider.getInstance()
        val targets = attributesProvider.targetAttributes(project)
        val targetIds = targets.map { it.id }.toSet()

        // Drop attributes of targets that no longer exist
        targetAttributes.keys.retainAll(targetIds)

        for (target in targets) {
            val currentSettings = targetSettings[target.id] ?: SwiftDoccTargetSettingsData()
            // Settings are only ever added here, never dropped, so a target that disappears and
            // comes back gets its earlier settings again.
            targetSettings.put(target.id, currentSettings)
            targetAttributes.put(target.id, target)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project, update:Boolean = false): SwiftDoccSettings {
            val instance = project.service<SwiftDoccSettings>()
            if (update) {
                instance.update(project)
            }
            return instance
        }
    }
}
