/*
 * Resolves an implicitly qualified member reference as one equation in the recursive resolver,
 * once the type it is expected to have is known. resolveMember searches for the name on that type
 * through doProcess. doProcess throws IncompleteResolveException while the type has no valid
 * symbol or is still a generic variable, so resolving is deferred until that type is inferred.
 * Matching members win over initializers. inferReturnType then turns the chosen symbol's type into
 * the type of the surrounding expression, taking the function's result when the reference is
 * called.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftInitializerResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftMergingProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.IncompleteResolveException;
import com.jetbrains.swift.codeinsight.resolve.recursive.InferenceFail;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveLogger;
import com.jetbrains.swift.codeinsight.resolve.recursive.TypeMemberEquation;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class SwiftImplicitlyQualifiedReferenceResolvingEquation extends TypeMemberEquation<SwiftMemberSymbol> {
  @NotNull
  private final SwiftImplicitlyQualifiedReference myRef;

  SwiftImplicitlyQualifiedReferenceResolvingEquation(@NotNull GenericVariable expectedTypeVariable,
                                                     @NotNull SwiftImplicitlyQualifiedReference ref) {
    super(ref.getContext(), expectedTypeVariable);
    myRef = ref;
  }

  @NotNull
  @Override
  public SwiftType inferReturnType(@NotNull SwiftSymbolResult<? extends SwiftMemberSymbol> symbolResult) {
    // The base type is the member's own type; when the reference is the callee of a call, the
    // call's value is that function's result, so the image is returned instead.
    SwiftType type = super.inferReturnType(symbolResult);
    final PsiElement parent = myRef.getContext().getParent();
    if (parent instanceof SwiftCallExpression) {
      if (!(type instanceof SwiftFunctionType)) {
        // A called member whose type is not a function cannot give the call a type, so inference
        // fails rather than passing on the member type.
        throw new InferenceFail("non-functional type: " + type.getClass());
      }
      return ((SwiftFunctionType)type).getImage();
    }
    else if (parent instanceof SwiftEnumCasePattern &&
             symbolResult.getSymbol() instanceof SwiftEnumCaseSymbol &&
             type instanceof SwiftFunctionType) {
      // In an enum case pattern an enum case whose type is a function yields that function's image
      // as the pattern's type; a case whose type is not a function falls through and keeps its
      // type unchanged.
      return ((SwiftFunctionType)type).getImage();
    }

    return type;
  }

  @NotNull
  @Override
  protected List resolveMember(@NotNull SwiftType type) {
    String name = myRef.getText();
    SwiftPlace context = SwiftPlace.of(myRef.myRef);
    SwiftCallableReferenceInfo callInfo = myRef.myCallInfo;
    // Both processors are filled in one pass through the merging processor: the first collects
    // implicitly qualifiable callables by name, the second collects initializers, and both get the
    // same call info, -1 and true.
    SwiftCallableResolverProcessor<SwiftMemberSymbol> processor = new SwiftCallableResolverProcessor<>(name, context,
                                                                                                       SwiftDeclarationKind.IMPLICITLY_QUALIFIABLE,
                                                                                                       callInfo, -1, true);
    SwiftCallableResolverProcessor<SwiftInitializerSymbol> processor2 = new SwiftInitializerResolverProcessor(context, callInfo, -1, true);
    doProcess(new SwiftMergingProcessor<>(name, context, processor, processor2), type);
    // Member matches take precedence; initializers are used only when no member matched validly,
    // and an empty list comes back when neither did.
    if (processor.hasValidResults()) {
      return processor.getResults();
    }
    if (processor2.hasValidResults()) {
      return processor2.getResults();
    }
    return Collections.emptyList();
  }

  private void doProcess(@NotNull SwiftMergingProcessor<SwiftSymbol> processor, @NotNull SwiftType type) {
    SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = SwiftTypeUtil.resolveSymbolResult(type).asValidSymbolResult();
    if (symbolResult == null) {
      // We should postpone the implicitly-qualified reference resolving until the expected type is inferred
      throw new IncompleteResolveException();
    }
    // A generic variable here means the qualifier type is itself still unknown; the exception
    // carries that variable so it can be inferred first.
    if (symbolResult.getSymbol() instanceof GenericVariable) {
      RecursiveResolveLogger.print(() -> "cannot infer implicit qualifier: " + symbolResult.getSymbol().getName());
      throw new IncompleteResolveException((GenericVariable)symbolResult.getSymbol());
    }
    // Only a resolved, non-generic type symbol reaches the member search, which also receives the
    // reference's place.
    SwiftImplicitlyQualifiedResolveUtils.processImplicitlyQualifiableMembers(symbolResult, processor, myRef.getPlace());
  }

  @Override
  public boolean isOptionalUnwrappingAllowed() {
    return true;
  }

  @Override
  public String toString() {
    return "SwiftImplicitlyQualifiedReferenceResolvingEquation(" + getComment() + ")";
  }

  @NotNull
  @Override
  public String getComment() {
    return "IQR resolving equation";
  }
}
