/*
 * Stands for a `Self` type reference that records the member it appears in, the place of use and
 * the project context. The primary constructor stores the first two and routes the context through
 * init.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftGlobalTypeSelfReference : SwiftTypeSelfReference, SwiftContextInitializable {
    override var memberContext: SwiftMemberSymbol? = null
        private set
    override lateinit var placeInfo: Place
        private set
    @Transient override lateinit var projectFile: SwiftContext
        private set

    @Deprecated("for serialization only")
    internal constructor() {
    }

    constructor(memberContext: SwiftMemberSymbol?, place: Place, projectFile: SwiftContext) {
        this.memberContext = memberContext
        this.placeInfo = place
        this.init(projectFile)
    }

    override fun init(projectFile: SwiftContext) {
        // Requires a context backed by a real file. JVM assertions only run when enabled, so
        // otherwise a null file passes unchecked.
        assert(projectFile.virtualFile != null)
        this.projectFile = projectFile
    }

    /**
     * The PSI context is the containing file found from the stored context, not a narrower
     * element.
     */
    override fun getContext(): PsiElement? {
        return findContainingPsiFile()
    }


    /**
     * Both supertypes supply an implementation, so Kotlin requires choosing one explicitly; here
     * SwiftContextInitializable's version wins.
     */
    override fun getProject(): Project {
        return super<SwiftContextInitializable>.getProject()
    }

    override fun getContainingFile(): VirtualFile? {
        return super<SwiftContextInitializable>.getContainingFile()
    }
}
