/*
 * Supplies, for Swift elements, the type word, the short name, and for usage highlighting both
 * joined by a space; other locations get null.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.codeInsight.highlighting.HighlightUsagesDescriptionLocation
import com.intellij.psi.ElementDescriptionLocation
import com.intellij.psi.ElementDescriptionProvider
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageViewShortNameLocation
import com.intellij.usageView.UsageViewTypeLocation
import com.jetbrains.swift.findUsages.SwiftFindUsagesProvider
import com.jetbrains.swift.psi.SwiftNamedElement

class SwiftElementDescriptionProvider : ElementDescriptionProvider {
  override fun getElementDescription(element: PsiElement, location: ElementDescriptionLocation): String? = when (location) {
    UsageViewTypeLocation.INSTANCE -> SwiftFindUsagesProvider.getElementType(element)
    UsageViewShortNameLocation.INSTANCE -> {
      if (element is SwiftNamedElement) {
        // A named Swift element with no name gives an empty string rather than null.
        element.name ?: ""
      }
      else {
        null
      }
    }
    HighlightUsagesDescriptionLocation.INSTANCE -> {
      // Each return null exits the whole function, so a missing type or name gives no description;
      // otherwise type "class" and name "Foo" give "class Foo".
      var type : String =
        getElementDescription(element, UsageViewTypeLocation.INSTANCE) ?: return null
      val name : String =
        getElementDescription(element, UsageViewShortNameLocation.INSTANCE) ?: return null
      (type + " " + name)
    }

    else -> null
  }
}
