// Stand-in for the C-family engine: writes types as C-family source text in a context (here: a function type's
// parameter list, each parameter's type by its best name and the parameter's name).
package com.jetbrains.cidr.lang.types.visitors;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.types.OCFunctionType;

import java.util.List;

public class OCTypeNameVisitor {
  private final PsiElement myContext;

  public OCTypeNameVisitor(PsiElement context) {
    myContext = context;
  }

  /** Appends `(Type name, ...) ` of the function type (with the parameter names when asked and known). */
  public void appendFunctionSignature(OCFunctionType type, StringBuilder result, boolean withNames, Object qualifier) {
    List<String> names = type.getParameterNames();
    result.append('(');
    for (int i = 0; i < type.getParameterTypes().size(); i++) {
      if (i > 0) result.append(", ");
      result.append(type.getParameterTypes().get(i).getBestNameInContext(myContext));
      if (withNames && names != null && i < names.size() && names.get(i) != null) result.append(' ').append(names.get(i));
    }
    result.append(") ");
  }
}
