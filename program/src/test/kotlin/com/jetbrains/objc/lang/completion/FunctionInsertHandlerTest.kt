/*
 * Checks the C function insert handler on PSI and editor state assembled by hand, with no parser
 * involved. `insert` puts the text in a document and an `ImaginaryEditor`, runs the handler over
 * the typed range [start, tail) and returns the result with "<caret>" at the final caret offset.
 * `Parameter` and `Function` implement only the symbol members the handler reads. The `Node`
 * subclasses concatenate leaf tokens into composite elements, so a qualified expression whose
 * qualifier resolves to a pointer can be passed to the handler as its position.
 */
package com.jetbrains.objc.lang.completion

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.ImaginaryEditor
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.psi.OCQualifiedExpression
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.psi.OCReferenceExpression
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCVoidType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** 001's function insert handler (completion of a C function) over hand-built C-family PSI (no C parser here). */
class FunctionInsertHandlerTest {
  /**
   * One element type serves every node and leaf built here, because the tests depend only on tree
   * shape and text, not on distinct token kinds.
   */
  private val node = IElementType("OC_TEST_NODE", OCLanguage.getInstance())

  /**
   * Implements only name, type and qualified name. The type defaults to int, so most parameters
   * need only a name.
   */
  private class Parameter(private val name: String, private val type: OCType = OCIntType.INT) : OCDeclaratorSymbol {
    override fun getName() = name
    override fun getType() = type
    override fun getQualifiedName() = com.jetbrains.cidr.lang.symbols.OCQualifiedName.with(name)
  }
  /**
   * `vararg` marks a variadic function. In the printf case, a last parameter with an empty name
   * stands next to it for the ellipsis.
   */
  private class Function(private val name: String, private val parameters: List<OCDeclaratorSymbol>, private val vararg: Boolean = false) : OCFunctionSymbol {
    override fun getName() = name
    override fun getParameterSymbols() = parameters
    override fun isVararg() = vararg
  }
  /**
   * `rawAddChildren` attaches the kids in order, so a node's text is its children's text joined,
   * for example "p" + "." + "le" = "p.le".
   */
  private open inner class Node(vararg kids: TreeElement) : CompositePsiElement(node) {
    init { kids.forEach { rawAddChildren(it) } }
  }
  private inner class Ref(name: String) : Node(LeafPsiElement(node, name)), OCReferenceElement
  /**
   * A reference whose resolved type is int* in every resolve context. Both `CompositePsiElement`
   * and `OCReferenceExpression` supply `accept`, so Kotlin needs an explicit choice, and the
   * interface's version is used.
   */
  private inner class Pointer(name: String) : Node(Ref(name)), OCReferenceExpression {
    override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<OCReferenceExpression>.accept(visitor)
    override fun getResolvedType(context: OCResolveContext?): OCType = OCPointerType(OCIntType.INT)
  }
  private inner class Member(vararg kids: TreeElement) : Node(*kids), OCQualifiedExpression {
    /**
     * The member's name is the text of its last child, for example "le" in p.le.
     */
    override fun getName() = lastChild.text
  }

  /**
   * `start` and `tail` bound the typed prefix. In "x = ma;", 4 and 6 cover "ma". `at` is the PSI
   * position handed to the handler, or null for plain text.
   */
  private fun insert(text: String, start: Int, tail: Int, function: Function, at: PsiElement? = null): String {
    val document = DocumentImpl(text)
    val editor = ImaginaryEditor(null, document)
    // The completion char is '\n'. The lookup element is built from the function's name, so the
    // lookup string matches what is inserted.
    FunctionInsertHandler(function, at).handleInsert(InsertionContext(editor, null, '\n', start, tail), LookupElementBuilder.create(function.name))
    // The caret marker lets one string check both the inserted text and where the caret ended up.
    return document.text.substring(0, editor.caretModel.offset) + "<caret>" + document.text.substring(editor.caretModel.offset)
  }

  @Test
  fun `a completed function call gets a placeholder per parameter, and a pointer's member the arrow`() {
    // A parameter with an empty name after the real ones, together with vararg = true, is expected
    // to fold into a single placeholder "<#fmt, ...#>".
    val ellipsis = Parameter("", OCIntType.INT)
    // max gets one placeholder per parameter. printf gets one placeholder that ends in ", ...".
    // rand, whose only parameter is void, gets empty parentheses. In every case the caret lands
    // after ")" and before the existing ";".
    assertEquals(listOf("x = max(<#a#>, <#b#>)<caret>;", "x = printf(<#fmt, ...#>)<caret>;", "x = rand()<caret>;"),
                 listOf(insert("x = ma;", 4, 6, Function("max", listOf(Parameter("a"), Parameter("b")))),
                        insert("x = pr;", 4, 6, Function("printf", listOf(Parameter("fmt"), ellipsis), true)),
                        insert("x = ra;", 4, 6, Function("rand", listOf(Parameter("", OCVoidType.instance()))))))
    // p.le<caret> with p a pointer: the dot becomes an arrow
    val member = Member(Pointer("p"), LeafPsiElement(node, "."), Ref("le"))
    // The member's text is "p.le", and offsets 2..4 cover "le". The caret marker is removed
    // because only the dot turning into "->" and the appended "()" are checked.
    assertEquals("p->length()", insert(member.text, 2, 4, Function("length", emptyList()), member).replace("<caret>", ""))
  }
}
