// Stand-in for the C-family engine: resource-name completion for the argument of one Objective-C selector of one
// class; a subclass makes the reference of the argument. Nothing here parses Objective-C, so no message expression
// reaches it.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCExpression;

public abstract class OCResourceCompletionProvider {
  private final String myClassName;
  private final String mySelector;

  protected OCResourceCompletionProvider(String className, String argMethodSelector) {
    myClassName = className;
    mySelector = argMethodSelector;
  }

  public String getClassName() {
    return myClassName;
  }

  public String getSelector() {
    return mySelector;
  }

  protected abstract OCResourceReference createReference(OCExpression expression, PsiElement referenceElement);

  /**
   * The reference of an argument of a message to this provider's class (the receiver's object type, or the class named as
   * the receiver) whose selector keyword is this provider's selector; none for another element.
   */
  public com.intellij.psi.PsiReference[] getReferencesByElement(PsiElement element, com.intellij.util.ProcessingContext context) {
    com.jetbrains.cidr.lang.psi.OCMessageArgument argument = element instanceof OCExpression ?
      com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, com.jetbrains.cidr.lang.psi.OCMessageArgument.class) : null;
    com.jetbrains.cidr.lang.psi.OCSendMessageExpression message = argument == null ? null :
      com.intellij.psi.util.PsiTreeUtil.getParentOfType(argument, com.jetbrains.cidr.lang.psi.OCSendMessageExpression.class);
    if (message == null || element.getParent() != argument || argument.getArgumentSelector() == null ||
        !mySelector.equals(argument.getArgumentSelector().getSelectorName())) {
      return com.intellij.psi.PsiReference.EMPTY_ARRAY;
    }
    OCExpression receiver = message.getReceiverExpression();
    com.jetbrains.cidr.lang.types.OCType type = receiver == null ? null : receiver.getResolvedType();
    String receiverClass = type instanceof com.jetbrains.cidr.lang.types.OCObjectType ? ((com.jetbrains.cidr.lang.types.OCObjectType)type).getClassName()
                           : receiver == null ? null : receiver.getText().trim();
    OCResourceReference reference = myClassName.equals(receiverClass) ? createReference((OCExpression)element, null) : null;
    return reference == null ? com.intellij.psi.PsiReference.EMPTY_ARRAY : new com.intellij.psi.PsiReference[]{reference};
  }

  /** The reference of an argument of a macro call; none here (the engine's macro providers are not stood in). */
  public OCResourceReference getReferenceByCall(PsiElement macroCall, PsiElement element) {
    return null;
  }
}
