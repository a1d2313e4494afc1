// Stand-in for the C-family engine: what the Change Signature of a C function or Objective-C method changes (made by
// the engine's Change Signature dialog, which is not here).
package com.jetbrains.cidr.lang.refactoring.changeSignature;

import com.intellij.lang.Language;
import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.jetbrains.cidr.lang.OCLanguage;
import com.jetbrains.cidr.lang.psi.OCCallable;
import com.jetbrains.cidr.lang.types.OCType;

public class OCChangeInfo implements ChangeInfo {
  private final OCCallable<?> myMethod;
  private final String myNewName;
  private final OCParameterInfo[] myNewParameters;
  private final OCType myNewReturnType;
  private final boolean myParameterTypesChanged;
  private final boolean myReturnTypeChanged;
  private final boolean myWillBeBlock;
  private final boolean myChangeUsages;
  private final boolean myChangeAncestors;

  public OCChangeInfo(OCCallable<?> method, String newName, OCParameterInfo[] newParameters, OCType newReturnType,
                      boolean parameterTypesChanged, boolean returnTypeChanged, boolean willBeBlock, boolean changeUsages,
                      boolean changeAncestors) {
    myMethod = method;
    myNewName = newName;
    myNewParameters = newParameters;
    myNewReturnType = newReturnType;
    myParameterTypesChanged = parameterTypesChanged;
    myReturnTypeChanged = returnTypeChanged;
    myWillBeBlock = willBeBlock;
    myChangeUsages = changeUsages;
    myChangeAncestors = changeAncestors;
  }

  @Override
  public OCCallable<?> getMethod() {
    return myMethod;
  }

  @Override
  public String getNewName() {
    return myNewName;
  }

  @Override
  public OCParameterInfo[] getNewParameters() {
    return myNewParameters;
  }

  public OCType getNewReturnType() {
    return myNewReturnType;
  }

  @Override
  public boolean isParameterTypesChanged() {
    return myParameterTypesChanged;
  }

  @Override
  public boolean isReturnTypeChanged() {
    return myReturnTypeChanged;
  }

  /** Whether the callable becomes a block (Convert to Block). */
  public boolean willBeBlock() {
    return myWillBeBlock;
  }

  /** Whether the callable becomes a method (Convert to Method is not offered here). */
  public boolean willBeMethod() {
    return false;
  }

  /** Whether the usages are changed along (not only the declaration). */
  public boolean isChangeUsages() {
    return myChangeUsages;
  }

  /** Whether the overridden declarations are changed along. */
  public boolean isChangeAncestors() {
    return myChangeAncestors;
  }

  @Override
  public boolean isParameterSetOrOrderChanged() {
    for (int i = 0; i < myNewParameters.length; i++) if (myNewParameters[i].getOldIndex() != i) return true;
    return false;
  }

  @Override
  public boolean isParameterNamesChanged() {
    return isParameterSetOrOrderChanged();
  }

  @Override
  public boolean isGenerateDelegate() {
    return false;
  }

  @Override
  public boolean isNameChanged() {
    return myMethod.getName() == null || !myMethod.getName().equals(myNewName);
  }

  @Override
  public Language getLanguage() {
    return OCLanguage.getInstance();
  }
}
