/*
 * Highlights the statement that a break, continue, loop or switch keyword leaves or opens, along
 * with every break or continue that exits that statement. computeUsages asks findBreakOutContext
 * for the statement, then highlightExitPoints marks the statement's first child and walks its
 * body. findBreakOutContext either takes the keyword's own loop or switch or climbs outward with
 * findLoop or findLoopOrSwitch. The visitor's nesting counters are shared across callbacks and are
 * restored after each nested loop or switch.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Consumer
import com.jetbrains.swift.psi.SwiftBreakOutStatement
import com.jetbrains.swift.psi.SwiftBreakStatement
import com.jetbrains.swift.psi.SwiftContinueStatement
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftLoopStatement
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftSwitchStatement

class SwiftHighlightBreakOutsHandler(editor: Editor, file: PsiFile, private val target: PsiElement) :
                                                                                             HighlightUsagesHandlerBase<PsiElement>(editor, file) {

  override fun getTargets(): List<PsiElement> = listOf(target)

  override fun selectTargets(targets: MutableList<out PsiElement>,
                             selectionConsumer: Consumer<in MutableList<out PsiElement>>) {
    selectionConsumer.consume(targets)
  }

  override fun computeUsages(targets: MutableList<out PsiElement>) {
    val statement = findBreakOutContext()

    statement?.also {
      highlightExitPoints(it)
    }
  }

  private fun findBreakOutContext(): SwiftStatement? {
    // A keyword owned directly by a loop or switch, such as for, while, repeat or switch, selects
    // that statement itself.
    if (target.context is SwiftLoopStatement) return target.context as SwiftLoopStatement
    if (target.context is SwiftSwitchStatement) return target.context as SwiftSwitchStatement

    val statement = target.context as? SwiftBreakOutStatement
    val labelName = statement?.labelText

    // A labeled jump or any continue can only leave a loop, while an unlabeled break also stops at
    // the nearest switch.
    return if (labelName != null || statement is SwiftContinueStatement) {
      findLoop(labelName)
    }
    else {
      findLoopOrSwitch()
    }
  }

  private fun findLoop(labelName: String?): SwiftLoopStatement? {
    var statement = PsiTreeUtil.getContextOfType(target, SwiftLoopStatement::class.java) ?: return null

    if (labelName == null) {
      return statement
    }

    // Climbs outward through enclosing loops until one is labeled labelName. For `outer: for … {
    // for … { break outer } }` this skips the inner loop and stops at the outer one, and it
    // returns null if no loop matches.
    while (getLabel(statement) != labelName) {
      statement = PsiTreeUtil.getContextOfType(statement, SwiftLoopStatement::class.java) ?: return null
    }

    return statement
  }

  private fun findLoopOrSwitch(): SwiftStatement? {
    return PsiTreeUtil.getContextOfType(target, SwiftLoopStatement::class.java, SwiftSwitchStatement::class.java)
  }

  private fun highlightExitPoints(context: SwiftStatement) {
    var nestingLoopsLevel = 0
    var nestingSwitchLevel = 0
    val label = getLabel(context)

    addOccurrence(context.firstChild)

    context.acceptChildren(object : SwiftRecursiveVisitor() {
      override fun visitContinueStatement(o: SwiftContinueStatement) {
        if (context !is SwiftSwitchStatement) {
          visitBreakOutStatement(o)
        }
      }

      override fun visitBreakStatement(o: SwiftBreakStatement) {
        // An unlabeled break inside a nested switch exits that switch, so only labeled breaks
        // there are passed on.
        if (nestingSwitchLevel == 0 || o.labelText != null) {
          visitBreakOutStatement(o)
        }
      }

      override fun visitBreakOutStatement(o: SwiftBreakOutStatement) {
        val breakTo = o.labelText
        // At the context's own loop level an unlabeled jump counts, and at any depth a jump naming
        // the context's label counts.
        if ((nestingLoopsLevel == 0 && breakTo == null) || breakTo == label) {
          addOccurrence(o)
        }
      }

      override fun visitLoopStatement(o: SwiftLoopStatement) {
        // Without a label, nothing inside a nested loop can exit the context, so nested loops are
        // not entered and the level stays 0.
        if (label != null) {
          nestingLoopsLevel += 1
          super.visitLoopStatement(o)
          nestingLoopsLevel -= 1
        }
      }

      override fun visitSwitchStatement(o: SwiftSwitchStatement) {
        nestingSwitchLevel += 1
        super.visitSwitchStatement(o)
        nestingSwitchLevel -= 1
      }
    })
  }

  /**
   * Returns the name of the labeled statement wrapping the given one, or null when there is no
   * label wrapper.
   */
  private fun getLabel(swiftStatement: SwiftStatement): String? {
    val labeledStatement = swiftStatement.context as? SwiftLabeledStatement
    return labeledStatement?.name
  }
}
