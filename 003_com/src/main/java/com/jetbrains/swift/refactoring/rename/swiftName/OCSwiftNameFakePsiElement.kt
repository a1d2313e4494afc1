/*
 * Wraps an Objective-C symbol declarator as a renameable element whose name is an identifier taken
 * from a Swift-name macro call or attribute tied to that declarator. The lookup tries four sources
 * in order: a matching macro call among the declarator's children, a matching macro call just
 * before it, a matching attribute in its attribute lists, and finally the type element of the
 * enclosing declaration. Renaming writes the new text into whichever identifier the lookup found.
 */
package com.jetbrains.swift.refactoring.rename.swiftName

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.RenameableFakePsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCAttribute
import com.jetbrains.cidr.lang.psi.OCAttributeParameters
import com.jetbrains.cidr.lang.psi.OCAttributesList
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCMacroCall
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.cidr.lang.util.OCElementUtil
import javax.swing.Icon

class OCSwiftNameFakePsiElement(
    val element: OCSymbolDeclarator<*>,
    val index: SwiftNameIndex,
    val selfIndex: Int? = null
) : RenameableFakePsiElement(element), PsiNamedElement, PsiNameIdentifierOwner {
    /**
     * Combines the index with the optional self index, and every lookup passes it to pick which
     * part of the Swift name to return.
     */
    private val internalIndex = index.withSelfIndex(selfIndex)

    /**
     * Recomputed from the tree on each call, so it reflects edits made since the element was
     * created.
     */
    override fun getName(): String = nameIdentifier.text

    override fun getTypeName(): String = ""

    override fun getIcon(): Icon? = null

    override fun setName(name: String): PsiElement {
        val identifier = nameIdentifier
        // A part element splices the new name into its parent text, while any other identifier is
        // replaced by a newly created one.
        if (identifier is OCSwiftNamePartFakeElement) {
            identifier.setName(name)
        } else {
            val newIdentifier = OCElementFactory.createIdentifier(name, element)
            identifier.replace(newIdentifier)
        }
        return this
    }

    /**
     * Throws when no source yields an identifier, so callers that can handle that case should use
     * nameIdentifierOrNull.
     */
    override fun getNameIdentifier(): PsiElement = nameIdentifierOrNull!!

    val nameIdentifierOrNull: PsiElement?
        get() {
            return getNameIdentifierOrNull(element)
        }

    private fun getNameIdentifierOrNull(element: PsiElement): PsiElement? {
        PsiTreeUtil.getChildrenOfType(element, OCMacroCall::class.java)?.find { it.isSwiftNameMacro() }?.let {
            return getIdentifierInMacroArgument(it)
        }
        var macroCall = OCElementUtil.getPrevSiblingOrParentSibling(element)
        while (macroCall is OCMacroCall) {
            // Macro calls with empty text are skipped so the backward walk continues past them,
            // and the first non-empty one decides: a Swift-name macro returns its identifier,
            // while anything else stops the walk.
            if (macroCall.text.isNullOrEmpty()) {
                macroCall = OCElementUtil.getPrevSiblingOrParentSibling(macroCall)
                continue
            }
            if ((macroCall as OCMacroCall).isSwiftNameMacro()) {
                return getIdentifierInMacroArgument(macroCall as OCMacroCall)
            }
            break
        }

        PsiTreeUtil.getChildrenOfType(element, OCAttributesList::class.java)?.flatMap { it.attributes.asIterable() }?.find { it.isSwiftNameAttribute() }?.let {
            val params = PsiTreeUtil.getChildOfType(it, OCAttributeParameters::class.java)
            return OCSwiftNameElementHolder.create(params)?.getIdentifier(internalIndex)
        }
        // Fall back to the type element of the enclosing declaration
        when (element) {
            is OCDeclarator -> {
                // Recursing on the type element reruns the whole search on it, and a declarator
                // with no declaration parent or no type element gives null.
                val declaration = element.parent
                if (declaration is OCDeclaration) {
                    declaration.typeElement?.let {
                        return getNameIdentifierOrNull(it)
                    }
                }
                return null
            }
            else -> return null
        }
    }

    /**
     * Only the first macro argument is parsed, and a call without arguments yields null.
     */
    private fun getIdentifierInMacroArgument(macroArgument: OCMacroCall): PsiElement? {
        return OCSwiftNameElementHolder.create(macroArgument.arguments.firstOrNull())?.getIdentifier(internalIndex)
    }
}
