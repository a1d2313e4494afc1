/*
 * Checks Change Signature's function usage, the registered Objective-C method references search,
 * the C++ Generate Setters handler and the registered simplify inspection, all over PSI built by
 * hand. project() starts the application with a fresh temp directory and returns a project over
 * it; registered extensions are found among the beans by class name or short name and then
 * created. Node, leaf, Ref, Call and CFile are shared building blocks, and each test declares
 * local classes for the extra interfaces it needs. Referring gives a node one reference whose
 * target is read on every resolve, so it can point at an element assigned later.
 */
package com.jetbrains.objc

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.psi.OCCallExpression
import com.jetbrains.cidr.lang.psi.OCCallable
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.cidr.lang.symbols.OCSymbol
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** 001's older C-family usages, searches, generators and inspections over hand-built engine PSI and symbols (no C-family parser here). */
class OlderCFamilyUsagesTest {
  private val node = IElementType("OC_TEST_NODE", OCLanguage.getInstance())

  /**
   * Children are attached in the constructor, so a tree is complete as soon as it is built.
   */
  private open inner class Node(vararg kids: TreeElement) : CompositePsiElement(node) {
    init { kids.forEach { rawAddChildren(it) } }
  }
  private fun leaf(text: String) = LeafPsiElement(node, text)
  private inner class Ref(name: String) : Node(leaf(name)), OCReferenceElement
  private inner class Call(vararg kids: TreeElement) : Node(*kids), OCCallExpression {
    override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<OCCallExpression>.accept(visitor)
  }
  private inner class CFile(vararg kids: TreeElement) : Node(*kids), com.jetbrains.cidr.lang.psi.OCFile {
    override fun getName() = "shape.cpp"
    override fun getKind() = com.jetbrains.cidr.lang.CLanguageKind.CPP
    override fun getManager() = super<com.jetbrains.cidr.lang.psi.OCFile>.getManager()
    override fun isValid() = true // a hand-built file stands for a parsed one
  }
  /**
   * Each call creates a new temp directory, starts the application on it with "exit" as input and
   * output discarded, and returns a new project.
   */
  private fun project(): Project {
    val dir = Files.createTempDirectory("project")
    com.intellij.idea.Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), java.io.PrintStream(java.io.ByteArrayOutputStream(), true))
    return com.intellij.idea.ProjectImpl(dir)
  }

  @Test
  fun `a function usage of Change Signature renames the called name and keeps the arguments`() {
    val name = Ref("area")
    // The call text is "area(w, h)"; only the Ref holding "area" is the reference, the parentheses
    // and arguments are plain leaves.
    val call = Call(name, leaf("("), leaf("w"), leaf(", "), leaf("h"), leaf(")"))
    // Wrapping the call in a file gives it a containing C++ file.
    CFile(call)
    // The callable's symbol is null; the usage works only from its name and text.
    val callable = object : Node(leaf("int area(int w, int h)")), OCCallable<OCSymbol> {
      override fun getSymbol(): OCSymbol? = null
      override fun getName() = "area"
    }
    // The reference sits on the called name and always resolves to the callable above.
    val reference = object : com.intellij.psi.PsiReferenceBase<PsiElement>(name) { override fun resolve() = callable }
    val usage = com.jetbrains.objc.refactoring.changeSignature.usages.OCFunctionUsage(reference as PsiReference)
    // The new name is "size" with an empty parameter array.
    val info = OCChangeInfo(callable, "size", emptyArray(), null, false, false, false, true, false)
    assertEquals(true, usage.processUsage(info, usage.element as com.jetbrains.cidr.lang.psi.OCElement, project()))
    // Only the name leaf is replaced: "area(w, h)" becomes "size(w, h)", arguments unchanged.
    assertEquals("size(w, h)", call.text)
  }

  /** A node whose references resolve to the target. */
  private open inner class Referring(private val target: () -> PsiElement?, vararg kids: TreeElement) : Node(*kids) {
    /**
     * One reference spanning the whole node; target is invoked on each resolve, so it sees the
     * element's current value.
     */
    override fun getReferences(): Array<PsiReference> =
      arrayOf(object : com.intellij.psi.PsiReferenceBase<PsiElement>(this) { override fun resolve() = target() })
  }

  @Test
  fun `the registered method search finds the sends of a setter's selector and the property assignments, not reads or other selectors`() {
    val project = project()
    val searcher = com.intellij.idea.PluginRegistry.beans("com.intellij.referencesSearch")
      .single { it.className == "com.jetbrains.objc.search.OCMethodReferencesSearch" }
      .let { com.intellij.idea.PluginRegistry.createInstance(it.className!!) as com.intellij.util.QueryExecutor<PsiReference, com.intellij.psi.search.searches.ReferencesSearch.SearchParameters> }
    // Left null until the Method is built further down; the target lambda reads it when a
    // reference resolves.
    var method: com.jetbrains.cidr.lang.psi.OCMethod? = null
    val target = { method }
    class Part(text: String) : Node(leaf(text)), com.jetbrains.cidr.lang.psi.OCMethodSelectorPart { override fun getParameterName() = "t" }
    // A method whose selector is "setTitle:" and whose only part carries parameter name "t".
    class Method : Node(leaf("- (void)"), Part("setTitle:(id)t"), leaf(";")), com.jetbrains.cidr.lang.psi.OCMethod {
      override fun getName() = "setTitle:"
      override fun getSelector() = "setTitle:"
      override fun getSymbol(): com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol? = null
    }
    class ClassDecl(vararg kids: TreeElement) : Node(*kids), com.jetbrains.cidr.lang.psi.OCClassDeclaration {
      override fun getName() = "View"
      override fun getSymbol(): com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol? = null
    }
    class Argument(text: String) : Node(leaf(text)), com.jetbrains.cidr.lang.psi.OCMessageArgument {
      override fun getArgumentSelector(): com.jetbrains.cidr.lang.psi.OCArgumentSelector? = null
    }
    // Every Send's reference resolves to the method whatever its selector; the search must drop
    // sends by their own selector.
    class Send(private val selector: String, vararg arguments: TreeElement) :
      Referring(target, leaf("["), Ref("view"), leaf(" "), *arguments, leaf("]")), com.jetbrains.cidr.lang.psi.OCSendMessageExpression {
      override fun getArguments() = com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, com.jetbrains.cidr.lang.psi.OCMessageArgument::class.java)
      override fun getMessageSelector() = selector
      override fun getReceiverExpression(): com.jetbrains.cidr.lang.psi.OCExpression? = null
      override fun getArgumentExpressions() = emptyList<com.jetbrains.cidr.lang.psi.OCExpression>()
    }
    // A property access whose name is the text after the dot, so "view.title" names "title"; its
    // reference also resolves to the method.
    class Property(text: String) : Referring(target, leaf(text)), com.jetbrains.cidr.lang.psi.OCQualifiedExpression {
      override fun getName() = text.substringAfter('.')
    }
    class Variable(name: String) : Node(leaf(name)), com.jetbrains.cidr.lang.psi.OCExpression
    class Assignment(vararg kids: TreeElement) : Node(*kids), com.jetbrains.cidr.lang.psi.OCAssignmentExpression
    method = Method()
    // sent and assigned are kept so the result can be compared by identity.
    val sent = Send("setTitle:", Argument("setTitle:x"))
    val assigned = Property("view.title")
    // The file holds the class with the method, a setTitle: send, a setTitle:other: send, a write
    // to view.title and a read of view.title, each resolving to the method.
    val file = CFile(ClassDecl(leaf("@interface View\n"), method, leaf("\n@end\n")), sent, leaf(";\n"),
                     Send("setTitle:other:", Argument("setTitle:x"), leaf(" "), Argument("other:y")), leaf(";\n"),
                     Assignment(assigned, leaf(" = "), Variable("x")), leaf(";\n"), Assignment(Variable("y"), leaf(" = "), Property("view.title")), leaf(";"))
    val found = mutableListOf<PsiElement>()
    // The processor records each found element and returns true so the search goes on through all
    // candidates.
    searcher.execute(com.intellij.psi.search.searches.ReferencesSearch.SearchParameters(method, com.intellij.psi.search.LocalSearchScope(file), false)) { found += it.element; true }
    // Only the setTitle: send and the assigned property are found; the two-part selector and the
    // read on the right side are left out.
    assertEquals(listOf(sent, assigned), found)
  }

  @Test
  fun `Generate Setters writes a public setter of each non-static field before the class's closing brace`() {
    val dir = Files.createTempDirectory("project")
    com.intellij.idea.Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), java.io.PrintStream(java.io.ByteArrayOutputStream(), true))
    val project = com.intellij.idea.ProjectImpl(dir)
    // m_x and count are before "public:", size after it; count is static.
    val text = "class Point {\n  int m_x;\n  static int count;\npublic:\n  int size;\n};"
    Files.writeString(dir.resolve("Point.h"), text)
    val header = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(dir.resolve("Point.h").toString())!!
    lateinit var struct: com.jetbrains.cidr.lang.psi.OCStruct
    // locateDefinition returns the lateinit struct, which is assigned before the handler runs.
    val point = object : com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol(header, 0, null, com.jetbrains.cidr.lang.symbols.OCQualifiedName.with("Point"),
      emptyList(), com.jetbrains.cidr.lang.symbols.OCSymbolKind.STRUCT, null, null, null, null, null, null, null, 0, 0, false) {
      override fun locateDefinition(project: Project?): PsiElement = struct
    }
    fun field(name: String, static: Boolean = false) = object : com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbolImpl(header, 0, point,
      com.jetbrains.cidr.lang.symbols.OCQualifiedName.with(name), emptyList(), com.jetbrains.cidr.lang.types.OCIntType.INT,
      com.jetbrains.cidr.lang.symbols.OCSymbolKind.FIELD, null, emptyList(), null, 0, 0, null, null) {
      override fun isStatic() = static
    }
    // count is added as a static field so the handler has one to skip.
    listOf(field("m_x"), field("count", static = true), field("size")).forEach(point::addMember)
    val caret = leaf("  int m_x;\n")
    class Struct : Node(leaf("class Point {\n"), caret, leaf("  static int count;\n"), leaf("public:"), leaf("\n  int size;\n"), leaf("}")),
      com.jetbrains.cidr.lang.psi.OCStruct {
      override fun getSymbol() = point
      override fun getName() = "Point"
      override fun getPresentation(): com.intellij.navigation.ItemPresentation? = null
    }
    // Assigned here so locateDefinition on the symbol has a struct to return.
    struct = Struct()
    val file = object : Node(struct as TreeElement, leaf(";")), com.jetbrains.cidr.lang.psi.OCFile {
      override fun getName() = "Point.h"
      override fun getKind() = com.jetbrains.cidr.lang.CLanguageKind.CPP
      override fun getManager() = super<com.jetbrains.cidr.lang.psi.OCFile>.getManager()
      override fun getVirtualFile() = header
      override fun getProject() = project
      override fun isValid() = true
    }
    val editor = com.intellij.openapi.editor.impl.ImaginaryEditor(project, com.intellij.openapi.editor.impl.DocumentImpl(text))
    // The caret is placed at "m_x", inside the class body.
    editor.caretModel.moveToOffset(text.indexOf("m_x"))
    com.jetbrains.objc.generate.handlers.OCGenerateCppSetterHandler().invoke(project, editor, file)
    // The result is read from the header's document. m_x gives setX(int x) with m_x = x; size
    // gives setSize(int size), where the parameter shadows the field, so the body writes
    // Point::size; count is skipped; both go before "};" after the public section.
    assertEquals("class Point {\n  int m_x;\n  static int count;\npublic:\n  int size;\n" +
                 "void setX(int x) {\nm_x = x;\n}\nvoid setSize(int size) {\nPoint::size = size;\n}\n};",
                 com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(header)!!.text)

    // a header without a class: the handler's hint, nothing generated
    val hints = mutableListOf<String>()
    // Hints are collected instead of shown; the finally block resets the hook so later code does
    // not write into this list.
    com.intellij.refactoring.util.CommonRefactoringUtil.setHostHints { hints += it }
    try {
      // A file holding only "int count;" has no class for the handler to use.
      val empty = object : Node(leaf("int count;")), com.jetbrains.cidr.lang.psi.OCFile {
        override fun getName() = "Empty.h"
        override fun getKind() = com.jetbrains.cidr.lang.CLanguageKind.CPP
        override fun getManager() = super<com.jetbrains.cidr.lang.psi.OCFile>.getManager()
        override fun getProject() = project
        override fun isValid() = true
      }
      com.jetbrains.objc.generate.handlers.OCGenerateCppSetterHandler()
        .invoke(project, com.intellij.openapi.editor.impl.ImaginaryEditor(project, com.intellij.openapi.editor.impl.DocumentImpl(empty.text)), empty)
    }
    finally {
      com.intellij.refactoring.util.CommonRefactoringUtil.setHostHints(null)
    }
    // The handler reports exactly one hint and generates nothing.
    assertEquals(listOf("Generate Setters: No classes to generate setters"), hints)
  }

  @Test
  fun `the registered simplify inspection reduces a boolean and-true and a negated comparison, and its fixes rewrite them`() {
    val project = project()
    // The inspection bean is found by short name and must be registered for ObjectiveC.
    val bean = com.intellij.idea.PluginRegistry.beans("com.intellij.localInspection").single { it["shortName"] == "OCSimplifyInspection" }
    assertEquals("ObjectiveC", bean["language"])
    val inspection = com.intellij.idea.PluginRegistry.createInstance(bean["implementationClass"]!!) as com.intellij.codeInspection.LocalInspectionTool
    // The resolved type is returned for any context: ready is a native bool, while a and b have no
    // type.
    class Name(name: String, private val type: com.jetbrains.cidr.lang.types.OCType?) : Node(leaf(name)), com.jetbrains.cidr.lang.psi.OCReferenceExpression {
      override fun getResolvedType(context: com.jetbrains.cidr.lang.symbols.OCResolveContext?) = type
      override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<com.jetbrains.cidr.lang.psi.OCReferenceExpression>.accept(visitor)
    }
    class True : Node(LeafPsiElement(com.jetbrains.cidr.lang.parser.OCTokenTypes.TRUE_CPP_KEYWORD, "true")), com.jetbrains.cidr.lang.psi.OCLiteralExpression {
      override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<com.jetbrains.cidr.lang.psi.OCLiteralExpression>.accept(visitor)
    }
    class Binary(left: TreeElement, op: com.jetbrains.cidr.lang.parser.OCElementType, text: String, right: TreeElement) :
      Node(left, leaf(" "), LeafPsiElement(op, text), leaf(" "), right), com.jetbrains.cidr.lang.psi.OCBinaryExpression {
      override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<com.jetbrains.cidr.lang.psi.OCBinaryExpression>.accept(visitor)
    }
    class Parenthesized(operand: TreeElement) : Node(leaf("("), operand, leaf(")")), com.jetbrains.cidr.lang.psi.OCParenthesizedExpression {
      override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<com.jetbrains.cidr.lang.psi.OCParenthesizedExpression>.accept(visitor)
    }
    class Not(operand: TreeElement) : Node(LeafPsiElement(com.jetbrains.cidr.lang.parser.OCTokenTypes.EXCL, "!"), operand), com.jetbrains.cidr.lang.psi.OCUnaryExpression {
      override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<com.jetbrains.cidr.lang.psi.OCUnaryExpression>.accept(visitor)
    }
    val bool = com.jetbrains.cidr.lang.types.OCIntType.BOOL_NATIVE
    // The file text is "bool ok = ready && true;\nbool lt = !(a < b);\nbool same = a < b;".
    val file = CFile(leaf("bool ok = "), Binary(Name("ready", bool), com.jetbrains.cidr.lang.parser.OCTokenTypes.ANDAND, "&&", True()), leaf(";\nbool lt = "),
                     Not(Parenthesized(Binary(Name("a", null), com.jetbrains.cidr.lang.parser.OCTokenTypes.LT, "<", Name("b", null)))), leaf(";\nbool same = "),
                     Binary(Name("a", null), com.jetbrains.cidr.lang.parser.OCTokenTypes.LT, "<", Name("b", null)), leaf(";"))
    // the inspection keeps its findings in a hash map: reported in no fixed order, compared by place
    val problems = inspection.processFile(file, false).sortedBy { it.psiElement.textRange.startOffset }
    // Two problems with one fix each; the plain a < b on the third line is not reported.
    assertEquals(listOf("ready && true: Expression can be simplified to 'ready' [Simplify expression]",
                        "!(a < b): Expression can be simplified to 'a >= b' [Simplify expression]"),
                 problems.map { "${it.psiElement.text}: ${it.descriptionTemplate} ${it.fixes!!.map { fix -> fix.name }}" })
    // Each problem's fixes are applied to its own element: "ready && true" becomes "ready" and
    // "!(a < b)" becomes "a >= b".
    problems.forEach { problem -> problem.fixes!!.forEach { (it as com.intellij.codeInspection.LocalQuickFix).applyFix(project, problem as com.intellij.codeInspection.ProblemDescriptor) } }
    // The third line is left unchanged.
    assertEquals("bool ok = ready;\nbool lt = a >= b;\nbool same = a < b;", file.text)
  }

  @Test
  fun `the registered simplify inspection keeps a loop whose condition is a negative constant, which C takes for true`() {
    val bean = com.intellij.idea.PluginRegistry.beans("com.intellij.localInspection").single { it["shortName"] == "OCSimplifyInspection" }
    val inspection = com.intellij.idea.PluginRegistry.createInstance(bean["implementationClass"]!!) as com.intellij.codeInspection.LocalInspectionTool
    class Literal : Node(LeafPsiElement(com.jetbrains.cidr.lang.parser.OCTokenTypes.INTEGER_LITERAL, "1")), com.jetbrains.cidr.lang.psi.OCLiteralExpression {
      override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<com.jetbrains.cidr.lang.psi.OCLiteralExpression>.accept(visitor)
    }
    class Minus(operand: TreeElement) : Node(LeafPsiElement(com.jetbrains.cidr.lang.parser.OCTokenTypes.MINUS, "-"), operand), com.jetbrains.cidr.lang.psi.OCUnaryExpression {
      override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<com.jetbrains.cidr.lang.psi.OCUnaryExpression>.accept(visitor)
    }
    class While(vararg kids: TreeElement) : Node(*kids), com.jetbrains.cidr.lang.psi.OCWhileStatement {
      override fun accept(visitor: com.intellij.psi.PsiElementVisitor) = super<com.jetbrains.cidr.lang.psi.OCWhileStatement>.accept(visitor)
    }
    // The loop condition is -(1); a nonzero constant is true in C, so the loop must not be
    // reported as one that never runs.
    val file = CFile(While(leaf("while ("), Minus(Literal()), leaf(") {}")))
    // No problems are expected for this file.
    assertEquals(listOf<String>(), inspection.processFile(file, false).map { it.psiElement.text })
  }
}
