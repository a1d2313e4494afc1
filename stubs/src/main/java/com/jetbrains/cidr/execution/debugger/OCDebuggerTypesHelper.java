// Stand-in for the C-family engine: the debugger types helper of C-family code.
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrDebuggerTypesHelper;

public abstract class OCDebuggerTypesHelper extends CidrDebuggerTypesHelper {
  protected OCDebuggerTypesHelper(CidrDebugProcess process) {
    super(process);
  }

  public static PsiElement getContextElement(XSourcePosition position, Project project) {
    return CidrDebuggerTypesHelper.getContextElement(position, project);
  }
}
