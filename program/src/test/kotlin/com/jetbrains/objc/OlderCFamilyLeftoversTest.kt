/*
 * Checks older C-family code on PSI trees built by hand: the constant-expression evaluator, the
 * Objective-C completion contributors taken from the plugin registry, and the registered Clang
 * external annotator. Node attaches its children in its constructor, so each expression class is a
 * CompositePsiElement that also implements one engine interface, and its accept override chooses
 * that interface's implementation. Completion and annotator tests first start the application with
 * Main.run, then create registered extensions through PluginRegistry. The resource test adds
 * Palette to the registry only when no bean with that class is registered yet, so repeated runs in
 * one JVM register it once.
 */
package com.jetbrains.objc

import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.psi.OCBinaryExpression
import com.jetbrains.cidr.lang.psi.OCConditionalExpression
import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.OCLiteralExpression
import com.jetbrains.cidr.lang.psi.OCParenthesizedExpression
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.psi.OCReferenceExpression
import com.jetbrains.cidr.lang.psi.OCUnaryExpression
import com.jetbrains.objc.util.OCExpressionEvaluator
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.idea.ExtensionBean
import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCArgumentSelector
import com.jetbrains.cidr.lang.psi.OCImplementation
import com.jetbrains.cidr.lang.psi.OCMessageArgument
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.psi.OCMethodSelectorPart
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.cidr.lang.resolve.references.OCFontResourceReference
import com.jetbrains.cidr.lang.resolve.references.OCResourceCompletionProvider
import com.jetbrains.cidr.lang.resolve.references.OCResourceCompletionProviders
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution
import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl
import com.intellij.lang.annotation.AnnotationSession
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.jetbrains.cidr.execution.build.MessageConsumer
import com.jetbrains.cidr.lang.daemon.clang.OCClangMessage
import com.jetbrains.cidr.lang.psi.OCFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** 001's older C-family leftovers over hand-built C-family PSI (no Objective-C parser here). */
class OlderCFamilyLeftoversTest {
  /**
   * Type of every structural leaf and composite whose token type the code under test does not
   * read, such as brackets, colons and plain text.
   */
  private val node = IElementType("OC_TEST_NODE", OCLanguage.getInstance())

  private open inner class Node(vararg kids: TreeElement) : CompositePsiElement(node) {
    // rawAddChildren links children straight into the tree, so a whole expression is complete once
    // its constructor returns.
    init { kids.forEach { rawAddChildren(it) } }
  }
  private inner class Literal(text: String, type: IElementType = OCTokenTypes.INTEGER_LITERAL) : Node(LeafPsiElement(type, text)), OCLiteralExpression {
    /**
     * Both supertypes supply an accept body; this picks the interface's one so visitors see the
     * node as that kind of expression.
     */
    override fun accept(visitor: PsiElementVisitor) = super<OCLiteralExpression>.accept(visitor)
  }
  /**
   * Name wraps a Ref, so a reference expression's first child is a reference element whose text is
   * the name.
   */
  private inner class Ref(name: String) : Node(LeafPsiElement(node, name)), OCReferenceElement
  private inner class Name(name: String) : Node(Ref(name)), OCReferenceExpression {
    override fun accept(visitor: PsiElementVisitor) = super<OCReferenceExpression>.accept(visitor)
  }
  /**
   * Children are left operand, operator leaf, right operand, in that order; the operator is told
   * apart only by its token type sign.
   */
  private inner class Binary(left: TreeElement, sign: IElementType, text: String, right: TreeElement) :
    Node(left, LeafPsiElement(sign, text), right), OCBinaryExpression {
    override fun accept(visitor: PsiElementVisitor) = super<OCBinaryExpression>.accept(visitor)
  }
  private inner class Unary(sign: IElementType, text: String, operand: TreeElement) : Node(LeafPsiElement(sign, text), operand), OCUnaryExpression {
    override fun accept(visitor: PsiElementVisitor) = super<OCUnaryExpression>.accept(visitor)
  }
  /**
   * The parentheses are plain node leaves; only the operand in the middle is an expression.
   */
  private inner class Paren(operand: TreeElement) : Node(LeafPsiElement(node, "("), operand, LeafPsiElement(node, ")")), OCParenthesizedExpression {
    override fun accept(visitor: PsiElementVisitor) = super<OCParenthesizedExpression>.accept(visitor)
  }
  private inner class Conditional(c: TreeElement, p: TreeElement, n: TreeElement) :
    Node(c, LeafPsiElement(node, "?"), p, LeafPsiElement(node, ":"), n), OCConditionalExpression {
    override fun accept(visitor: PsiElementVisitor) = super<OCConditionalExpression>.accept(visitor)
  }

  @Test
  fun `constant expressions fold to their integer value, unknown names and division by zero to none`() {
    // Each entry is built to match the source text given in its trailing comment.
    val expressions = listOf<OCExpression>(
      Binary(Paren(Binary(Literal("2"), OCTokenTypes.PLUS, "+", Literal("3"))), OCTokenTypes.MUL, "*", Literal("0x4L")), // (2 + 3) * 0x4L
      Binary(Name("x"), OCTokenTypes.XOR, "^", Paren(Name("x"))),                                                     // x ^ (x)
      Binary(Unary(OCTokenTypes.EXCL, "!", Literal("0")), OCTokenTypes.ANDAND, "&&",
             Binary(Literal("'a'", OCTokenTypes.CHARACTER_LITERAL), OCTokenTypes.GT, ">", Literal("96"))),               // !0 && 'a' > 96
      Unary(OCTokenTypes.MINUS, "-", Binary(Literal("10"), OCTokenTypes.DIV, "/", Literal("0"))),                    // -(10 / 0)
      Binary(Name("y"), OCTokenTypes.PLUS, "+", Literal("1")))                                                       // y + 1
    // Traces: (2 + 3) * 0x4L is 5 * 4 = 20 with the hex prefix and L suffix read; x ^ (x) folds to
    // 0 although x is unknown; !0 && 'a' > 96 is 1 && 97 > 96 = 1; -(10 / 0) is null because of
    // the zero divisor; y + 1 is null because y is unknown.
    assertEquals(listOf(20, 0, 1, null, null), expressions.map { OCExpressionEvaluator.evaluate(it) })
    // a conditional whose branches are both null-pointer constants is like nil; one with a number is not
    assertEquals(listOf(true, false),
                 listOf(Conditional(Name("c"), Literal("0"), Literal("false", OCTokenTypes.FALSE_CPP_KEYWORD)),
                        Conditional(Name("c"), Literal("0"), Literal("1"))).map { OCExpressionEvaluator.isLikeNil(it) })
  }

  @Test
  fun `character literals with an escape fold to the code of the escaped character`() {
    // Worked values: '\n' is 10, '\t' is 9, '\x41' is hex 41 = 65, and '\012' is octal 12 = 10.
    assertEquals(listOf(10, 9, 65, 10), listOf("'\\n'", "'\\t'", "'\\x41'", "'\\012'")
      .map { OCExpressionEvaluator.evaluate(Literal(it, OCTokenTypes.CHARACTER_LITERAL)) })
  }

  /**
   * The identifier leaf drops the trailing colon while getSelectorName keeps it, so "colorNamed:"
   * gives the leaf "colorNamed" followed by a ":" leaf.
   */
  private inner class Selector(private val name: String) : Node(LeafPsiElement(OCTokenTypes.IDENTIFIER, name.removeSuffix(":")), LeafPsiElement(node, ":")), OCArgumentSelector {
    override fun getSelectorIdentifier(): PsiElement = firstChild
    override fun getSelectorName() = name
  }
  private inner class Argument(selector: String, value: TreeElement) : Node(Selector(selector), value), OCMessageArgument {
    /**
     * The first child is always the Selector that the Argument constructor placed there.
     */
    override fun getArgumentSelector() = firstChild as OCArgumentSelector
  }
  private inner class Message(receiver: TreeElement, argument: Argument) :
    Node(LeafPsiElement(node, "["), receiver, PsiWhiteSpaceImpl(" "), argument, LeafPsiElement(node, "]")), OCSendMessageExpression {
    override fun getArguments() = PsiTreeUtil.getChildrenOfTypeAsList(this, OCMessageArgument::class.java)
    /**
     * Joins the selector names of all arguments; one "colorNamed:" argument gives the selector
     * "colorNamed:".
     */
    override fun getMessageSelector() = arguments.joinToString("") { it.argumentSelector.selectorName }
    /**
     * The first direct child that is an OCExpression; here that is the receiver Name, since the
     * bracket, whitespace and argument nodes are not expressions.
     */
    override fun getReceiverExpression() = PsiTreeUtil.getChildOfType(this, OCExpression::class.java)
    /**
     * Each argument's first expression child is its value; arguments with none are dropped.
     */
    override fun getArgumentExpressions() = arguments.mapNotNull { PsiTreeUtil.getChildOfType(it, OCExpression::class.java) }
  }

  /** Color names for `[Palette colorNamed:]`: a hand-made provider (the registered Xcode ones read XcodeMetaData, behind the check). */
  class Palette : OCResourceCompletionProviders {
    /**
     * A single provider for receiver "Palette" and selector "colorNamed:"; the imageNamed: message
     * in the test matches nothing here.
     */
    override fun getProviders() = listOf<OCResourceCompletionProvider>(object : OCResourceCompletionProvider("Palette", "colorNamed:") {
      // Every matching expression gets the same three names, whatever its text.
      override fun createReference(expression: OCExpression, referenceElement: PsiElement?) = OCFontResourceReference(expression, listOf("Ocean", "Sand", "Moss"))
    })
  }

  /** Runs the registered Objective-C completion contributors at the position, as the platform does; the items' strings. */
  private fun complete(position: PsiElement, offset: Int, prefix: String, type: CompletionType = CompletionType.BASIC): List<String> {
    // One result set is shared by all contributors, so items from each matching contributor are
    // collected in the order they are called.
    val result = CompletionResultSet(prefix)
    // Only contributor beans whose language attribute is "ObjectiveC" are run; the rest of the
    // registry is ignored.
    PluginRegistry.beans("com.intellij.completion.contributor").filter { it["language"] == "ObjectiveC" }
      .forEach { (PluginRegistry.instance(it) as CompletionContributor).fillCompletionVariants(CompletionParameters(position, null, type, offset, 1, null), result) }
    return result.items.map { it.lookupString }
  }

  @Test
  fun `resource names complete in a message's string argument and as a new string there`() {
    // Starts the application on a fresh temp project and feeds it "exit", with output discarded,
    // so the plugin registry is loaded before beans are read.
    Main.run(listOf(Files.createTempDirectory("project").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    // Avoids registering the Palette bean twice when this test runs again in the same JVM.
    if (PluginRegistry.beans("cidr.lang.resourceCompletionProviders").none { it.className == Palette::class.java.name }) {
      PluginRegistry.register(ExtensionBean("cidr.lang.resourceCompletionProviders", mapOf("implementation" to Palette::class.java.name)))
    }
    // [Palette colorNamed:@"Mo<caret>"]
    val literal = Literal("@\"Mo\"", OCTokenTypes.STRING_LITERAL)
    // The Message is not kept; building it gives the literal and the name the parents the
    // contributors walk up to.
    Message(Name("Palette"), Argument("colorNamed:", literal))
    // [Palette colorNamed:<caret>]
    val name = Name("IntellijIdeaRulezzz")
    Message(Name("Palette"), Argument("colorNamed:", name))
    // [Palette imageNamed:<caret>]: no provider for the selector
    val other = Name("IntellijIdeaRulezzz")
    Message(Name("Palette"), Argument("imageNamed:", other))
    // Expected: inside the string after "Mo" only "Moss" matches; at a bare argument all three
    // names are offered as new @"..." strings; under imageNamed: nothing is offered. The literal's
    // offset plus 4 skips @, the quote, M and o.
    assertEquals(listOf(listOf("Moss"), listOf("@\"Ocean\"", "@\"Sand\"", "@\"Moss\""), emptyList<String>()),
                 listOf(complete(literal.firstChild, literal.textOffset + 4, "IntellijIdeaRulezzz"),
                        complete(name.firstChild.firstChild, name.textOffset, ""), complete(other.firstChild.firstChild, other.textOffset, "")))
  }

  /**
   * Parts have no parameter name, and a MethodDecl's name and selector are its own text, so the
   * completion works only from the typed tree.
   */
  private inner class Part(vararg kids: TreeElement) : Node(*kids), OCMethodSelectorPart { override fun getParameterName(): String? = null }
  private inner class MethodDecl(vararg kids: TreeElement) : Node(*kids), OCMethod {
    override fun getName() = text
    override fun getSelector() = text
    override fun getSymbol(): OCMethodSymbol? = null
  }
  /**
   * Exposes the class type (which carries the interface symbol) and the implementation symbol,
   * from which declared and implemented selectors are read.
   */
  private inner class Implementation(private val type: OCObjectType, private val symbol: OCImplementationSymbol, vararg kids: TreeElement) :
    Node(*kids), OCImplementation {
    override fun getName() = type.className
    override fun getSymbol() = symbol
    override fun getType() = type
  }

  @Test
  fun `a method being declared in an implementation completes the class's selectors not implemented yet, of its kind`() {
    Main.run(listOf(Files.createTempDirectory("project").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    // Only the name and the static flag are given; those are what the expected results depend on.
    class Method(private val name: String, private val static: Boolean = false) : OCMethodSymbol {
      override fun getName() = name
      override fun isStatic() = static
    }
    val circle = object : OCInterfaceSymbol {
      override fun getName() = "Circle"
      override fun getGenericParameters() = emptyList<com.jetbrains.cidr.lang.symbols.objc.OCGenericParameterSymbol>()
      override fun getSubstitution() = OCTypeSubstitution.ID
      // The interface declares four instance methods and one static method, drawAll.
      override fun getMembers() = listOf<OCMemberSymbol>(Method("draw"), Method("drawInRect:"), Method("drawAt:scale:"), Method("drawAll", true), Method("fill"))
    }
    val implemented = object : OCImplementationSymbol {
      override fun getName() = "Circle"
      // Only draw is implemented so far.
      override fun getMembers() = listOf<OCMemberSymbol>(Method("draw"))
    }
    // @implementation Circle - (void)dr<caret> @end, and - (void)drawAt:(CGPoint)p sc<caret>
    val first = LeafPsiElement(OCTokenTypes.IDENTIFIER, "dr")
    val second = LeafPsiElement(OCTokenTypes.IDENTIFIER, "sc")
    // The second method already has a "drawAt" part followed by the parameter text, so completion
    // at "sc" continues that selector.
    Implementation(OCObjectType("Circle", circle), implemented, LeafPsiElement(node, "@implementation Circle "), MethodDecl(LeafPsiElement(node, "- (void)"), Part(first)),
                   MethodDecl(LeafPsiElement(node, "- (void)"), Part(LeafPsiElement(OCTokenTypes.IDENTIFIER, "drawAt"), LeafPsiElement(node, ":(CGPoint)p ")), Part(second)),
                   LeafPsiElement(node, " @end"))
    // For "dr": draw is already implemented, drawAll is static while the declaration starts with
    // "-", and fill does not match, leaving drawInRect: and drawAt:scale:. For "sc" after drawAt:
    // only the remaining part scale: is offered. Each offset of startOffset + 2 is just after the
    // two typed characters.
    assertEquals(listOf(listOf("drawInRect:", "drawAt:scale:"), listOf("scale:")),
                 listOf(complete(first, first.startOffset + 2, "dr"), complete(second, second.startOffset + 2, "sc")))
  }

  /**
   * A file over a real VirtualFile whose view provider returns this same element for any language
   * and uses the tree's text as contents.
   */
  private inner class CFile(private val file: VirtualFile, vararg kids: TreeElement) : Node(*kids), OCFile {
    override fun getName() = file.name
    override fun getVirtualFile() = file
    override fun getKind() = com.jetbrains.cidr.lang.CLanguageKind.OBJ_C
    override fun getManager() = super<OCFile>.getManager()
    override fun isValid() = true
    override fun getViewProvider() = object : FileViewProvider {
      override fun getManager() = null
      override fun getVirtualFile() = file
      override fun getContents(): CharSequence = text
      override fun getBaseLanguage() = OCLanguage.getInstance()
      override fun getPsi(target: com.intellij.lang.Language) = this@CFile
    }
  }

  @Test
  fun `the registered Clang annotator marks Clang's messages at their ranges, or the element at their position, by category`() {
    val dir = Files.createTempDirectory("project")
    // The text written to App.m on disk matches the three leaves below, so Clang's line and column
    // positions line up with PSI offsets.
    val text = "int main() {\n  return x;\n}\n"
    Files.writeString(dir.resolve("App.m"), text)
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    // "x" is a leaf of its own: "int main() {\n" is 13 characters and "  return " 9 more, so x
    // spans offsets 22 to 23.
    val file = CFile(VirtualFile(dir.resolve("App.m")), LeafPsiElement(node, "int main() {\n  return "), LeafPsiElement(node, "x"), LeafPsiElement(node, ";\n}\n"))
    // single fails unless exactly one external annotator bean has this class name.
    val bean = PluginRegistry.beans("com.intellij.externalAnnotator").single { it.className == "com.jetbrains.objc.daemon.clang.OCClangAnnotator" }
    assertEquals("ObjectiveC", bean["language"])
    @Suppress("UNCHECKED_CAST")
    val annotator = PluginRegistry.instance(bean) as ExternalAnnotator<Any, List<OCClangMessage>>
    fun at(line: Int, column: Int) = MessageConsumer.Position(line, column)
    // As the expected list shows, the first argument 4 gives ERROR, 3 gives INFORMATION, 5 gives
    // WARNING, and 7 gives no annotation.
    val messages = listOf(
      OCClangMessage(4, "use of undeclared identifier 'x'", "App.m", null, null, at(1, 9), null, null, null),             // error at a position
      OCClangMessage(3, "candidate here", "App.m", "-Wnote", null, null, MessageConsumer.Range(at(0, 0), at(0, 3)),
                     MessageConsumer.Range(at(0, 4), at(0, 8)), null),                                                      // note over two ranges
      OCClangMessage(5, "unused", "App.m", "-Wunused", null, at(0, 4), MessageConsumer.Range(at(0, 4), at(0, 8)), null, null), // range, then position
      OCClangMessage(7, "ignored", "App.m", null, null, at(0, 0), null, null, null))                                        // no such category
    // Annotations are collected in the holder in the order apply creates them.
    val holder = AnnotationHolderImpl(AnnotationSession(file), false)
    annotator.apply(file, messages, holder)
    // Traces: position (1, 9) is offset 13 + 9 = 22, so the error marks the x leaf 22-23; the note
    // gets one annotation per range, 0-3 and 4-8, with its group name and no fixes; the unused
    // warning marks its range 4-8 and then the element at (0, 4), the first leaf spanning 0-22.
    assertEquals(listOf("ERROR 22-23 use of undeclared identifier 'x' null [Clang Annotator]",
                        "INFORMATION 0-3 candidate here -Wnote []", "INFORMATION 4-8 candidate here -Wnote []",
                        "WARNING 4-8 unused -Wunused [Clang Annotator]", "WARNING 0-22 unused -Wunused [Clang Annotator]"),
                 holder.map { a -> "${a.severity} ${a.startOffset}-${a.endOffset} ${a.message} ${a.problemGroup?.problemName} ${a.quickFixes.map { it.quickFix.text }}" })
  }
}
