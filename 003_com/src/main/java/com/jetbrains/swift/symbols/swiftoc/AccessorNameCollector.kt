/*
 * Fills a shared set with the custom getter and setter selector names declared by Objective-C
 * properties, for a later member pass to consult; other symbols are ignored.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol

import gnu.trove.THashSet

internal class AccessorNameCollector
(
  private val accessorNames: THashSet<String>
) : Processor<OCSymbol> {

  override fun process(
    member: OCSymbol?
  ): Boolean {
    if (member is OCPropertySymbol) {
      val setter = member.getAttributeValue<String>(OCPropertySymbol.PropertyAttribute.SETTER)
      val getter = member.getAttributeValue<String>(OCPropertySymbol.PropertyAttribute.GETTER)
      // A setter selector takes one argument, hence the trailing colon
      if (setter != null) accessorNames.add(setter + ':')
      if (getter != null) accessorNames.add(getter)
    }
    // Always true, so the caller keeps feeding every member.
    return true
  }

}
