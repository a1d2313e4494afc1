/*
 * Holds the Swift options for rename searches and inlining as a service whose state is saved under
 * baseRefactoring.xml. The public fields themselves are the persisted state, because getState
 * returns the object itself and loadState copies saved values back into it. The instance property
 * fetches the service.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@Service
@State(name = "SwiftRefactoringSettings", storages = [(Storage("baseRefactoring.xml"))])
class SwiftRefactoringSettings : PersistentStateComponent<SwiftRefactoringSettings> {

    @JvmField
    var renameSearchInComments: Boolean = false

    @JvmField
    var renameSearchForTextOccurrences: Boolean = false

    @JvmField
    var inlineMethodThis = false

    @JvmField
    var inlineMethodKeep = false

    @JvmField
    var inlineMethodDocComments = false

    @JvmField
    var inlineVariableThis = false

    @JvmField
    var inlineVariableKeep = false

    // No copy is made: whatever values the fields hold when state is saved are what gets written.
    override fun getState(): SwiftRefactoringSettings {
        return this
    }

    override fun loadState(state: SwiftRefactoringSettings) {
        // Values are copied into this object rather than replacing it, so any code already holding
        // instance sees the loaded settings.
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {
        @JvmStatic
        val instance: SwiftRefactoringSettings
            get() = service()
    }
}
