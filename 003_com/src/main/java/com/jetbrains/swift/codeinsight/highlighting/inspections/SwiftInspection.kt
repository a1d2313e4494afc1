/*
 * Gates each Swift inspection on whether code analysis is allowed for the session's file, handing
 * out the subclass's Swift visitor only then.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.swift.codeinsight.isSwiftCodeAnalysisAllowed
import com.jetbrains.swift.psi.SwiftVisitor

abstract class SwiftInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
    val file = session.file
    // Returning the empty visitor means no element of a disallowed file is visited, so a subclass
    // cannot report problems there.
    return if (file.isSwiftCodeAnalysisAllowed()) buildVisitor(holder) else PsiElementVisitor.EMPTY_VISITOR
  }

  abstract fun buildVisitor(holder: ProblemsHolder): SwiftVisitor
}
