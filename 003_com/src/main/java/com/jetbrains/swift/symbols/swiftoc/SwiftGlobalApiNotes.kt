/*
 * Declares an application-wide service that maps Objective-C names, split into protocols and other
 * kinds, to the Swift name, bridge and module recorded from API notes.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

interface SwiftGlobalApiNotes {
    fun addApiNote(name: String, kind: Kind, module: QualifiedName, qualifiedSwiftName: QualifiedName?, qualifiedSwiftBridge: QualifiedName?)

    fun get(ocName: String, kind: Kind): Entry?

    companion object {
        val instance: SwiftGlobalApiNotes
            get() = ApplicationManager.getApplication().getService(SwiftGlobalApiNotes::class.java)
    }

    enum class Kind {
        Protocol, Other
    }

    /**
     * Either Swift name may be null; module is never null.
     */
    data class Entry(val swiftBridge: QualifiedName?, val swiftName: QualifiedName?, val module: QualifiedName)
}
