/*
 * Checks older Objective-C editor features against PSI trees built by hand from composite and leaf
 * elements. Kiwi's insert position is checked on a bare tree. The convert actions and the
 * move-definition intention are looked up through the plugin registry after the host has started
 * on a temporary project. The Extract Category and Extract Subclass handlers are constructed
 * directly and their dialogs and hints are captured through host hooks. Each case points an
 * element or an editor caret at a spot and compares the enabled state, offset, edited text or
 * captured messages.
 */
package com.jetbrains.objc

import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.generate.handlers.OCKiwiGenerateTestHandler
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.generate.actions.OCObjCActionContext
import com.jetbrains.cidr.lang.psi.OCBlockExpression
import com.jetbrains.cidr.lang.psi.OCBlockStatement
import com.jetbrains.cidr.lang.psi.OCCallExpression
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** 001's older Objective-C actions (test generation, convert a callable) over hand-built C-family PSI: no
 *  Objective-C parser exists here, so the start gives them no Objective-C file (they are disabled there). */
class OlderCFamilyActionsTest {
  /**
   * Every hand-built element shares this one element type, so only the C-family interface that
   * each Node subclass implements tells a call, block, method or file apart.
   */
  private val node = IElementType("OC_TEST_NODE", OCLanguage.getInstance())

  /**
   * Children are added in the given order, so a node's text is its children's texts joined.
   * Constructing a node also makes it the parent of those elements, which is why some tests build
   * a parent and drop it just to give a leaf its context.
   */
  private open inner class Node(vararg kids: TreeElement) : CompositePsiElement(node) {
    init { kids.forEach { rawAddChildren(it) } }
  }
  private inner class Ref(name: String) : Node(LeafPsiElement(node, name)), OCReferenceElement
  /**
   * The brace leaves wrap the children, so an empty Block() reads as {}.
   */
  private inner class Block(vararg kids: TreeElement) : Node(LeafPsiElement(node, "{"), *kids, LeafPsiElement(node, "}")), OCBlockStatement
  private inner class Call(vararg kids: TreeElement) : Node(*kids), OCCallExpression {
    /**
     * Kotlin requires this override because both the composite class and OCCallExpression supply
     * accept. Delegating to OCCallExpression's version is what lets visitors see the node as a
     * call.
     */
    override fun accept(visitor: PsiElementVisitor) = super<OCCallExpression>.accept(visitor)
  }
  private inner class Method(vararg kids: TreeElement) : Node(*kids), OCMethod {
    override fun getName() = "run"
    override fun getSelector() = "run"
    override fun getSymbol(): OCMethodSymbol? = null
  }
  private inner class Function(vararg kids: TreeElement) : Node(*kids), OCFunctionDefinition {
    override fun getSymbol(): OCFunctionSymbol? = null
  }
  private inner class BlockExpression(vararg kids: TreeElement) : Node(*kids), OCBlockExpression {
    override fun getSymbol() = null
  }
  private fun leaf(text: String) = LeafPsiElement(node, text)
  /**
   * associated is what getAssociatedFile returns; it stays null for a header with no paired
   * source, as with Lonely.h below.
   */
  private inner class CFile(private val fileName: String, vararg kids: TreeElement) : Node(*kids), com.jetbrains.cidr.lang.psi.OCFile {
    var associated: com.jetbrains.cidr.lang.psi.OCFile? = null
    override fun getName() = fileName
    override fun getKind() = com.jetbrains.cidr.lang.CLanguageKind.OBJ_C
    override fun getAssociatedFile() = associated
    override fun getManager() = super<com.jetbrains.cidr.lang.psi.OCFile>.getManager()
    override fun isValid() = true // a hand-built file stands for a parsed one
  }
  private inner class Definition(vararg kids: TreeElement) : Node(*kids), OCFunctionDefinition {
    /**
     * Unlike Function, this definition has a symbol named area for the intention to work with.
     */
    override fun getSymbol(): OCFunctionSymbol = object : OCFunctionSymbol { override fun getName() = "area" }
  }

  /** Kiwi's handler as the Generate action has it: where a new example goes for a caret in a describe block. */
  private class Kiwi : OCKiwiGenerateTestHandler("Generate It", "Kiwi It.m") {
    /**
     * Asks for the insert position with the element as both anchor and context, at the element's
     * start offset, with no members and no action context; -1 means there is no place.
     */
    fun position(at: PsiElement) = getInsertPosition(at, at.textRange.startOffset, at, emptyList(), null as OCObjCActionContext<OCMethodSymbol>?)
  }

  @Test
  fun `Kiwi examples go between the describe block's entries, before the entry at the caret or at the block's end`() {
    // describe( { it( { } ); <gap> } )
    val gap = PsiWhiteSpaceImpl("\n  \n")
    val itParen = leaf("(")
    val closing = leaf(")")
    val spec = Call(Ref("describe"), leaf("("), Block(PsiWhiteSpaceImpl("\n  "), Call(Ref("it"), itParen, Block(), leaf(")")), leaf(";"), gap), closing)
    // The text is describe({\n  it({});\n  \n}). The spec call is the root, so offsets found in
    // this string are the same as the elements' own offsets.
    val text = spec.text
    val kiwi = Kiwi()
    // it( starts at 13, after describe( (9 chars), { and the newline with two spaces; the block's
    // closing } is at 24, so afterGap is 24.
    val itCall = text.indexOf("it(")
    val afterGap = text.lastIndexOf("}")
    // A caret in the gap, on the block's closing brace or on describe's closing parenthesis all
    // give the block's end (24). Only a caret inside the it entry gives the start of that entry
    // (13).
    assertEquals(listOf(afterGap, itCall, afterGap, afterGap),
                 listOf(kiwi.position(gap), kiwi.position(itParen), kiwi.position(spec.lastChild.prevSibling.lastChild), kiwi.position(closing)))
    // outside any describe/context call there is no place for an example
    val loose = leaf("(")
    // Built only so that loose has an expect call as its parent.
    Call(Ref("expect"), loose, leaf(")"))
    assertEquals(-1, kiwi.position(loose))
  }

  @Test
  fun `registered convert actions are enabled on the callables they convert from, not on their own kind`() {
    Main.run(listOf(Files.createTempDirectory("project").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val inMethod = leaf("x")
    Method(leaf("- (void)run "), Block(inMethod))
    val inFunction = leaf("y")
    Function(leaf("void f() "), Block(inFunction))
    val inBlock = leaf("z")
    BlockExpression(leaf("^"), Block(inBlock))
    // The event's data context answers only PSI_ELEMENT, with the given element, so the action's
    // update decides from that element alone.
    fun enabled(id: String, at: PsiElement): Boolean {
      val event = AnActionEvent(DataContext { if (it == CommonDataKeys.PSI_ELEMENT.name) at else null }, "EditorPopup")
      (PluginRegistry.action(id) as AnAction).update(event)
      return event.presentation.isEnabled
    }
    val ids = listOf("OCConvertToBlockAction", "OCConvertToFunctionAction", "OCConvertToMethodAction")
    // Rows are the three actions and columns are method, function and block. Each action is
    // disabled exactly on its own kind, for example ConvertToBlock on the block expression.
    assertEquals(listOf(listOf(true, true, false), listOf(true, false, true), listOf(false, true, true)),
                 ids.map { id -> listOf(inMethod, inFunction, inBlock).map { enabled(id, it) } })
  }

  @Test
  fun `the registered intention moves a header's function definition to its source file, leaving the declaration`() {
    val dir = Files.createTempDirectory("project")
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val className = "com.jetbrains.objc.intentions.OCMoveFunctionDefinitionToSourceFileIntentionAction"
    // single fails unless exactly one registered intention bean names this class.
    val bean = PluginRegistry.beans("com.intellij.intentionAction").single { it["className"] == className }
    assertEquals("ObjectiveC", bean["language"])
    val intention = PluginRegistry.createInstance(className) as com.intellij.codeInsight.intention.IntentionAction
    val project = com.intellij.idea.ProjectImpl(dir)

    val header = CFile("Shape.h", Definition(leaf("int area() "), Block(leaf(" return 1; "))))
    val source = CFile("Shape.m", leaf("#import \"Shape.h\"\n"))
    header.associated = source
    val lonely = CFile("Lonely.h", Definition(leaf("int one() "), Block(leaf(" return 1; "))))
    fun editor(file: CFile) = com.intellij.openapi.editor.impl.ImaginaryEditor(project, com.intellij.openapi.editor.impl.DocumentImpl(file.text))
      .also { it.caretModel.moveToOffset(file.text.indexOf("return")) }
    // not in a source file, nor in a header without one
    assertEquals(listOf(true, false, false), listOf(header, source, lonely).map { intention.isAvailable(project, editor(it), it) })
    assertEquals("Move function definition to source file", intention.text)
    intention.invoke(project, editor(header), header)
    // The header keeps int area() followed by a semicolon in place of the body, and the full
    // definition is appended to the source after its import line.
    assertEquals(listOf("int area() ;", "#import \"Shape.h\"\nint area() { return 1; }"), listOf(header.text, source.text))
  }

  /**
   * The same node serves as an interface or a protocol declaration; only the kind of symbol passed
   * in differs.
   */
  private inner class ClassDecl(private val cls: com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol, vararg kids: TreeElement) :
    Node(*kids), com.jetbrains.cidr.lang.psi.OCClassDeclaration {
    override fun getName() = cls.name
    override fun getSymbol() = cls
  }
  private inner class Declarator(private val symbol: com.jetbrains.cidr.lang.symbols.OCSymbol) : Node(leaf("x")), com.jetbrains.cidr.lang.psi.OCDeclarator {
    override fun getSymbol() = symbol
  }

  /** Extract Category as its handler has it: which members it takes. */
  private class Category : com.jetbrains.objc.refactoring.move.handlers.OCExtractCategoryHandler() {
    fun takes(element: PsiElement) = acceptsElement(element)
  }

  @Test
  fun `Extract Category and Subclass show their dialog for a class, an error hint for a protocol, the category takes methods, properties and ivars`() {
    val shown = mutableListOf<String>()
    // These hooks record dialog titles and hint texts instead of showing them; the finally block
    // resets both, so later code sees no hooks.
    com.intellij.openapi.ui.DialogWrapper.setHostUser { shown += "dialog: " + it.title }
    com.intellij.refactoring.util.CommonRefactoringUtil.setHostHints { shown += "hint: $it" }
    try {
      val shape = object : com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol {
        override fun getName() = "Shape"
        override fun getGenericParameters() = emptyList<com.jetbrains.cidr.lang.symbols.objc.OCGenericParameterSymbol>()
        override fun getSubstitution(): com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution? = null
      }
      val named = object : com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol { override fun getName() = "Named" }
      val inClass = leaf("- (int)area;")
      val inProtocol = leaf("- (id)name;")
      val classFile = CFile("Shape.h", ClassDecl(shape, leaf("@interface Shape\n"), Method(inClass), leaf("\n@end")))
      val protocolFile = CFile("Named.h", ClassDecl(named, leaf("@protocol Named\n"), Method(inProtocol), leaf("\n@end")))
      fun run(handler: com.intellij.refactoring.RefactoringActionHandler, file: CFile, at: PsiElement) {
        val editor = com.intellij.openapi.editor.impl.ImaginaryEditor(null, com.intellij.openapi.editor.impl.DocumentImpl(file.text))
        editor.caretModel.moveToOffset(at.textRange.startOffset)
        handler.invoke(com.intellij.idea.ProjectImpl(Files.createTempDirectory("project")), editor, file, DataContext.EMPTY_CONTEXT)
      }
      // Each handler runs on the class first and then on the protocol, which gives the
      // dialog-then-hint order expected below.
      for (handler in listOf(Category(), com.jetbrains.objc.refactoring.move.handlers.OCExtractSubClassHandler())) {
        run(handler, classFile, inClass)
        run(handler, protocolFile, inProtocol)
      }
      assertEquals(listOf("dialog: Extract Category", "hint: Extract Category: This action is not available for protocols",
                          "dialog: Extract Subclass", "hint: Extract Subclass: This action is not available for protocols"), shown)

      val ivar = object : com.jetbrains.cidr.lang.symbols.objc.OCInstanceVariableSymbol { override fun getName() = "_area" }
      val local = object : com.jetbrains.cidr.lang.symbols.OCSymbol { override fun getName() = "count" }
      // The instance-variable declarator and the method are taken; the local declarator and a bare
      // @end leaf are not.
      assertEquals(listOf(true, false, true, false),
                   listOf(Declarator(ivar), Declarator(local), Method(leaf("- (void)draw;")), leaf("@end")).map { Category().takes(it) })
    }
    finally {
      com.intellij.openapi.ui.DialogWrapper.setHostUser(null)
      com.intellij.refactoring.util.CommonRefactoringUtil.setHostHints(null)
    }
  }
}
