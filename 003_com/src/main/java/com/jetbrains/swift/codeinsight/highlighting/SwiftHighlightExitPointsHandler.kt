/*
 * Highlights the exit points of the function or closure that encloses a return, throw, throws or
 * try keyword, meaning its return statements and throwing statements. computeUsages finds the
 * owning element and hands it to highlightExitPoints. highlightExitPoints adds occurrences and
 * then sets the status text from the count of read usages collected so far.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.CodeInsightBundle
import com.intellij.codeInsight.highlighting.HighlightUsagesHandler
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerBase
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Consumer
import com.jetbrains.swift.codeinsight.asyncThrows.processThrowingStatements
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftHighlightExitPointsHandler(editor: Editor, file: PsiFile, private val target: PsiElement) :
  HighlightUsagesHandlerBase<PsiElement>(editor, file) {

  override fun getFeatureId(): String = "codeassists.highlight.return"

  override fun getTargets(): List<PsiElement> = listOf(target)

  override fun selectTargets(targets: MutableList<out PsiElement>, selectionConsumer: Consumer<in MutableList<out PsiElement>>) {
    selectionConsumer.consume(targets)
  }

  override fun computeUsages(targets: MutableList<out PsiElement>) {

    // Takes the nearest control-flow owner or pattern initializer. An initializer counts only when
    // its expression is a closure, and when there is no owner nothing is highlighted.
    val controlFlowOwner = when (val context = PsiTreeUtil.getContextOfType(target, SwiftControlFlowOwner::class.java,
                                                                            SwiftPatternInitializer::class.java)) {
      is SwiftControlFlowOwner -> context
      is SwiftPatternInitializer -> context.initializer?.expression as? SwiftClosureExpression
      else -> null
    } ?: return

    highlightExitPoints(controlFlowOwner)
  }

  private fun highlightExitPoints(controlFlowOwner: SwiftControlFlowOwner) {
    // On a throws keyword only throwing statements are shown and return statements are skipped.
    val isThrowsOnlyAvailable = SwiftTokenTypes.THROWS_KEYWORDS.contains(SwiftPsiUtil.getElementType(target))

    if (!isThrowsOnlyAvailable) {
      // Each callback records the element and returns true so that processing carries on through
      // all matches.
      SwiftReturnUtil.processReturnStatements(controlFlowOwner) {
        addOccurrence(it)
        true
      }
    }
    controlFlowOwner.processThrowingStatements {
      addOccurrence(it)
      true
    }
    // This is built before the throws keyword itself is added, so the count covers only the
    // statements that were found.
    myStatusText = CodeInsightBundle.message("status.bar.exit.points.highlighted.message", myReadUsages.size,
                                             HighlightUsagesHandler.getShortcutText())

    if (isThrowsOnlyAvailable) { //the throws keyword itself is highlighted as well
      addOccurrence(target)
    }
  }
}
