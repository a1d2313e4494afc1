// Stand-in for the C-family engine: one part of an Objective-C method declaration's selector (`name:(Type)param`).
package com.jetbrains.cidr.lang.psi;

public interface OCMethodSelectorPart extends OCElement {
  /** The name of the part's parameter (`param` in `name:(Type)param`), or null for a part without one. */
  String getParameterName();

  /** The part's keyword as the selector has it: `name:` (or `name` for a method without parameters). */
  default String getSelectorPart() {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\w*\\s*:?)").matcher(getText());
    return m.find() ? m.group(1).replaceAll("\\s", "") : "";
  }

  /** The parameter's written type `(Type)`, or null. */
  default OCTypeElement getTypeElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCTypeElement.class);
  }
}
