/*
 * Turns one Objective-C enum constant into a Swift member of the class being converted. It becomes
 * an enum case when that class is a SwiftObjcEnumSymbol, and otherwise an option-set property
 * typed as the class itself.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

internal class EnumOrOptionSetMemberConverter(
  private val context: SwiftObjcSymbolsConverterImpl.ConvertingContext,
  private val impl: SwiftObjcSymbolsConverterImpl,
  private val symbol: OCSymbol,
  private val trimLength: Int
) : (OCSymbol) -> SwiftSymbol? {
  override fun invoke(ocSymbol: OCSymbol): SwiftSymbol? {
    if (ocSymbol is OCDeclaratorSymbol && ocSymbol.getKind() == OCSymbolKind.ENUM_CONST) {
      // Both branches read the containing class; with assertions off, a null class falls to the
      // else branch and fails at the !! there.
      assert(context.myContainingClass != null)
      // trimLength goes straight to the name converter, which decides how much of the constant's
      // name to shorten.
      val name = impl.myNameConverter.convertSymbol(ocSymbol, context.myResolveContext, trimLength).name
      return if (context.myContainingClass is SwiftObjcEnumSymbol) {
        SwiftObjcEnumCaseSymbol(impl.myProject, ocSymbol, name, context.myContainingClass as SwiftObjcEnumSymbol,
                                (context.myContainingClass as SwiftObjcEnumSymbol).swiftType)
      }
      else {
        SwiftObjcOptionSetPropertySymbol(impl.myProject, ocSymbol, name, context.myContainingClass!!, context.myContainingClass!!.swiftType)
      }
    }
    else {
      // Other symbol kinds, and declarators that are not enum constants, yield no member.
      return null
    }
  }
}
