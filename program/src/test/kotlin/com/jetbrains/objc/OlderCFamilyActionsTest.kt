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

/** 001's older Objective-C actions (J40 test generation, J24 convert a callable) over hand-built C-family PSI: no
 *  Objective-C parser exists here, so the start gives them no Objective-C file (they are disabled there). */
class OlderCFamilyActionsTest {
  private val node = IElementType("OC_TEST_NODE", OCLanguage.getInstance())

  private open inner class Node(vararg kids: TreeElement) : CompositePsiElement(node) {
    init { kids.forEach { rawAddChildren(it) } }
  }
  private inner class Ref(name: String) : Node(LeafPsiElement(node, name)), OCReferenceElement
  private inner class Block(vararg kids: TreeElement) : Node(LeafPsiElement(node, "{"), *kids, LeafPsiElement(node, "}")), OCBlockStatement
  private inner class Call(vararg kids: TreeElement) : Node(*kids), OCCallExpression {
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

  /** Kiwi's handler as the Generate action has it: where a new example goes for a caret in a describe block. */
  private class Kiwi : OCKiwiGenerateTestHandler("Generate It", "Kiwi It.m") {
    fun position(at: PsiElement) = getInsertPosition(at, at.textRange.startOffset, at, emptyList(), null as OCObjCActionContext<OCMethodSymbol>?)
  }

  @Test
  fun `Kiwi examples go between the describe block's entries, before the entry at the caret or at the block's end`() {
    // describe( { it( { } ); <gap> } )
    val gap = PsiWhiteSpaceImpl("\n  \n")
    val itParen = leaf("(")
    val closing = leaf(")")
    val spec = Call(Ref("describe"), leaf("("), Block(PsiWhiteSpaceImpl("\n  "), Call(Ref("it"), itParen, Block(), leaf(")")), leaf(";"), gap), closing)
    val text = spec.text
    val kiwi = Kiwi()
    val itCall = text.indexOf("it(")
    val afterGap = text.lastIndexOf("}")
    assertEquals(listOf(afterGap, itCall, afterGap, afterGap),
                 listOf(kiwi.position(gap), kiwi.position(itParen), kiwi.position(spec.lastChild.prevSibling.lastChild), kiwi.position(closing)))
    // outside any describe/context call there is no place for an example
    val loose = leaf("(")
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
    fun enabled(id: String, at: PsiElement): Boolean {
      val event = AnActionEvent(DataContext { if (it == CommonDataKeys.PSI_ELEMENT.name) at else null }, "EditorPopup")
      (PluginRegistry.action(id) as AnAction).update(event)
      return event.presentation.isEnabled
    }
    val ids = listOf("OCConvertToBlockAction", "OCConvertToFunctionAction", "OCConvertToMethodAction")
    assertEquals(listOf(listOf(true, true, false), listOf(true, false, true), listOf(false, true, true)),
                 ids.map { id -> listOf(inMethod, inFunction, inBlock).map { enabled(id, it) } })
  }
}
