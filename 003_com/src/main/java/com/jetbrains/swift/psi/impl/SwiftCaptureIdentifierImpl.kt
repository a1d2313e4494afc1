/*
 * Lets a capture list entry be named either by an ordinary identifier or by an INSTANCE_SELF
 * token.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftCaptureIdentifier

/**
 * Whichever of these token kinds appears first among the children becomes the name identifier.
 */
private val nameElements = TokenSet.create(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.INSTANCE_SELF)

internal abstract class SwiftCaptureIdentifierImpl(node: ASTNode) : SwiftIdentifierPatternGenImpl(node), SwiftCaptureIdentifier {
  override fun getNameIdentifier(): PsiElement? = findChildByType(nameElements)
}
