/*
 * Resolves a Swift implicit member expression by finding the types its context expects and
 * searching those types' static members and initializers for matches. doMultiResolve feeds a
 * name-matching function/property/enum-case processor and an initializer processor through one
 * merging processor. process walks each inferred expected type. processExpectedType searches that
 * type and, for an optional, its wrapped type. processClassMembers keeps only members whose type,
 * or whose function type's image, is the target type or an inheritor of it. On incomplete code the
 * expected types come straight from the expected-type provider; otherwise they come from recursive
 * generic inference in the symbols manager's resolve context.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers;
import com.jetbrains.swift.codeinsight.resolve.SwiftProcessSymbols;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveStateUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftInitializerResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftMergingProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftImplicitlyQualifiedReference extends SwiftCallableReferenceBase<SwiftImplicitMemberExpression> {

  public SwiftImplicitlyQualifiedReference(@NotNull SwiftImplicitMemberExpression place) {
    super(place);
  }

  @Override
  public boolean doMultiResolve(@NotNull SwiftResultProcessor<? super SwiftSymbol> resultProcessor) {
    boolean incompleteName = resultProcessor.getIncompleteName();
    int checkUpToArgument = resultProcessor.getCheckUpToArgument();
    boolean checkTypes = resultProcessor.getCheckTypes();
    // Returning true here reports nothing and does not stop the caller.
    if (isQualifierOfReferenceExpression()) {
      return true;
    }

    SwiftPlace context = SwiftPlace.of(myRef);
    // With an incomplete name the typed text is not used, and the processors receive null as the
    // name.
    String name = incompleteName ? null : getText();

    SwiftCallableResolverProcessor<SwiftMemberSymbol> callableProcessor =
      new SwiftCallableResolverProcessor<>(name, context, SwiftAbstractSymbolProcessor.FUNCTIONS_PROPERTY_AND_ENUM_CASE,
                                           myCallInfo, checkUpToArgument, checkTypes);
    SwiftCallableResolverProcessor<SwiftInitializerSymbol> initializerProcessor =
      new SwiftInitializerResolverProcessor(context, myCallInfo, checkUpToArgument, checkTypes);

    // Both processors sit behind one merging processor, so a single walk over the expected types
    // fills both result lists.
    SwiftMergingProcessor<SwiftSymbol> processor = new SwiftMergingProcessor<>(name, context, callableProcessor, initializerProcessor);

    // Any of these conditions skips recursive inference. For example, checkUpToArgument = 2 with
    // checkTypes = true still counts as incomplete code.
    process(processor, incompleteName || checkUpToArgument != -1 || !checkTypes);

    List<? extends SwiftSymbolResult<? extends SwiftMemberSymbol>> functionResults = callableProcessor.getResults();

    if (!resultProcessor.process(functionResults)) {
      return false;
    }

    // Initializers are reported whenever types are checked. Otherwise they are only a fallback
    // when no function, property or enum case matched, so with checkTypes false and one member
    // found, the initializers are dropped.
    if (checkTypes || functionResults.isEmpty()) {
      if (!resultProcessor.process(initializerProcessor.getResults())) {
        return false;
      }
    }

    return true;
  }

  private boolean isQualifierOfReferenceExpression() {
    // The check uses the expression returned by getParenthesizedParent rather than the bare
    // member, and compares by identity against the parent's qualifier.
    SwiftExpression expr = SwiftPsiUtil.getParenthesizedParent(myRef);
    PsiElement parent = expr.getParent();
    return parent instanceof SwiftReferenceExpression && ((SwiftReferenceExpression)parent).getQualifier() == expr;
  }

  private void process(@NotNull SwiftAbstractResolverProcessor<SwiftSymbol> processor, boolean incompleteCode) {
    // Stops at the first expected type whose processing returns false; later expected types are
    // then not searched.
    for (SwiftType type : inferExpectedTypes(incompleteCode)) {
      if (!processExpectedType(type, processor, incompleteCode)) return;
    }
  }

  @NotNull
  private List<SwiftType> inferExpectedTypes(boolean incompleteCode) {
    PsiElement typeOwner = getTypeOwner();

    if (incompleteCode) {
      // Incomplete code: use the expected types directly, without recursive inference
      return ContainerUtil.map(SwiftExpectedTypeProvider.getExpectedTypes(typeOwner, true), SwiftExpectedTypeInfo::getType);
    }

    RecursiveResolveContext context = myRef.getSymbolsManager().getResolveContext();
    SwiftImplicitlyQualifiedReferenceRecursiveValue value = new SwiftImplicitlyQualifiedReferenceRecursiveValue(this);

    // A null inference result becomes an empty list, so process searches no type at all.
    List<SwiftType> expectedTypes = context.tryRecursiveGenericInference(typeOwner, value, CacheKind.Type.INSTANCE, getProject());
    return expectedTypes != null ? expectedTypes : Collections.emptyList();
  }

  private boolean processExpectedType(@NotNull SwiftType type,
                                      @NotNull SwiftAbstractResolverProcessor<SwiftSymbol> processor,
                                      boolean incompleteCode) {
    // An expected type that does not resolve to a valid type symbol is skipped with true, so the
    // next expected type is still tried.
    SwiftSymbolResult<? extends SwiftTypeSymbol> result = SwiftTypeUtil.resolveSymbolResult(type).asValidSymbolResult();
    if (result == null) return true;
    SwiftContext context = getPlace();

    if (!processClassMembers(result, processor, context)) return false;

    // The wrapped type of an optional is also searched. On incomplete code this always happens;
    // otherwise only when nothing has matched yet. For example, with an expected `Color?` and no
    // match on the optional itself, Color's members are searched.
    if (type instanceof SwiftOptionalType && (incompleteCode || !processor.hasAnyResults())) {
      SwiftType unwrappedType = ((SwiftOptionalType)type).getComponent().resolveType();
      SwiftSymbolResult<? extends SwiftTypeSymbol> unwrapped = SwiftTypeUtil.resolveSymbolResult(unwrappedType).asValidSymbolResult();
      if (unwrapped != null && !processClassMembers(unwrapped, processor, context)) return false;
    }

    return true;
  }

  protected static boolean processClassMembers(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> classSymbolResult,
                                               @NotNull SwiftSymbolProcessor processor,
                                               @NotNull SwiftContext context) {
    SwiftTypeSymbol targetClass = classSymbolResult.getSymbol();
    // Binds Self to the target class and marks the state static, so members are looked up on the
    // type rather than on an instance.
    SwiftSubstitutor substitutor = classSymbolResult.getSubstitutor().withSelves(targetClass);
    ResolveState state = substitutor.asResolveState();
    state = SwiftResolveStateUtil.withStatic(state);

    SwiftDeclarationKind declarationKind = targetClass.getDeclarationKind();

    // Reads as "invalid result, or a kind that is neither an implementation type nor a generic".
    // Such candidates are still processed, but they carry the invalid mark.
    if (!classSymbolResult.isValidResult() || !declarationKind.isImplementationType() && !SwiftDeclarationKind.GENERICS.contains(declarationKind)) {
      state = SwiftResolveUtil.putInvalidMark(state);
    }

    // Filters member candidates before they reach the caller's processor. Initializers bypass this
    // filter and go through processTypeInitializers below.
    SwiftDelegatingProcessor<SwiftMemberSymbol> functionOrFieldProcessor = new SwiftDelegatingProcessor<SwiftMemberSymbol>(processor) {
      @Override
      protected boolean processImpl(@NotNull SwiftMemberSymbol symbol, @NotNull ResolveState state) {
        // Initializers are skipped here because the processTypeInitializers call after this
        // reports them, which would otherwise produce duplicates.
        if (symbol instanceof SwiftInitializerSymbol) {
          return true;
        }

        // Can never be null because symbols come from members of `targetClass`
        SwiftTypeSymbol containingClass = symbol.getContainingTypeSymbol();
        assert containingClass != null;

        SwiftType type = symbol.getSwiftType();

        // A member without a Swift type can never be checked against the target, so it is dropped.
        if (type == null) {
          return true;
        }

        // The substitutor comes from the state of the current candidate, so generic parameters of
        // the target class are replaced before the comparison.
        type = SwiftResolveStateUtil.getSubstitutor(state).substitute(type);

        if (type instanceof SwiftFunctionType) {
          // For a function, the function type's image is compared instead of the whole function
          // type.
          type = ((SwiftFunctionType)type).getImage();
        }

        SwiftSymbolResult<? extends SwiftTypeSymbol> memberType = SwiftTypeUtil.resolveSymbolResult(type).asSymbolResult();
        // A member is kept only when its type resolves to the target class or an inheritor of it.
        // For example, a static Int property on Color is dropped, while a static Color constant is
        // kept.
        if (memberType != null && SwiftTypeUtil.checkInheritorOrSelf(targetClass, memberType.getSymbol(), context)) {
          return super.processImpl(symbol, state);
        }

        return true;
      }
    };

    // Members are processed first. If that stops early, the && short-circuits and initializers are
    // never searched.
    return SwiftProcessSymbols.processClassSymbolMembers(targetClass, state, functionOrFieldProcessor) &&
           SwiftInitializers.getInstance(context.getProject()).processTypeInitializers(targetClass, state, processor, true);
  }

  @Override
  @NotNull
  public List<Pair<Object, CacheKind<?>>> getDependencies() {
    // Declares no cache dependencies for this reference.
    return Collections.emptyList();
  }

  /** The element whose expected type the member must produce (see getTypeOwner). */
  @NotNull
  PsiElement getExpectedTypeOwner() {
    return getTypeOwner();
  }

  /**
   * Whether the member heads a longer chain (`.foo.bar`): the expected type then belongs to the chain's end, and the
   * member itself is not resolved against it.
   */
  boolean isBaseOfNestedCall() {
    return isQualifierOfReferenceExpression();
  }

  protected PsiElement getTypeOwner() {
    PsiElement parent = myRef.getParent();
    // For a call or an enum case pattern, the parent owns the expected type, because the value
    // `.foo(x)` produces is the value of the whole call. Otherwise the member expression itself
    // owns it.
    return parent instanceof SwiftCallExpression || parent instanceof SwiftEnumCasePattern ? parent : myRef;
  }

  @Override
  @NotNull
  public String getText() {
    PsiElement nameElement = getContext().getNameElement();
    // A missing name element yields the empty string. Escaped names are unescaped so they compare
    // against declared names.
    String name = nameElement == null ? "" : SwiftNameUtil.unescapeName(nameElement.getText());
    return name;
  }
}
