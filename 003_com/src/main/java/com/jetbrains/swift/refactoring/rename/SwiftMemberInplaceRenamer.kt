package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer

/**
 * In-place rename of a Swift member (see SwiftMemberRenameHandler): [substituted] is the element the rename processor
 * chose to rename (a super member, or the element itself).
 */
class SwiftMemberInplaceRenamer(elementToRename: PsiNamedElement, substituted: PsiElement?, editor: Editor)
  : MemberInplaceRenamer(elementToRename, substituted, editor)
