/*
 * Converts one Objective-C enum constant into a Swift member of the enum or option set held by the
 * converting context, and any other symbol yields null. A name changed by the name converter is
 * used as is. Otherwise the first trimLength characters are cut off, and from Swift 3 on, with a
 * nonzero trim, the first letter is lowercased.
 */
package com.jetbrains.swift.symbols

import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.swift.symbols.SwiftObjcSymbolsConverterImpl.ConvertingContext
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcEnumCaseSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcEnumSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcOptionSetFieldSymbol

private class EnumOrOptionSetMemberConverter(private val converter: SwiftObjcSymbolsConverterImpl,
                                             private val context: ConvertingContext,
                                             private val symbol: OCSymbol<*>,
                                             private val trimLength: Int) :
  (OCSymbol<*>) -> SwiftSymbol? {


  override fun invoke(ocSymbol: OCSymbol<*>): SwiftSymbol? {
    if (ocSymbol is OCDeclaratorSymbol && ocSymbol.kind == OCSymbolKind.ENUM_CONST) {
      // The containing class must be set before conversion, because the option set branch below
      // dereferences it with !!.
      assert(context.myContainingClass != null)
      val result = converter.myNameConverter.convertSymbol(ocSymbol, context.myResolveContext)
      val name: String
      if (result.changed) {
        name = result.name
      }
      else {
        // With trimLength 4, a constant named ABCDRed becomes Red.
        name = ocSymbol.name!!.substring(trimLength)
      }
      var memberName = name

      // Continuing the example, Red becomes red from Swift 3 on, while a name that was not trimmed
      // keeps its case.
      if (converter.mySwiftVersion.isOrGreaterThan(3) && trimLength != 0 && !result.changed) {
        memberName = StringUtil.decapitalize(memberName)
      }

      val converted: SwiftSymbol?
      val containing = context.myContainingClass
      if (containing is SwiftObjcEnumSymbol) {
        converted = SwiftObjcEnumCaseSymbol(ocSymbol, memberName, containing, containing.getSwiftType())
      }
      else {
        converted = SwiftObjcOptionSetFieldSymbol(ocSymbol, memberName, containing!!, containing.getSwiftType())
      }

      return converted
    }

    return null
  }
}
