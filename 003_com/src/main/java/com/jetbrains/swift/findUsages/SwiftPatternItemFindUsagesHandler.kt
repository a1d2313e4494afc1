/*
 * A find-usages handler whose highlighting always searches for the element it was created with,
 * ignoring the target argument.
 */
package com.jetbrains.swift.findUsages

import com.intellij.find.findUsages.FindUsagesHandler
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope

class SwiftPatternItemFindUsagesHandler(psiElement: PsiElement) : FindUsagesHandler(psiElement) {


    override fun findReferencesToHighlight(target: PsiElement, searchScope: SearchScope): Collection<PsiReference> {
        return super.findReferencesToHighlight(myPsiElement, searchScope)
    }
}
