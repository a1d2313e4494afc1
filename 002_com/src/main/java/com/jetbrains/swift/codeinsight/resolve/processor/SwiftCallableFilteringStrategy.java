package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.impl.types.SwiftLiteralTypeHelper;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftReferenceClassType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class which should be used for comparing of function and method references. The algorithm of comparing two function references is implemented in the compare() method
 * (tries to compare functions by their names, containing types, inheritance and parameter types and decide which declaration to prefer).
 *
 * @param <T> the {@link SwiftCallableSymbol} which should be compared with another one.
 */
class SwiftCallableFilteringStrategy<T extends SwiftCallableSymbol> extends SwiftComparingFilteringStrategy<T> {
  private final PsiElement   myContext;

  public SwiftCallableFilteringStrategy(final PsiElement context) {
    myContext = context;
  }

  @NotNull
  @Override
  protected Dominance compare(@NotNull final SwiftSymbolResult<? extends T> symbolResult1, @NotNull final SwiftSymbolResult<? extends T> symbolResult2, final boolean validResults) {
    final Dominance dominance = compareMethods(symbolResult1.getSymbol(), symbolResult1.getSubstitutor(), symbolResult2.getSymbol(), symbolResult2.getSubstitutor(), validResults);
    // Shadowing is applied to the dominance from compareMethods, so protocol-extension and
    // Objective-C versus Swift rules override the signature result.
    return checkShadowing(symbolResult1.getSymbol(), symbolResult2.getSymbol(), dominance);
  }

  /**
   * Compares two method references.
   *
   * @param method1 the first {@link SwiftCallableSymbol}.
   * @param substitutor1 the first {@link SwiftSubstitutor}
   * @param method2 the second {@link SwiftCallableSymbol}
   * @param substitutor2 the second {@link SwiftSubstitutor}.
   * @param validResults whether the results are valid; if not, local and global functions and methods not told apart by their
   *                     containing types are reported as incompatible.
   * @return {@link Dominance#more} if the first method should be preferred, {@link Dominance#less} if the second should be preferred,
   * the result of the inheritance check if it decides, or {@link Dominance#incompatible} if they are incompatible.
   */
  @NotNull
  private Dominance compareMethods(final T method1, final SwiftSubstitutor substitutor1, final T method2, final SwiftSubstitutor substitutor2, final boolean validResults) {
    // A symbol compared with itself yields less rather than equal, so it never reaches the equal
    // handling in checkShadowing.
    if (method1 == method2) return Dominance.less;

    // For invalid results, a local or global function on either side makes the pair incompatible
    // before names are even compared.
    if (!validResults) {
      final SwiftDeclarationKind index1 = method1.getDeclarationKind();
      if (index1 == SwiftDeclarationKind.localFunction || index1 == SwiftDeclarationKind.globalFunction) {
        return Dominance.incompatible;
      }
      final SwiftDeclarationKind index2 = method2.getDeclarationKind();
      if (index2 == SwiftDeclarationKind.localFunction || index2 == SwiftDeclarationKind.globalFunction) {
        return Dominance.incompatible;
      }
    }

    if (!method1.getName().equals(method2.getName())) return Dominance.incompatible;

    final SwiftFunctionType type1 = method1.getSwiftDeclaredType();
    final SwiftFunctionType type2 = method2.getSwiftDeclaredType();

    // Inheritance is only checked for equal parameter counts. A null result means undecided and
    // falls through to the checks below.
    if (type1.getDomain().itemCount() == type2.getDomain().itemCount()) {
      @Nullable final Dominance dominance = checkInheritance(method1, method2, type1, type2, substitutor1, substitutor2);
      if (dominance != null) return dominance;
    }

    final SwiftTypeSymbol containingType1 = method1.getContainingTypeSymbol();
    final SwiftTypeSymbol containingType2 = method2.getContainingTypeSymbol();
    if (containingType1 != null && containingType2 != null) {
      // A protocol requirement loses to a declaration in a non-protocol type, whichever side it is
      // on.
      if (containingType1.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration && containingType2.getDeclarationKind() != SwiftDeclarationKind.protocolDeclaration) {
        return Dominance.less;
      }

      if (containingType1.getDeclarationKind() != SwiftDeclarationKind.protocolDeclaration && containingType2.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration) {
        return Dominance.more;
      }
    }

    // For invalid results, signature comparison is never reached.
    if (!validResults) {
      return Dominance.incompatible;
    }

    // The casts rely on substitution of a function type yielding a function type.
    final SwiftFunctionType signature1 = (SwiftFunctionType)substitutor1.substitute(type1);
    final SwiftFunctionType signature2 = (SwiftFunctionType)substitutor2.substitute(type2);

    // check() is not symmetric, so both directions are needed. check(a, b) is more when every
    // parameter of a is assignable or literal-convertible to the matching parameter of b. Both
    // results are combined below.
    final Dominance first_compare_to_second = check(signature1, signature2);
    final Dominance second_compare_to_first = check(signature2, signature1);

    if (first_compare_to_second == Dominance.incompatible || second_compare_to_first == Dominance.incompatible) return Dominance.incompatible;
    // Neither signature accepts the other's parameters. The non-generic method wins, and if both
    // or neither are generic the pair stays incompatible.
    if (first_compare_to_second == Dominance.less && second_compare_to_first == Dominance.less) {
      final boolean isGeneric1 = hasGenericParameters(method1);
      final boolean isGeneric2 = hasGenericParameters(method2);
      if (isGeneric1 && !isGeneric2) return Dominance.less;
      else if (isGeneric2 && !isGeneric1) return Dominance.more;
      else {
        return Dominance.incompatible;
      }
    }
    else if (first_compare_to_second == Dominance.less && second_compare_to_first == Dominance.more) {
      return Dominance.less;
    }
    else if (first_compare_to_second == Dominance.more && second_compare_to_first == Dominance.less) return Dominance.more;
    else {
      // check() returns only more, less or incompatible, and incompatible was handled above, so
      // mutual more is the only case left. This includes two empty parameter lists. Here the
      // method with generic constraints wins.
      assert first_compare_to_second == Dominance.more && second_compare_to_first == Dominance.more;
      final boolean isGeneric1 = hasGenericConstraints(method1);
      final boolean isGeneric2 = hasGenericConstraints(method2);
      if (isGeneric1 && !isGeneric2) return Dominance.more;
      else if (isGeneric2 && !isGeneric1) return Dominance.less;
      else {
        return Dominance.incompatible;
      }
    }
  }

  private static boolean hasGenericParameters(@NotNull final SwiftCallableSymbol method) {
    return getParametersWithOwnGenericType(method).findAny().isPresent();
  }

  private static boolean hasGenericConstraints(@NotNull final SwiftCallableSymbol method) {
    if (!method.getGenericParametersInfo().getRequirements().isEmpty()) {
      return true;
    }

    // A where-clause requirement counts even if the constrained generic parameter is never a
    // parameter type. A superclass or protocol bound counts only for parameters found by
    // getParametersWithOwnGenericType.
    return getParametersWithOwnGenericType(method).anyMatch(s -> !s.getSuperTypes().isEmpty());
  }

  private static Stream<SwiftGenericParameterSymbol> getParametersWithOwnGenericType(@NotNull final SwiftCallableSymbol method) {
    final List<SwiftGenericParameterSymbol> genericParameters = method.getGenericParameters();
    if (genericParameters.isEmpty()) {
      return Stream.empty();
    }

    // Only parameters whose type resolves directly to one of this method's own
    // getGenericParameters() count. A reference resolving to any other generic parameter symbol is
    // skipped by the contains check.
    return method.getSwiftDeclaredType().getDomain().getItems().stream()
                 .map(SwiftSequencedType.Item::getSwiftType)
                 .flatMap(type -> {
                   if (type instanceof SwiftReferenceClassType) {
                     final SwiftTypeSymbol swiftTypeSymbol = ((SwiftReferenceClassType)type).resolveToSymbol();
                     if (swiftTypeSymbol instanceof SwiftGenericParameterSymbol && genericParameters.contains(swiftTypeSymbol)) {
                       return Stream.of((SwiftGenericParameterSymbol)swiftTypeSymbol);
                     }
                   }
                   return Stream.empty();
                 });
  }

  /**
   * Checks if <i>method1</i> shadows <i>method2</i> when one of them is declared in a protocol extension, and for equal methods
   * checks protocol methods and Objective-C methods shadowed by Swift ones.
   *
   * @param method1 the first {@link SwiftCallableSymbol}.
   * @param method2 the second {@link SwiftCallableSymbol}.
   * @param dominance the current {@link Dominance} of comparing.
   * @return new {@link Dominance} depending on the method elements comparison.
   */
  @NotNull
  private Dominance checkShadowing(@NotNull final T method1, @NotNull final T method2, @NotNull final Dominance dominance) {
    final SwiftTypeSymbol containingType1 = method1.getContainingTypeSymbol();
    final SwiftTypeSymbol containingType2 = method2.getContainingTypeSymbol();
    final boolean isProtocolExtension1 = SwiftTypeUtil.isProtocolExtension(containingType1);
    final boolean isProtocolExtension2 = SwiftTypeUtil.isProtocolExtension(containingType2);

    // A member of a protocol extension loses to a member outside one. This happens only when the
    // comparison favoured the non-extension side or tied. Otherwise the earlier dominance is kept.
    if (!isProtocolExtension1 && isProtocolExtension2) {
      if (dominance == Dominance.more || dominance == Dominance.equal) {
        return Dominance.shadows;
      }
    }
    else if (isProtocolExtension1 && !isProtocolExtension2) {
      if (dominance == Dominance.less || dominance == Dominance.equal) {
        return Dominance.isShadowed;
      }
    }

    // Ties are kept only between two protocol members. An Objective-C declaration is shadowed by a
    // Swift one, and any other tie becomes incompatible.
    if (dominance == Dominance.equal) {
      if (checkProtocolMethods(method1, method2)) {
        return Dominance.equal;
      }
      else if (firstIsObjcAndSecondIsSwift(method1, method2)) {
        return Dominance.isShadowed;
      }
      else if (firstIsObjcAndSecondIsSwift(method2, method1)){
        return Dominance.shadows;
      }
      else {
        return Dominance.incompatible;
      }
    }
    else {
      return dominance;
    }
  }

  private boolean firstIsObjcAndSecondIsSwift(@NotNull final T method1, @NotNull final T method2) {
    // Only the kinds of the containing files are compared, not the declarations themselves.
    return method1.getContainingPsiFile() instanceof OCFile && method2.getContainingPsiFile() instanceof SwiftFile;
  }

  /**
   * Checks on the inheritance importance of two {@link SwiftCallableSymbol}s.
   *
   * @param method1 the first {@link SwiftCallableSymbol}.
   * @param method2 the second {@link SwiftCallableSymbol}.
   * @param type1 the type of the first {@link SwiftCallableSymbol}.
   * @param type2 the type of the second {@link SwiftCallableSymbol}.
   * @param substitutor1 the first {@link SwiftSubstitutor}
   * @param substitutor2 the second {@link SwiftSubstitutor}.
   * @return {@link Dominance#more} or {@link Dominance#less} for subscripts of Array against Indexable ones,
   * {@link Dominance#isOverridden} or {@link Dominance#overrides} if one method inherits from or implicitly implements the other,
   * the comparison without substitutors or {@link Dominance#equal} for equal signatures, or {@code null} if it cannot be evaluated yet.
   */
  @Nullable
  private Dominance checkInheritance(@NotNull T method1,
                                     @NotNull T method2,
                                     @NotNull SwiftFunctionType type1,
                                     @NotNull SwiftFunctionType type2,
                                     @NotNull SwiftSubstitutor substitutor1,
                                     @NotNull SwiftSubstitutor substitutor2) {
    final SwiftTypeSymbol containingType1 = method1.getContainingTypeSymbol();
    final SwiftTypeSymbol containingType2 = method2.getContainingTypeSymbol();
    if (containingType1 != null && containingType2 != null) {
      if (method1 instanceof SwiftSubscriptSymbol && method2 instanceof SwiftSubscriptSymbol) {
        // Array subscripts beat Indexable and MutableIndexable subscripts. The types are matched
        // by simple name only.
        if (isArrayAndIndexable(containingType1, containingType2)) return Dominance.more;
        if (isArrayAndIndexable(containingType2, containingType1)) return Dominance.less;
      }
      if (SwiftSearchUtil.checkInheriting(method1, method2)) return Dominance.isOverridden;
      if (SwiftSearchUtil.checkInheriting(method2, method1)) return Dominance.overrides;

      final SwiftFunctionType signature1 = (SwiftFunctionType)substitutor1.substitute(type1);
      final SwiftFunctionType signature2 = (SwiftFunctionType)substitutor2.substitute(type2);

      // Equal signatures with one method in a non-protocol type and the other in a protocol count
      // as an implicit implementation, reported as an override.
      if (checkSignaturesAreEqual(signature1, signature2)) {
        if (checkImplicitImplementationOfProtocolMethod(method1, method2)) return Dominance.overrides;
        if (checkImplicitImplementationOfProtocolMethod(method2, method1)) return Dominance.isOverridden;
        // Signatures that are equal after substitution in the same type are compared again on
        // their declared types. The recursive call passes EMPTY for both substitutors, so this
        // condition is false on re-entry and the recursion stops after one level.
        if (Comparing.equal(containingType1, containingType2)
            && (substitutor1 != SwiftSubstitutor.EMPTY || substitutor2 != SwiftSubstitutor.EMPTY)) {
          return compareMethods(method1, SwiftSubstitutor.EMPTY, method2, SwiftSubstitutor.EMPTY, true);
        }
        return Dominance.equal;
      }
    }
    return null;
  }

  private static boolean checkSignaturesAreEqual(final SwiftFunctionType signature1, final SwiftFunctionType signature2) {
    // Type equality is checked first, and then argument labels pairwise. Two signatures that
    // differ only in labels are therefore not equal. The size assert relies on equal types having
    // the same item count.
    if (!signature1.equals(signature2)) return false;

    final List<SwiftFunctionDomainType.ParameterItem> items1 = signature1.getDomain().getItems();
    final List<SwiftFunctionDomainType.ParameterItem> items2 = signature2.getDomain().getItems();
    assert items1.size() == items2.size();
    for (Pair<SwiftFunctionDomainType.ParameterItem, SwiftFunctionDomainType.ParameterItem> pair : ContainerUtil.zip(items1, items2)) {
      if (!Comparing.equal(pair.getFirst().getExternalName(), pair.getSecond().getExternalName())) return false;
    }
    return true;
  }

  private static boolean isArrayAndIndexable(@NotNull final SwiftTypeSymbol containingType1, @NotNull final SwiftTypeSymbol containingType2) {
    return "Array".equals(containingType1.getName()) && ("Indexable".equals(containingType2.getName())
    || "MutableIndexable".equals(containingType2.getName()));
  }

  private boolean checkProtocolMethods(final T method1, final T method2) {
    final SwiftTypeSymbol containingType1 = method1.getContainingTypeSymbol();
    final SwiftTypeSymbol containingType2 = method2.getContainingTypeSymbol();
    return containingType1 != null && containingType1.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration &&
           containingType2 != null && containingType2.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
  }

  private boolean checkImplicitImplementationOfProtocolMethod(@NotNull T method1, @NotNull T method2) {
    final SwiftTypeSymbol containingType1 = method1.getContainingTypeSymbol();
    final SwiftTypeSymbol containingType2 = method2.getContainingTypeSymbol();
    return containingType1 != null && containingType1.getDeclarationKind() != SwiftDeclarationKind.protocolDeclaration &&
           containingType2 != null && containingType2.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
  }

  /**
   * Compares two {@link SwiftFunctionType}.
   *
   * @param signature1 the first signature.
   * @param signature2 the second signature.
   * @return {@link Dominance#more} if the first signature is more preferred than the second one,
   *         {@link Dominance#less} if the second signature is more preferred than the first one,
   *         {@link Dominance#incompatible} if they can't be compared.
   */
  @NotNull
  private Dominance check(@NotNull SwiftFunctionType signature1, @NotNull SwiftFunctionType signature2) {
    final SwiftFunctionDomainType domain1 = signature1.getDomain();
    final SwiftFunctionDomainType domain2 = signature2.getDomain();

    final List<? extends SwiftSequencedType.Item> params1 = domain1.getItems();
    final List<? extends SwiftSequencedType.Item> params2 = domain2.getItems();

    // With different parameter counts, the variadic side loses. For example, f(_ xs: Int...) has
    // one item against two in f(_ a: Int, _ b: Int), so check() on the variadic one returns less.
    // Two non-variadic or two variadic signatures of different length are incompatible.
    if (params1.size() != params2.size()) {
      if (domain1.isVariadic() && !domain2.isVariadic()) return Dominance.less;
      if (!domain1.isVariadic() && domain2.isVariadic()) return Dominance.more;
      return Dominance.incompatible;
    }

    // All external labels must match position by position before any type is looked at. A single
    // mismatch makes the pair incompatible in both directions.
    for (int i = 0; i < params2.size(); i++) {
      SwiftSequencedType.Item item1 = params1.get(i);
      SwiftSequencedType.Item item2 = params2.get(i);
      if (!StringUtil.equals(item1.getExternalName(), item2.getExternalName()))
        return Dominance.incompatible;
    }

    for (int i = 0; i < params2.size(); i++) {
      SwiftSequencedType.Item item1 = params1.get(i);
      SwiftSequencedType.Item item2 = params2.get(i);
      SwiftType type1 = item1.getSwiftType();
      SwiftType type2 = item2.getSwiftType();
      // When both parameters are variadic, their element types are compared. Literal
      // convertibility is not considered in this branch.
      if (type1 instanceof SwiftEllipsisType && type2 instanceof SwiftEllipsisType) {
        type1 = ((SwiftEllipsisType)type1).getComponentType();
        type2 = ((SwiftEllipsisType)type2).getComponentType();
        if (!type2.isAssignableFrom(type1, myContext)) return Dominance.less;
      }
      else if (!type2.isAssignableFrom(type1, myContext) && !new SwiftLiteralTypeHelper(type1, myContext).isLiteralConvertibleType(type2, false)) {
        return Dominance.less;
      }
    }

    // Reached only when every parameter fits, so two empty parameter lists give more in both
    // directions.
    return Dominance.more;
  }
}
