/*
 * Implements the global API-notes registry as two concurrent maps, one for protocols and one for
 * all other kinds, chosen by Kind. Adding and reading both do nothing unless a Kotlin/Native
 * extension is registered.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.qualifiedName.intern
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner
import com.jetbrains.swift.kotlinNative.KotlinNativeExtensionPoint
import java.util.concurrent.ConcurrentHashMap

private class SwiftGlobalApiNotesImpl : SwiftGlobalApiNotes {
    override fun addApiNote(name: String, kind: SwiftGlobalApiNotes.Kind, module: QualifiedName,
                            qualifiedSwiftName: QualifiedName?, qualifiedSwiftBridge: QualifiedName?) {
        // Without a Kotlin/Native extension nothing is recorded, so get below always returns null.
        if (!hasKotlinNative) return

        val cache = getCache(kind)

        // Names are interned so equal strings share one instance. A later note for the same name
        // and kind replaces the earlier entry.
        cache.put(OCNamesInterner.intern(name),
                  SwiftGlobalApiNotes.Entry(qualifiedSwiftBridge?.intern(),
                                            qualifiedSwiftName?.intern(),
                                            module))
    }

    override fun get(ocName: String, kind: SwiftGlobalApiNotes.Kind): SwiftGlobalApiNotes.Entry? {
        if (!hasKotlinNative) return null

        return getCache(kind).get(ocName)
    }

    private fun getCache(cache: SwiftGlobalApiNotes.Kind): ConcurrentHashMap<String, SwiftGlobalApiNotes.Entry> = when (cache) {
        SwiftGlobalApiNotes.Kind.Protocol -> myProtocols
        SwiftGlobalApiNotes.Kind.Other -> myClassesAndOthers
    }

    /**
     * Evaluated once when the service is created; extensions registered later do not change it.
     */
    private val hasKotlinNative = KotlinNativeExtensionPoint.EP.extensionList.isNotEmpty()
    private val myProtocols = ConcurrentHashMap<String, SwiftGlobalApiNotes.Entry>()
    private val myClassesAndOthers = ConcurrentHashMap<String, SwiftGlobalApiNotes.Entry>()
}
