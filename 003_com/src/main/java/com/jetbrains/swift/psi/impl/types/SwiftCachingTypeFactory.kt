/*
 * A type factory whose type references all come from one caching reference factory. That factory
 * is built once per instance from the given project and file, and the file may be null.
 */
package com.jetbrains.swift.psi.impl.types

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory
import com.jetbrains.swift.symbols.impl.SwiftCachingTypeReferenceFactory

class SwiftCachingTypeFactory(file: VirtualFile?, project: Project) : SwiftTypeFactoryImpl() {
    val referenceFactory: SwiftCachingTypeReferenceFactory

    init {
        referenceFactory = SwiftCachingTypeReferenceFactory(file, project)
    }

    override val typeReferenceFactory: SwiftTypeReferenceFactory
        get() = referenceFactory
}
