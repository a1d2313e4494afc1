/*
 * Checks that the Rename action inside a swift_name attribute of an Objective-C header refuses two
 * names: an initializer's and the self parameter. The header is assembled from test PSI classes:
 * composite nodes of one Objective-C element type, whose text is their leaves joined in order.
 * Function answers symbol queries with a fixed name and its swift_name. The test runs the host
 * once, builds a project over the same folder, and for each caret invokes the first available
 * rename handler. The refusals are collected through the host-hint hook.
 */
package com.jetbrains.swift.refactoring.rename.swiftName

import com.intellij.idea.Main
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.ImaginaryEditor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.refactoring.rename.RenameHandler
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.psi.OCAttribute
import com.jetbrains.cidr.lang.psi.OCAttributeParameters
import com.jetbrains.cidr.lang.psi.OCAttributesList
import com.jetbrains.cidr.lang.psi.OCFile
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** The NS_SWIFT_NAME rename started in an Objective-C header, over hand-built C-family PSI: no Objective-C parser exists here. */
class OCSwiftNameRenameHandlerTest {
  /**
   * The single element type for every hand-built composite node and for the plain text leaves,
   * registered with the Objective-C language.
   */
  private val node = IElementType("OC_TEST_NODE", OCLanguage.getInstance())

  /**
   * Children are attached with rawAddChildren in argument order, so a node's text is its
   * children's text concatenated.
   */
  private open inner class Node(vararg kids: TreeElement) : CompositePsiElement(node) {
    init { kids.forEach { rawAddChildren(it) } }
  }
  private inner class Params(vararg kids: TreeElement) : Node(*kids), OCAttributeParameters
  private inner class Attribute(vararg kids: TreeElement) : Node(*kids), OCAttribute
  private inner class Attributes(vararg kids: TreeElement) : Node(*kids), OCAttributesList
  /**
   * The swift_name parameter is returned quoted, matching the string literal leaf in the built
   * text; any other attribute name yields null.
   */
  private inner class Function(private val swiftName: String, vararg kids: TreeElement) : Node(*kids), OCSymbolDeclarator<OCFunctionSymbol> {
    override fun getSymbol() = object : OCFunctionSymbol {
      override fun getName() = "PointFunction"
      override fun hasAttribute(attribute: String) = attribute == "swift_name"
      override fun getAttributeParameters(attribute: String) = "\"$swiftName\"".takeIf { attribute == "swift_name" }
    }
  }
  /**
   * Presents the tree as an Objective-C file named Point.h in the given project. getManager must
   * name OCFile's implementation explicitly, because more than one supertype supplies it.
   */
  private inner class Header(private val project: Project, vararg kids: TreeElement) : Node(*kids), OCFile {
    override fun getName() = "Point.h"
    override fun getKind() = com.jetbrains.cidr.lang.CLanguageKind.OBJ_C
    override fun getProject() = project
    override fun getManager() = super<OCFile>.getManager()
    override fun isValid() = true // a hand-built file stands for a parsed one
  }
  /**
   * Plain leaves carry only text. The attribute name and its string are built with real
   * Objective-C token types, identifier and string literal.
   */
  private fun leaf(text: String) = LeafPsiElement(node, text)

  /** `void F() __attribute__((swift_name("NAME")));` */
  private fun declaration(swiftName: String) = Function(swiftName, leaf("void F() "), Attributes(
    leaf("__attribute__(("),
    Attribute(LeafPsiElement(OCTokenTypes.IDENTIFIER, "swift_name"), Params(leaf("("), LeafPsiElement(OCTokenTypes.STRING_LITERAL, "\"$swiftName\""), leaf(")"))),
    leaf("))")), leaf(";\n"))

  @Test
  fun `the Rename action in a swift_name refuses an initializer's name and the self parameter`() {
    val dir = Files.createTempDirectory("project")
    // Runs the host with only `exit` on the empty folder, before ProjectImpl is built over it.
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val project = ProjectImpl(dir)
    // `init` occurs only in the first literal and `self` only in the second, so indexOf puts each
    // caret inside the name to be refused.
    val header = Header(project, declaration("Point.init(x:)"), declaration("Point.scale(self:by:)"))
    val text = header.text
    val hints = mutableListOf<String>()
    // Refusal messages are collected here instead of being shown; the finally block resets the
    // hook to null even if a handler throws.
    CommonRefactoringUtil.setHostHints { hints += it }
    try {
      for (caret in listOf(text.indexOf("init"), text.indexOf("self"))) {
        // A fresh editor for each caret, over a document holding the header's text, so caret
        // offsets and PSI offsets match.
        val editor = ImaginaryEditor(project, DocumentImpl(text)).also { it.caretModel.moveToOffset(caret) }
        // Answers only the editor, file and project keys; every other key gets null.
        val context = DataContext {
          when (it) {
            CommonDataKeys.EDITOR.name -> editor
            CommonDataKeys.PSI_FILE.name -> header
            CommonDataKeys.PROJECT.name -> project
            else -> null
          }
        }
        // as the Rename action does: the first registered handler available at the caret
        val handler = ExtensionPointName.create<RenameHandler>("com.intellij.renameHandler").extensionList.first { it.isAvailableOnDataContext(context) }
        handler.invoke(project, editor, header, context)
      }
    }
    finally {
      CommonRefactoringUtil.setHostHints(null)
    }
    // Exactly these two refusals, in caret order: initializer first, then self.
    assertEquals(listOf("Rename: Renaming the name of an initializer is not supported", "Rename: Renaming the self parameter is not supported"), hints)
    // Neither refusal changes the hand-built header's text.
    assertEquals(text, header.text)
  }
}
