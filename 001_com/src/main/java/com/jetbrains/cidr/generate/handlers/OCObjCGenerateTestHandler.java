/*
 * Base for generating Objective-C test methods: subclasses decide what counts as a test class, and
 * this class supplies the action context and the insert offset. The context targets the
 * implementation symbol and is valid only when the class symbol is an implementation and
 * isTestClass accepts it. Insertion follows the cursor when it lies in the method area; otherwise
 * the code goes after the instance methods.
 */
package com.jetbrains.cidr.generate.handlers;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.generate.handlers.OCAbstractGenerateTestHandler;
import com.jetbrains.cidr.lang.generate.actions.OCObjCActionContext;
import com.jetbrains.cidr.lang.psi.OCClassDeclaration;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.util.OCDeclarationKind;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class OCObjCGenerateTestHandler extends OCAbstractGenerateTestHandler<OCClassSymbol, OCMethodSymbol, OCObjCActionContext<OCMethodSymbol>> {
  public OCObjCGenerateTestHandler(final String name, final String description) {
    super(name, description);
  }

  @Override
  protected Class<? extends OCSymbolDeclarator> getParentClass() {
    return OCClassDeclaration.class;
  }

  @Override
  @NotNull
  protected OCObjCActionContext<OCMethodSymbol> evaluateActionContext(final OCClassSymbol classSymbol, final PsiElement element) {
    final OCObjCTestActionContext context = new OCObjCTestActionContext(classSymbol, element);
    return context;
  }

  /**
   * Framework check used by the context's isValid; each subclass states which framework's classes
   * qualify.
   */
  protected abstract boolean isTestClass(final OCClassSymbol cls);

  protected class OCObjCTestActionContext extends OCObjCActionContext<OCMethodSymbol> {
    private final OCClassSymbol classSymbol;

    public OCObjCTestActionContext(final OCClassSymbol classSymbol, final PsiElement element) {
      // The class's resolved type is handed to the base context together with the symbol and
      // element.
      super(classSymbol, element, classSymbol.getResolvedType(true));
      this.classSymbol = classSymbol;
    }

    @Override
    protected Class<OCMethodSymbol> getMemberSymbolClass() {
      return OCMethodSymbol.class;
    }

    @Override
    public List<? extends OCSymbol> getSymbolsToModify() {
      // Only the implementation symbol held by the base context is changed by the generated code.
      return Arrays.asList(myImplementationSymbol);
    }

    @Override
    public boolean isValid() {
      // The implementation check runs before the subclass framework check, which is then given the
      // inherited implementation symbol.
      return super.isValid() && classSymbol instanceof OCImplementationSymbol && isTestClass(myImplementationSymbol);
    }
  }

  @Override
  protected int getInsertPosition(final PsiElement decl,
                                  final int cursorOffset,
                                  final PsiElement at,
                                  final List<OCMethodSymbol> existingMethodSymbols,
                                  final OCObjCActionContext<OCMethodSymbol> context) {
    // Cursor at or past the start of the method area: the declaration picks a spot near the
    // cursor. Before that point, or with no element at the cursor, the code goes at the end of the
    // instance-method children.
    if (at != null && cursorOffset >= ((OCClassDeclaration)decl).getMethodsStartOffset(true)) {
      return ((OCClassDeclaration)decl).getMethodsInsertPosition(true, at, cursorOffset);
    }

    return OCDeclarationKind.InstanceMethod.getChildrenEndOffset(decl);
  }

}
