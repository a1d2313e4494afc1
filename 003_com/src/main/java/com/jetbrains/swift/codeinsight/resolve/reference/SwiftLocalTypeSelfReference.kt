/*
 * Binds the Self-type reference behaviour inherited from SwiftTypeSelfReference to one reference
 * type element, taking its containing member, file, place, project and context from that element.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftLocalTypeSelfReference(private val referenceElement: SwiftReferenceTypeElement) : SwiftTypeSelfReference() {
    override val memberContext: SwiftMemberSymbol?
        get() = referenceElement.resolveService.getContainingMemberSymbol(referenceElement)

    /**
     * Throws when the element has no backing virtual file.
     */
    override fun getContainingFile(): VirtualFile = SwiftPsiUtil.findVirtualFile(referenceElement)!!

    /**
     * Casts the element to a type reference holder, which throws if the element is not one, and
     * asks the building service for its place each time.
     */
    override val placeInfo: SwiftTypeReference.Place
        get() = SwiftBuildingService.getInstance().getPlace(referenceElement as SwiftTypeReferenceHolder<*>)

    override fun getProject(): Project = referenceElement.project

    override fun getContext(): PsiElement = referenceElement
}
