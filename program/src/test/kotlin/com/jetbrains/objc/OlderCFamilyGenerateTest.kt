package com.jetbrains.objc

import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.cidr.lang.symbols.OCQualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbolImpl
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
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

  @Test
  fun `function inheritors are the same-named members of the structs inheriting the function's struct, none for a static one`() {
    val dir = java.nio.file.Files.createTempDirectory("project")
    com.intellij.idea.Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), java.io.PrintStream(java.io.ByteArrayOutputStream(), true))
    val project = com.intellij.idea.ProjectImpl(dir)
    class Function(private val owner: OCStructSymbol, private val name: String, private val static: Boolean = false) : OCFunctionSymbol {
      override fun getName() = name
      override fun getQualifiedName() = OCQualifiedName.with(owner.qualifiedName, name)
      override fun isStatic() = static
      override fun getContainingFile() = file
      override fun getProject() = project
      override fun toString() = "${owner.name}::$name"
    }
    // Widget <- Button <- ToggleButton; Label is unrelated
    val (widget, button, toggle, label) = listOf("Widget", "Button", "ToggleButton", "Label").map { struct(it, null) }
    val draw = Function(widget, "draw"); val reset = Function(widget, "reset", static = true)
    listOf(draw, reset).forEach(widget::addMember)
    listOf(button, toggle, label).forEach { it.addMember(Function(it, "draw")); it.addMember(Function(it, "reset", static = true)) }
    button.addMember(Function(button, "click"))
    val context = com.jetbrains.cidr.lang.preprocessor.OCInclusionContext.empty(com.jetbrains.cidr.lang.CLanguageKind.CPP, null)
    val table = com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable(file, com.jetbrains.cidr.lang.symbols.symtable.ContextSignature(context.signature))
    table.appendAll(listOf(widget, button, toggle, label))
    com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache.getInstance(project).put(file, context, table)
    val direct = mapOf("Widget" to listOf(button), "Button" to listOf(toggle))
    com.jetbrains.cidr.lang.search.OCDirectStructInheritorsSearch.INSTANCE.registerExecutor(
      object : com.intellij.openapi.application.QueryExecutorBase<OCStructSymbol, com.jetbrains.cidr.lang.search.OCDirectStructInheritorsSearch.SearchParameters>() {
        override fun processQuery(p: com.jetbrains.cidr.lang.search.OCDirectStructInheritorsSearch.SearchParameters, consumer: com.intellij.util.Processor<in OCStructSymbol>) {
          direct[p.name.toString()].orEmpty().forEach { if (!consumer.process(it)) return }
        }
      })
    val ocFile = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(com.jetbrains.cidr.lang.psi.OCFile::class.java)) { self, m, _ ->
      when (m.name) { "getProject" -> project; "getContainingFile" -> self; "getVirtualFile" -> file; else -> null }
    } as com.jetbrains.cidr.lang.psi.OCFile

    fun inheritors(function: OCFunctionSymbol) =
      com.jetbrains.objc.search.OCFunctionInheritorsSearch.search(function, ocFile, false).findAll().map(Any::toString)
    assertEquals(listOf("Button::draw", "ToggleButton::draw"), inheritors(draw))
    assertEquals(emptyList<String>(), inheritors(reset))
  }
}
