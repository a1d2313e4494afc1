// Stand-in for the C-family engine: maps debugger values to the program's sources (the PSI at a position, the
// declaration of a member, whether a value needs a cast); languages refine it.
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.lang.psi.OCReference;

public abstract class CidrDebuggerTypesHelper {
  protected final CidrDebugProcess myProcess;

  protected CidrDebuggerTypesHelper(CidrDebugProcess process) {
    myProcess = process;
  }

  protected abstract OCReference<?> createReferenceFromText(LLValue var, PsiElement context);

  public abstract Boolean isImplicitContextVariable(XSourcePosition position, LLValue var);

  public abstract XSourcePosition computeSourcePosition(CidrMemberValue value);

  public abstract XSourcePosition resolveProperty(CidrMemberValue value, String dynamicTypeName);

  public abstract Boolean isNullableType(CidrMemberValue value, String dynamicTypeName);

  public abstract boolean isCastRequired(CidrPhysicalValue value, String dynamicTypeName);

  protected PsiElement getContextElement(XSourcePosition position) {
    return getContextElement(position, myProcess.getProject());
  }

  /** The PSI element at the position (the leaf at its offset), or null. */
  public static PsiElement getContextElement(XSourcePosition position, Project project) {
    if (position == null || position.getFile() == null) return null;
    PsiFile file = PsiManager.getInstance(project).findFile(position.getFile());
    return file == null ? null : file.findElementAt(position.getOffset());
  }

  /** `Swift.Optional<T>` and `T?` give `T`; other names stay. */
  public static String unwrapSwiftOptionalTypeIfNecessary(String type) {
    if (type == null) return "";
    if (type.startsWith("Swift.Optional<") && type.endsWith(">")) return type.substring("Swift.Optional<".length(), type.length() - 1);
    if (type.endsWith("?")) return type.substring(0, type.length() - 1);
    return type;
  }
}
