// Stand-in for the C-family engine: a language's debugger support (`cidr.debugger.languageSupport`): the types
// helper of a debug process and the evaluator of a frame, for the languages the backend reports.
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelper;

import java.util.Set;

public abstract class CidrDebuggerLanguageSupport {
  public static final ExtensionPointName<CidrDebuggerLanguageSupport> EP_NAME = ExtensionPointName.create("cidr.debugger.languageSupport");

  protected abstract CidrDebuggerTypesHelper createDebuggerTypesHelper(CidrDebugProcess process);

  protected abstract CidrEvaluator createEvaluator(CidrStackFrame frame);

  public abstract Set<DebuggerDriver.DebuggerLanguage> getSupportedDebuggerLanguages();

  /** The registered support of a language the backend reports, or null. */
  public static CidrDebuggerLanguageSupport forLanguage(DebuggerDriver.DebuggerLanguage language) {
    for (CidrDebuggerLanguageSupport support : EP_NAME.getExtensionList()) {
      if (support.getSupportedDebuggerLanguages().contains(language)) return support;
    }
    return null;
  }
}
