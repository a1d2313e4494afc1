/*
 * Drives four completion insert handlers directly against a small in-memory editor, with no host
 * running. TextEditor acts as editor, document and caret model at once, so whatever a handler
 * writes through any of the three lands in one StringBuilder and one caret offset, and the
 * assertions read both back. Each test builds the editor and wraps it in an InsertionContext whose
 * last two numbers bracket the completed word. It then calls handleInsert with a lookup element
 * carrying that word and checks the text and, where it matters, the caret.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.jetbrains.swift.completion.inserthandlers.SwiftDirectiveVersionInsertHandler
import com.jetbrains.swift.completion.inserthandlers.SwiftOptionalSpaceInsertHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SwiftInsertHandlersTest {
  /**
   * Returning this from getDocument and getCaretModel ties the three roles to one state. The caret
   * moves only through moveToOffset and never follows inserts or deletes on its own.
   */
  private class TextEditor(text: String, caret: Int) : Editor, Document, CaretModel {
    val buffer = StringBuilder(text)
    var caret = caret
    override fun getDocument(): Document = this
    override fun getCaretModel(): CaretModel = this
    override fun getCharsSequence(): CharSequence = buffer
    override fun insertString(offset: Int, s: CharSequence) { buffer.insert(offset, s) }
    override fun deleteString(startOffset: Int, endOffset: Int) { buffer.delete(startOffset, endOffset) }
    override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) { buffer.replace(startOffset, endOffset, s.toString()) }
    override fun getOffset(): Int = caret
    override fun moveToOffset(offset: Int) { caret = offset }
  }

  /**
   * A lookup element whose only behaviour is its lookup string.
   */
  private fun item(s: String) = object : LookupElement() { override fun getLookupString() = s }

  @Test
  fun directiveVersionGetsComparisonAndCaretInside() {
    val editor = TextEditor("#if swift\n", 9)
    // "swift" spans offsets 4 to 9. The handler inserts "(>=)" at 9, and the caret lands at 12,
    // between ">=" and ")".
    SwiftDirectiveVersionInsertHandler().handleInsert(InsertionContext(editor, null, '\n', 4, 9), item("swift"))
    assertEquals("#if swift(>=)\n", editor.buffer.toString())
    assertEquals(12, editor.caret)
  }

  @Test
  fun optionalSpaceOnlyBeforeNonWhitespace() {
    val editor = TextEditor("return(x)", 6)
    // The character at offset 6 is "(", so a space goes in. The second case below already has a
    // space there and is left alone.
    SwiftOptionalSpaceInsertHandler.handleInsert(InsertionContext(editor, null, '\n', 0, 6), item("return"))
    assertEquals("return (x)", editor.buffer.toString())

    val spaced = TextEditor("return x", 6)
    SwiftOptionalSpaceInsertHandler.handleInsert(InsertionContext(spaced, null, '\n', 0, 6), item("return"))
    assertEquals("return x", spaced.buffer.toString())
  }

  @Test
  fun optionalBindingAddsBracesOrJumpsIntoExistingOnes() {
    val editor = TextEditor("if let x\n", 8)
    // With false the handler adds " {}" at offset 8 and puts the caret at 10, between the braces.
    // With true, below, it adds " else {}" instead.
    SwiftOptionalBindingVariableInsertHandler(false).handleInsert(InsertionContext(editor, null, '\n', 7, 8), item("x"))
    assertEquals("if let x {}\n", editor.buffer.toString())
    assertEquals(10, editor.caret)

    val guarded = TextEditor("guard let x\n", 11)
    SwiftOptionalBindingVariableInsertHandler(true).handleInsert(InsertionContext(guarded, null, '\n', 10, 11), item("x"))
    assertEquals("guard let x else {}\n", guarded.buffer.toString())

    // Braces already follow the name, so the text is not touched. The caret jumps from 8 over the
    // two spaces to 11, just after "{".
    val existing = TextEditor("if let x  { }", 8)
    SwiftOptionalBindingVariableInsertHandler(false).handleInsert(InsertionContext(existing, null, '\n', 7, 8), item("x"))
    assertEquals("if let x  { }", existing.buffer.toString())
    assertEquals(11, existing.caret)
  }

  @Test
  fun callGetsParentheses() {
    val editor = TextEditor("foo.bar\n", 7)
    // Completed with Tab, the call gets empty parentheses after "bar".
    SwiftParenthesesAndOptionalSpaceInsertHandler.handleInsert(InsertionContext(editor, null, '\t', 4, 7), item("bar"))
    assertEquals("foo.bar()\n", editor.buffer.toString())
  }
}
