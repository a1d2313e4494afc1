/*
 * Tests older C++ support over symbols that the engine's own struct and declarator constructors
 * build in one shared header, shapes.h. The constructor-context test needs nothing beyond those
 * symbols. The other two tests start the host on a temporary project first. The function inheritor
 * search reads a cached symbol table for the project and a registered executor for direct struct
 * inheritors. The implement-in-place test builds a small PSI tree over a real header on disk and
 * checks that header's document after the intention runs.
 */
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

/** 001's older C++ code (generate context, function inheritors, implement in place) over hand-built engine symbols and PSI. */
class OlderCFamilyCppTest {
  /**
   * Every symbol and function in these tests reports this file as its containing file.
   */
  private val file = LightVirtualFile("shapes.h")

  /**
   * Only the file, the parent, the name and the STRUCT kind are set. Every other constructor
   * argument is empty, null, zero or false.
   */
  private fun struct(name: String, parent: OCStructSymbol?) =
    OCStructSymbol(file, 0, parent, OCQualifiedName.with(name), emptyList(), OCSymbolKind.STRUCT, null, null, null, null, null, null, null, 0, 0, false)

  /**
   * isStatic is overridden so that a field can be marked static.
   */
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
    // Point gets four members in this order: the field x, the static field count, the typedef Size
    // and the struct field y.
    listOf(x, declarator("count", point, OCSymbolKind.FIELD, static = true), declarator("Size", point, OCSymbolKind.TYPEDEF), y)
      .forEach(point::addMember)
    val context = OCGenerateConstructorContext(point, null, listOf(emptyList()))

    // Only the non-static fields x and y are offered, in member order. The static count and the
    // typedef Size are left out.
    assertEquals(listOf(x, y), context.memberCandidates.toList())
    // A field outside any class (its parent names no file) gets no entry.
    val global = declarator("g", null, OCSymbolKind.GLOBAL_VARIABLE)
    // The chain for x runs x, then Point, then Outer, with the outermost class mapped to null.
    assertEquals(mapOf<OCSymbol, OCSymbol?>(x to point, point to outer, outer to null), context.createParentsMap(listOf(x, global)))
  }

  @Test
  fun `function inheritors are the same-named members of the structs inheriting the function's struct, none for a static one`() {
    val dir = java.nio.file.Files.createTempDirectory("project")
    com.intellij.idea.Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), java.io.PrintStream(java.io.ByteArrayOutputStream(), true))
    val project = com.intellij.idea.ProjectImpl(dir)
    // toString gives "Owner::name", so results compare as strings. The qualified name is built
    // under the owner's qualified name.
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
    // Every struct except Widget gets its own draw and static reset, and Button also gets click.
    listOf(button, toggle, label).forEach { it.addMember(Function(it, "draw")); it.addMember(Function(it, "reset", static = true)) }
    button.addMember(Function(button, "click"))
    val context = com.jetbrains.cidr.lang.preprocessor.OCInclusionContext.empty(com.jetbrains.cidr.lang.CLanguageKind.CPP, null)
    val table = com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable(file, com.jetbrains.cidr.lang.symbols.symtable.ContextSignature(context.signature))
    table.appendAll(listOf(widget, button, toggle, label))
    com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache.getInstance(project).put(file, context, table)
    // Widget has Button, and Button has ToggleButton. Label appears in neither entry.
    val direct = mapOf("Widget" to listOf(button), "Button" to listOf(toggle))
    com.jetbrains.cidr.lang.search.OCDirectStructInheritorsSearch.INSTANCE.registerExecutor(
      object : com.intellij.openapi.application.QueryExecutorBase<OCStructSymbol, com.jetbrains.cidr.lang.search.OCDirectStructInheritorsSearch.SearchParameters>() {
        override fun processQuery(p: com.jetbrains.cidr.lang.search.OCDirectStructInheritorsSearch.SearchParameters, consumer: com.intellij.util.Processor<in OCStructSymbol>) {
          direct[p.name.toString()].orEmpty().forEach { if (!consumer.process(it)) return }
        }
      })
    // The proxy answers for the project, for itself as its containing file, and with the header as
    // its virtual file. All other calls return null.
    val ocFile = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(com.jetbrains.cidr.lang.psi.OCFile::class.java)) { self, m, _ ->
      when (m.name) { "getProject" -> project; "getContainingFile" -> self; "getVirtualFile" -> file; else -> null }
    } as com.jetbrains.cidr.lang.psi.OCFile

    fun inheritors(function: OCFunctionSymbol) =
      com.jetbrains.objc.search.OCFunctionInheritorsSearch.search(function, ocFile, false).findAll().map(Any::toString)
    // draw is matched by name in Button and in ToggleButton, which inherits through Button.
    // Label's draw is left out because Label is unrelated, and click is left out because its name
    // differs.
    assertEquals(listOf("Button::draw", "ToggleButton::draw"), inheritors(draw))
    // reset is static, so nothing is returned, even though the subclasses also declare reset.
    assertEquals(emptyList<String>(), inheritors(reset))
  }

  @Test
  fun `implement in place gives a project function's declaration an empty body, not offered outside the project or for a definition`() {
    val dir = java.nio.file.Files.createTempDirectory("project")
    com.intellij.idea.Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), java.io.PrintStream(java.io.ByteArrayOutputStream(), true))
    val project = com.intellij.idea.ProjectImpl(dir)
    // The header exists on disk with the text "int area();", so it can be found through the local
    // file system and gets a document.
    java.nio.file.Files.writeString(dir.resolve("Shape.h"), "int area();")
    val header = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(dir.resolve("Shape.h").toString())!!
    val type = com.intellij.psi.tree.IElementType("OC_TEST_NODE", com.jetbrains.cidr.lang.OCLanguage.getInstance())
    open class Node(vararg kids: com.intellij.psi.impl.source.tree.TreeElement) : com.intellij.psi.impl.source.tree.CompositePsiElement(type) {
      init { kids.forEach { rawAddChildren(it) } }
    }
    val declarator = object : Node(com.intellij.psi.impl.source.tree.LeafPsiElement(type, "area()")), com.jetbrains.cidr.lang.psi.OCDeclarator {
      override fun getSymbol(): com.jetbrains.cidr.lang.symbols.OCSymbol? = null
    }
    // The declaration's children are "int ", the declarator and a semicolon token, so its text is
    // "int area();".
    val declaration = object : Node(com.intellij.psi.impl.source.tree.LeafPsiElement(type, "int "), declarator,
      com.intellij.psi.impl.source.tree.LeafPsiElement(com.jetbrains.cidr.lang.parser.OCTokenTypes.SEMICOLON, ";")),
      com.jetbrains.cidr.lang.psi.OCFunctionPredefinition {
      override fun getSymbol() = null
      override fun getContainingOCFile() = containingFile as com.jetbrains.cidr.lang.psi.OCFile
    }
    // The file object is built only to become the declaration's parent, so that containingFile in
    // getContainingOCFile reaches this OCFile.
    object : Node(declaration), com.jetbrains.cidr.lang.psi.OCFile {
      override fun getName() = "Shape.h"
      override fun getKind() = com.jetbrains.cidr.lang.CLanguageKind.CPP
      override fun getManager() = super<com.jetbrains.cidr.lang.psi.OCFile>.getManager()
      override fun getVirtualFile() = header
      override fun getProject() = project
      override fun isValid() = true
    }
    // Whatever it is asked, Area locates its definition at the declarator built above. Only the
    // file and the predefinition flag vary.
    class Area(private val file: com.intellij.openapi.vfs.VirtualFile, private val predefinition: Boolean) : OCFunctionSymbol {
      override fun getName() = "area"
      override fun getKind() = OCSymbolKind.FUNCTION_PREDECLARATION
      override fun isPredefinition() = predefinition
      override fun getContainingFile() = file
      override fun getProject() = project
      override fun locateDefinition(project: com.intellij.openapi.project.Project?) = declarator
    }
    fun intention(symbol: OCFunctionSymbol) = com.jetbrains.objc.intentions.OCImplementCppFunctionInplaceIntentionAction(symbol)
    val elsewhere = LightVirtualFile("Other.h")
    // The action is offered only when the symbol is a predefinition and its file is the project's
    // header. It is not offered for LightVirtualFile "Other.h" or for a definition.
    assertEquals(listOf(true, false, false),
                 listOf(Area(header, true), Area(elsewhere, true), Area(header, false)).map { intention(it).isAvailable(project, null, null) })
    val action = intention(Area(header, true))
    assertEquals("Implement function predeclaration 'area' inplace", action.text)
    action.invoke(project, null, null)
    // The ";" after the declarator is replaced by an empty body, " {}", directly in the header's
    // document.
    assertEquals("int area() {}", com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(header)!!.text)
  }
}
