/*
 * Adds the explicit getter and setter selector names of each property symbol to the caller's set.
 * Other symbols are ignored, and iteration always continues.
 */
package com.jetbrains.swift.symbols

import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol

// Collects the selector names of explicitly declared property getters and setters
private class AccessorNameCollector(private val accessorNames: HashSet<String>) : Processor<OCSymbol<*>> {
  override fun process(member: OCSymbol<*>): Boolean {
    if (member is OCPropertySymbol) {
      val setterName = member.getAttributeValue(OCPropertySymbol.PropertyAttribute.SETTER)
      val getterName = member.getAttributeValue(OCPropertySymbol.PropertyAttribute.GETTER)
      if (setterName != null) {
        // Setter selectors take one argument, so a colon is appended: setFoo becomes setFoo:.
        accessorNames.add("$setterName:")
      }
      if (getterName != null) {
        accessorNames.add(getterName)
      }
    }
    return true
  }
}
