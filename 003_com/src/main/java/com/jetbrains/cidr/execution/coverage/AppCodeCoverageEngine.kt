/*
 * Ties coverage to AppCode run configurations: it accepts only AppCodeRunConfiguration runs, uses
 * the LLVM coverage runner, and highlights coverage only in files that are OCConfigurationOwner.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageRunner
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.coverage.llvm.LLVMCoverageRunner
import com.jetbrains.cidr.lang.psi.OCConfigurationOwner

class AppCodeCoverageEngine : CidrCoverageEngine() {
  /**
   * Looks up the registered runner instance by its class instead of constructing a new one.
   */
  override fun getCoverageRunner(): CoverageRunner = CoverageRunner.getInstance(LLVMCoverageRunner::class.java)
  override fun coverageEditorHighlightingApplicableTo(psiFile: PsiFile) = psiFile is OCConfigurationOwner
  override fun isApplicableTo(conf: RunConfigurationBase<*>) = conf is AppCodeRunConfiguration
  override fun getPresentableText(): String = CidrCoverageBundle.message("llvm.name")
}
