package com.jetbrains.objc

import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.cidr.lang.symbols.OCQualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbolImpl
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.objc.generate.actions.OCGenerateConstructorContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class OlderCFamilyGenerateTest {
  private val file = LightVirtualFile("shapes.h")

  private fun struct(name: String, parent: OCStructSymbol?) =
    OCStructSymbol(file, 0, parent, OCQualifiedName.with(name), emptyList(), OCSymbolKind.STRUCT, null, null, null, null, null, null, null, 0, 0, false)

  private fun declarator(name: String, parent: OCStructSymbol?, kind: OCSymbolKind, static: Boolean = false): OCDeclaratorSymbol =
    object : OCDeclaratorSymbolImpl(file, 0, parent, OCQualifiedName.with(name), emptyList(), null, kind, null, emptyList(), null, 0, 0, null, null) {
      override fun isStatic() = static
    }

  @Test
  fun `constructor context offers the non-static fields and maps each chosen field's parents up to the outermost class`() {
    val outer = struct("Outer", null)
    val point = struct("Point", outer)
    val x = declarator("x", point, OCSymbolKind.FIELD)
    val y = declarator("y", point, OCSymbolKind.STRUCT_FIELD)
    listOf(x, declarator("count", point, OCSymbolKind.FIELD, static = true), declarator("Size", point, OCSymbolKind.TYPEDEF), y)
      .forEach(point::addMember)
    val context = OCGenerateConstructorContext(point, null, listOf(emptyList()))

    assertEquals(listOf(x, y), context.memberCandidates.toList())
    // A field outside any class (its parent names no file) gets no entry.
    val global = declarator("g", null, OCSymbolKind.GLOBAL_VARIABLE)
    assertEquals(mapOf<OCSymbol, OCSymbol?>(x to point, point to outer, outer to null), context.createParentsMap(listOf(x, global)))
  }
}
