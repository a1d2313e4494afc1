/*
 * Collects the other constants of an NS_ENUM or NS_OPTIONS enum for renaming when renaming one
 * constant changes the enum's common prefix as computed by SwiftObjcNameConverter.
 */
package com.jetbrains.swift.refactoring.rename.related

import com.intellij.psi.PsiNamedElement
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcNameConverter

class OCSwiftEnumAutomaticRenamer(element: OCDeclarator, newName: String) : OCSwiftSilentAutomaticRenamer() {

	init {

		val symbol = element.symbol as? OCDeclaratorSymbol
		val type = (symbol?.type as? OCStructType)
		val parentSymbol: OCStructSymbol? = type?.symbol

		if (parentSymbol != null && (parentSymbol.hasAttribute("NS_ENUM") || parentSymbol.hasAttribute("NS_OPTIONS"))) {

			val oldPrefix = SwiftObjcNameConverter.getEnumCommonPrefix(parentSymbol)
			// The prefix is recomputed with the constant being renamed, matched by identity, read
			// under its new name.
			val newPrefix = SwiftObjcNameConverter.getEnumCommonPrefix(parentSymbol) { if (it === symbol) newName else it.name }

			if (oldPrefix != newPrefix) {
				parentSymbol.processMembers(null) {
					// The constant being renamed and non-constant members are skipped, and only
					// definitions resolving to a PsiNamedElement are added.
					if (it != symbol && it is OCDeclaratorSymbol && it.kind == OCSymbolKind.ENUM_CONST) {
						(it.locateDefinition(element.project) as? PsiNamedElement)?.let { myElements.add(it) }
					}
					// Returning true keeps the walk going over every member.
					true
				}
			}
		}
	}
}
