/*
 * Runs the host's `psi` command on Swift text and rebuilds the printed element tree in a compact
 * TYPE(children) form. `tree` turns each indented output line into a Node and attaches it with a
 * depth-keyed stack. It then renders the single top-level node. Each test writes its expected tree
 * over several lines for reading. The test squeezes the whitespace before comparing, so only
 * element names and nesting count.
 */
package com.jetbrains.swift.parser

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `psi` on a .swift file, through the parser definition plugin.xml registers for Swift. */
class SwiftParserTest {
  /**
   * depth is the output indent divided by two. The root sentinel's -1 lies below every real depth,
   * so it is never popped. A node without children prints as its bare type.
   */
  private class Node(val type: String, val depth: Int, val children: MutableList<Node> = mutableListOf()) {
    override fun toString(): String = type + if (children.isEmpty()) "" else children.joinToString(" ", "(", ")")
  }

  /** The tree `psi` prints as TYPE(children), leaves, whitespace and empty nodes left out, errors as ERROR. */
  private fun tree(text: String): String {
    val dir = Files.createTempDirectory("swift")
    Files.writeString(dir.resolve("t.swift"), text)
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "psi t.swift\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    // The groups capture the indent, an optional `ERROR: message ` prefix, the element type, the
    // start and end offsets, and the PSI class name.
    val line = Regex("""^( *)(ERROR: .*? )?(\S+) \[(\d+),(\d+)\) (\S+)""")
    val stack = mutableListOf(Node("", -1))
    for (match in bytes.toString().lines().mapNotNull { line.find(it) }) {
      val (indent, error, type, start, end, psiClass) = match.destructured
      // Tokens and whitespace are skipped. Elements covering no text are skipped unless they carry
      // an error, so an empty error element still appears as ERROR.
      if (psiClass == "LeafPsiElement" || psiClass == "PsiWhiteSpaceImpl" || (start == end && error.isEmpty())) continue
      val node = Node(if (type == "ERROR_ELEMENT") "ERROR" else type, indent.length / 2)
      // Pops every node at the same or a deeper level, so the new node joins its nearest shallower
      // ancestor. With depths 0, 1, 2, 1, the fourth node pops the 2 and the first 1, then joins
      // the 0. A node under a skipped element attaches to the next kept ancestor above.
      while (stack.last().depth >= node.depth) stack.removeLast()
      stack.last().children += node
      stack += node
    }
    // single() throws unless exactly one top-level element, the FILE node, was kept.
    return stack[0].children.single().toString()
  }

  @Test
  fun `parses declarations, closures, conditions, operators and interpolation into their tree`() {
    val text = """
      struct P { var x = 0 }
      class B<T> { func m<U>(_ f: (T) -> U) {} }
      enum E { case a(Int), b }
      protocol N {}
      extension P: N {}
      func g(v: Int?, e: E) {
        if let v = v { _ = { ${'$'}0 + v } }
        guard case .a(let i) = e else { return }
        switch e { case .b: break; default: break }
        let z = 1 + 2 * i == 3 ? "\(z)" : ""
      }
      """.trimIndent()
    // A function body is a LAZY_CODE_BLOCK, while if, guard and closure bodies are CODE_BLOCK. `1
    // + 2 * i == 3 ? … : …` is one flat COMPLEX_OPERATOR_EXPRESSION of operands and operators in
    // source order, not nested by precedence.
    val expected = """
      FILE(STRUCT_DECLARATION(VARIABLE_DECLARATION(PATTERN_INITIALIZER(IDENTIFIER_PATTERN INITIALIZER(LITERAL_EXPRESSION))))
        CLASS_DECLARATION(GENERIC_PARAMETER_CLAUSE(GENERIC_PARAMETER) FUNCTION_DECLARATION(GENERIC_PARAMETER_CLAUSE(GENERIC_PARAMETER)
          PARAMETER_CLAUSE(PARAMETER(WILDCARD_PATTERN IDENTIFIER_PATTERN TYPE_ANNOTATION(FUNCTION_TYPE_ELEMENT(
            TUPLE_TYPE_ELEMENT(TUPLE_TYPE_ITEM(REFERENCE_TYPE_ELEMENT)) REFERENCE_TYPE_ELEMENT)))) LAZY_CODE_BLOCK))
        ENUM_DECLARATION(ENUM_CASE_CLAUSE(TAGGED_ENUM_CASE(TUPLE_TYPE_ELEMENT(TUPLE_TYPE_ITEM(REFERENCE_TYPE_ELEMENT))) RAW_ENUM_CASE))
        PROTOCOL_DECLARATION
        EXTENSION_DECLARATION(REFERENCE_TYPE_ELEMENT TYPE_INHERITANCE_CLAUSE(REFERENCE_TYPE_ELEMENT))
        FUNCTION_DECLARATION(PARAMETER_CLAUSE(PARAMETER(IDENTIFIER_PATTERN TYPE_ANNOTATION(OPTIONAL_TYPE_ELEMENT(REFERENCE_TYPE_ELEMENT)))
            PARAMETER(IDENTIFIER_PATTERN TYPE_ANNOTATION(REFERENCE_TYPE_ELEMENT)))
          LAZY_CODE_BLOCK(
            IF_STATEMENT(CONDITION_CLAUSE(OPTIONAL_BINDING_VARIABLE(PATTERN_INITIALIZER(IDENTIFIER_PATTERN INITIALIZER(REFERENCE_EXPRESSION))))
              CODE_BLOCK(COMPLEX_OPERATOR_EXPRESSION(WILDCARD_EXPRESSION BINARY_OPERATOR(OPERATOR_SIGN)
                CLOSURE_EXPRESSION(COMPLEX_OPERATOR_EXPRESSION(REFERENCE_EXPRESSION BINARY_OPERATOR(OPERATOR_SIGN) REFERENCE_EXPRESSION)))))
            GUARD_STATEMENT(CONDITION_CLAUSE(CASE_CONDITION(ENUM_CASE_PATTERN(IMPLICIT_MEMBER_EXPRESSION
                TUPLE_PATTERN(TUPLE_PATTERN_ITEM(VALUE_BINDING_PATTERN(IDENTIFIER_PATTERN)))) INITIALIZER(REFERENCE_EXPRESSION)))
              CODE_BLOCK(RETURN_STATEMENT))
            SWITCH_STATEMENT(REFERENCE_EXPRESSION SWITCH_CASE(CASE_LABEL(CASE_ITEM(ENUM_CASE_PATTERN(IMPLICIT_MEMBER_EXPRESSION))) BREAK_STATEMENT)
              SWITCH_CASE(DEFAULT_LABEL BREAK_STATEMENT))
            VARIABLE_DECLARATION(PATTERN_INITIALIZER(IDENTIFIER_PATTERN INITIALIZER(COMPLEX_OPERATOR_EXPRESSION(
              LITERAL_EXPRESSION BINARY_OPERATOR(OPERATOR_SIGN) LITERAL_EXPRESSION BINARY_OPERATOR(OPERATOR_SIGN) REFERENCE_EXPRESSION
              BINARY_OPERATOR(OPERATOR_SIGN) LITERAL_EXPRESSION QUESTION_OPERATOR(QUESTION_SIGN)
              LITERAL_EXPRESSION(STRING(INTERPOLATION_EXPRESSION(PARENTHESIZED_ARGUMENT_LIST(ARGUMENT_LIST_ITEM(REFERENCE_EXPRESSION)))))
              COLON_OPERATOR(COLON_SIGN) LITERAL_EXPRESSION(STRING))))))))
      """
    // The first replace drops whitespace after each `(`. The second turns every other whitespace
    // run into one space, which is the form Node.toString prints.
    assertEquals(expected.trim().replace(Regex("\\(\\s+"), "(").replace(Regex("\\s+"), " "), tree(text))
  }

  @Test
  fun `a broken file still parses whole, with error elements`() {
    val text = """
      struct S {
        func f( {
          let x = = 1
        }
      class C { var }
      let y = 2
      """.trimIndent()
    // The struct's brace is never closed, so class C and let y become its members and the struct
    // ends in an ERROR. `= = 1` gives an EMPTY_EXPRESSION initializer, then two ERRORs and the
    // literal.
    val expected = """
      FILE(STRUCT_DECLARATION(
        FUNCTION_DECLARATION(PARAMETER_CLAUSE(ERROR ERROR) LAZY_CODE_BLOCK(
          VARIABLE_DECLARATION(PATTERN_INITIALIZER(IDENTIFIER_PATTERN INITIALIZER(EMPTY_EXPRESSION))) ERROR ERROR LITERAL_EXPRESSION))
        CLASS_DECLARATION(VARIABLE_DECLARATION(ERROR))
        VARIABLE_DECLARATION(PATTERN_INITIALIZER(IDENTIFIER_PATTERN INITIALIZER(LITERAL_EXPRESSION)))
        ERROR))
      """
    assertEquals(expected.trim().replace(Regex("\\(\\s+"), "(").replace(Regex("\\s+"), " "), tree(text))
  }

  @Test
  fun `parameter packs parse - each in generic parameters, repeat each in types and expressions`() {
    // `repeat each T` becomes an ELLIPSIS_TYPE_ELEMENT. `repeat g(each v) + 1` is a
    // PACK_EXPANSION_EXPRESSION around the whole operator expression, with `each v` left as a
    // plain reference.
    val text = "func f<each T>(_ v: repeat each T) { _ = (repeat g(each v) + 1) }"
    val expected = """
      FILE(FUNCTION_DECLARATION(GENERIC_PARAMETER_CLAUSE(GENERIC_PARAMETER)
        PARAMETER_CLAUSE(PARAMETER(WILDCARD_PATTERN IDENTIFIER_PATTERN TYPE_ANNOTATION(ELLIPSIS_TYPE_ELEMENT(REFERENCE_TYPE_ELEMENT))))
        LAZY_CODE_BLOCK(COMPLEX_OPERATOR_EXPRESSION(WILDCARD_EXPRESSION BINARY_OPERATOR(OPERATOR_SIGN)
          PARENTHESIZED_EXPRESSION(PARENTHESIZED_ARGUMENT_LIST(ARGUMENT_LIST_ITEM(PACK_EXPANSION_EXPRESSION(COMPLEX_OPERATOR_EXPRESSION(
            CALL_EXPRESSION(REFERENCE_EXPRESSION PARENTHESIZED_ARGUMENT_LIST(ARGUMENT_LIST_ITEM(REFERENCE_EXPRESSION)))
            BINARY_OPERATOR(OPERATOR_SIGN) LITERAL_EXPRESSION)))))))))
      """
    assertEquals(expected.trim().replace(Regex("\\(\\s+"), "(").replace(Regex("\\s+"), " "), tree(text))
  }

  @Test
  fun `#if compiler version - the taken branch parses, the other stays uncompiled`() {
    // The #if branch yields the declaration of a. The #else branch is kept as
    // CONDITIONALLY_NOT_COMPILED_CODE, so no declaration of b appears.
    val text = "#if compiler(>=5.9)\nlet a = 1\n#else\nlet b = 2\n#endif"
    val expected = """
      FILE(IF_DIRECTIVE(DIRECTIVE_LANG_VERSION(LANG_VERSION)
        VARIABLE_DECLARATION(PATTERN_INITIALIZER(IDENTIFIER_PATTERN INITIALIZER(LITERAL_EXPRESSION)))
        ELSE_DIRECTIVE(CONDITIONALLY_NOT_COMPILED_CODE)))
      """
    assertEquals(expected.trim().replace(Regex("\\(\\s+"), "(").replace(Regex("\\s+"), " "), tree(text))
  }

  @Test
  fun `a let value generic parameter and an inout binding in a condition parse without errors`() {
    // The expected tree holds no ERROR, so both `let N: Int` and `if inout w = v` must parse
    // cleanly.
    val text = "struct V<let N: Int> {}\nfunc f(v: Int?) { if inout w = v { _ = w } }\n"
    val expected = """
      FILE(STRUCT_DECLARATION(GENERIC_PARAMETER_CLAUSE(GENERIC_PARAMETER(REFERENCE_TYPE_ELEMENT)))
        FUNCTION_DECLARATION(PARAMETER_CLAUSE(PARAMETER(IDENTIFIER_PATTERN TYPE_ANNOTATION(OPTIONAL_TYPE_ELEMENT(REFERENCE_TYPE_ELEMENT))))
          LAZY_CODE_BLOCK(IF_STATEMENT(CONDITION_CLAUSE(OPTIONAL_BINDING_VARIABLE(PATTERN_INITIALIZER(IDENTIFIER_PATTERN INITIALIZER(REFERENCE_EXPRESSION))))
            CODE_BLOCK(COMPLEX_OPERATOR_EXPRESSION(WILDCARD_EXPRESSION BINARY_OPERATOR(OPERATOR_SIGN) REFERENCE_EXPRESSION))))))
      """
    assertEquals(expected.trim().replace(Regex("\\(\\s+"), "(").replace(Regex("\\s+"), " "), tree(text))
  }
}
