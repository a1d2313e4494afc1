/*
 * Picks one symbol for a call from a set of overloaded candidates, given the argument types and,
 * optionally, the argument expressions. The struct-aware entry point unpacks brace initializers
 * and tries constructors via findMatchingConstructor before delegating to the general resolver.
 * The general resolver first substitutes template parameters (resolveTemplateSpecializations). It
 * then sorts error-free candidates into tiers: exact, converted, varargs, and any. Ties are broken
 * by preferring non-const overloads and definitions over predeclarations. Candidates that are
 * equally good but differ in return type are wrapped in an OCFunctionGroupSymbol. A SFINAE flag on
 * the memoization forces strict signature checking throughout.
 */
package com.jetbrains.objc.resolve;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.hash.HashMap;
import com.jetbrains.cidr.lang.inspections.OCInspections;
import com.jetbrains.cidr.lang.psi.OCCompoundInitializer;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.resolve.references.OCOperatorReference;
import com.jetbrains.cidr.lang.symbols.DeepEqual;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.OCMemorization;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;
import com.jetbrains.cidr.lang.types.OCCppReferenceType;
import com.jetbrains.cidr.lang.types.OCEllipsisType;
import com.jetbrains.cidr.lang.types.OCFunctionType;
import com.jetbrains.cidr.lang.types.OCIntType;
import com.jetbrains.cidr.lang.types.OCMagicType;
import com.jetbrains.cidr.lang.types.OCPointerType;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCTypeArgument;
import com.jetbrains.cidr.lang.types.visitors.OCSimpleTypeSubstitution;
import com.jetbrains.cidr.lang.types.visitors.OCTypeUnificationVisitor;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;
import com.jetbrains.objc.util.OCExpressionEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCResolveOverloadsUtil {
  /**
   * Resolves overloading for a set of function symbols taking argument types into account.
   */
  @Nullable
  public static OCSymbol resolveOverloads(Collection<OCSymbol> symbols, List<OCType> argTypes, OCMemorization memoization,
                                          PsiReference ref) {
    // Without expressions, literal-zero-to-pointer matching and expression-based compatibility
    // checks are unavailable, and no signature check is forced.
    return resolveOverloads(symbols, argTypes, null, false, memoization, ref, false, false);
  }

  /**
   * Finds constructors in this class or tries to cast expressions to e.g. result = A(expr) if first argument's type is compatible with this class
   * (A is not a parameter type).
   */
  public static OCSymbol resolveOverloads(@Nullable OCStructType structType, Collection<OCSymbol> overloadedFunctions,
                                          List<OCType> argumentTypes, @Nullable List<OCExpression> argumentExpressions,
                                          boolean memberCall, PsiReference reference, boolean staticAccess,
                                          @NotNull OCMemorization memoization) {
    if (structType == null) {
      // Without a struct there are no constructors to consider, so this is plain resolution
      // without a forced signature check.
      return resolveOverloads(overloadedFunctions, argumentTypes, argumentExpressions, memberCall, memoization, reference, false, false);
    }
    OCSymbol symbol = structType.getSymbol();
    // The copy keeps candidate order and lets constructors be removed without touching the
    // caller's collection.
    Collection<OCSymbol> allSymbols = new LinkedHashSet<OCSymbol>(overloadedFunctions);

    // if an initializer list { } is given, try initializer-list constructors first
    OCSymbol initializerListCtor = null;
    OCCompoundInitializer compoundInitializer = null;
    if (argumentExpressions != null && argumentExpressions.size() == 1 &&
        (argumentExpressions.get(0) instanceof OCCompoundInitializer)) {
      // When the target is itself the initializer-list type, the brace argument initialises it
      // directly and the struct symbol is the answer.
      if (OCCodeInsightUtil.isInitializerListType(structType, memoization.getFile())) {
        return structType.getSymbol();
      }
      compoundInitializer = (OCCompoundInitializer)argumentExpressions.get(0);
      // The braces are unpacked, so S{1, 2.0} is resolved as if called with two arguments of types
      // int and double.
      argumentExpressions = new ArrayList<OCExpression>();
      argumentTypes = new ArrayList<OCType>();
      for (OCExpression arg : compoundInitializer.getInitializerExpressions()) {
        argumentExpressions.add(arg);
        argumentTypes.add(arg.getResolvedType());
      }

      List<OCSymbol> found = new ArrayList<OCSymbol>();
      // staticAccess doubles as the implicit-constructor switch here. Every initializer-list
      // constructor seen, matching or not, is collected into found.
      initializerListCtor = findMatchingConstructor(structType, argumentTypes, argumentExpressions, found, memoization.getFile(), staticAccess);
      // The initializer-list constructors are removed so the ordinary resolution below does not
      // reconsider them.
      allSymbols.removeAll(found);
      if (initializerListCtor != null) {
        return initializerListCtor;
      }
      // A single initializer-list constructor that did not fit becomes the fallback answer in
      // place of the struct.
      if (found.size() == 1) {
        initializerListCtor = found.get(0);
        symbol = initializerListCtor;
      }
      if (!staticAccess) {
        // Outside static access the brace case ends here, returning either the struct or that
        // single constructor.
        return symbol;
      }
    }

    // a single argument compatible with the struct type requires a signature match
    boolean hasExactConstructor =
      argumentTypes.size() == 1 && structType.isCompatible(argumentTypes.get(0), memoization.getElement());

    // Signature checking is forced when a constructor already stands as fallback or the single
    // argument fits the struct. This lets the call below return null and hand back the fallback.
    boolean checkSignature = symbol instanceof OCFunctionSymbol || hasExactConstructor;
    OCSymbol result =
      resolveOverloads(allSymbols, argumentTypes, argumentExpressions, memberCall, memoization, reference, checkSignature,
                       checkSignature);
    return result != null ? result : symbol;
  }

  public static OCSymbol resolveOverloads(Collection<OCSymbol> overloadedFunctions, List<OCType> argumentTypes,
                                          @Nullable List<OCExpression> argumentExpressions, boolean memberCall,
                                          @NotNull OCMemorization memoization,
                                          PsiReference reference, boolean checkSignature, boolean checkExactConstructor) {
    // Inside SFINAE a candidate that does not fit must be rejected rather than guessed, so both
    // checks are switched on.
    checkSignature = checkSignature | memoization.isInSFINAE();
    checkExactConstructor = checkExactConstructor | memoization.isInSFINAE();
    // resolve templates
    List<OCSymbol> t = resolveTemplateSpecializations(overloadedFunctions, argumentTypes, argumentExpressions, reference, checkSignature, memoization);
    // Without signature checking, a single surviving specialization is taken as is. When nothing
    // survives, the raw candidates are searched for a definition.
    if (!checkSignature) {
      if (t.size() == 1) {
        return ContainerUtil.getFirstItem(t);
      }
      if (t.size() == 0) {
        return pickFirstDefinition(overloadedFunctions);
      }
    }

    // Tiers, best first: exactSymbols need no conversion, convertibleSymbols need one, and
    // varargsSymbols reached an ellipsis. notError holds every candidate with no erroneous
    // argument, and exactTypes is the part of exactSymbols whose argument types equal the
    // parameter types.
    List<OCSymbol> exactSymbols = new ArrayList<OCSymbol>(2);
    List<OCSymbol> convertibleSymbols = new ArrayList<OCSymbol>(2);
    List<OCSymbol> varargsSymbols = new ArrayList<OCSymbol>(2);
    List<OCSymbol> notError = new ArrayList<OCSymbol>(2);
    List<OCSymbol> exactTypes = new ArrayList<OCSymbol>(2);
    List<? extends OCType> formalTypes = Collections.emptyList();
    PsiElement element = memoization.getElement();
    boolean hasUnresolvedTypes = false;
    for (int j = 0, tSize = t.size(); j < tSize; j++) {
      OCSymbol symbol = t.get(j);
      boolean exact = true;
      boolean converted = false;
      boolean identicalTypes = true;
      // Starts true and is cleared when any argument check reports an error, so true means the
      // candidate is error-free.
      boolean anyError = true;
      boolean lastArgument = false;
      boolean unresolvedTypes = false;
      if (symbol instanceof OCFunctionSymbol) {
        OCFunctionSymbol functionSymbol = (OCFunctionSymbol)symbol;
        formalTypes = getCallParameterTypes(functionSymbol, reference, memoization);
        if (memberCall && !functionSymbol.isConst() && !functionSymbol.isStatic() &&
            functionSymbol.getResolvedOwner() instanceof OCStructSymbol &&
            !functionSymbol.getKind().isConstructorOrDestructor()) {
          // A member call is never exact for a non-const, non-static member function of a struct,
          // other than a constructor or destructor.
          exact = false;
        }
      }
      else if (t.get(j) instanceof OCStructSymbol) {
        // A struct candidate is treated as a one-parameter callable taking its own type, matching
        // a conversion such as A(expr).
        formalTypes = Collections.singletonList(((OCStructSymbol)symbol).getType());
      }
      else {
        formalTypes = Collections.emptyList();
      }
      // Only the overlapping prefix is compared. Arity was already filtered in
      // resolveTemplateSpecializations, and defaulted parameters need no argument.
      int countToCheck = Math.min(argumentTypes.size(), formalTypes.size());
      for (int i = 0; i < countToCheck; i++) {
        OCType formalType = formalTypes.get(i).resolve(memoization);
        OCType actualType = argumentTypes.get(i);
        OCExpression actualExpression = argumentExpressions == null ? null : argumentExpressions.get(i);
        if (formalType instanceof OCEllipsisType) {
          lastArgument = true;
          // Arguments from the ellipsis on are not checked, and the candidate is ranked as
          // varargs.
          break;
        }
        OCType.TypeCheckResult result = formalType.checkCompatible(actualType, actualExpression, element, true, memoization);
        OCType.TypeCheckState res = result.getState();
        // A signedness mismatch alone still counts as exact. Conversion is noted only for
        // arguments that did not already break exactness.
        if (res != OCType.TypeCheckState.OK && result.getInspectionClass() != OCInspections.SignednessMismatch.class) {
          exact = false;
        } else if (result.isWithConversion()) {
          converted = true;
        }
        if (res.isError(memoization.getElement())) {
          anyError = false;
        }
        if (!formalType.isUnknown() && !formalType.isMagicInside(null)) {
          // Both types known: identical only when equal. An unknown or magic argument type is
          // marked unresolved instead of judged.
          if (!(actualType.isUnknown() || actualType.isMagicInside(null))) {
            if (!actualType.equals(formalType)) {
              identicalTypes = false;
            }
          }
          else {
            unresolvedTypes = true;
          }
        }
        else {
          // An unknown or magic parameter type is compared through its guessed concrete type.
          if (formalType.getGuessedUnmagicType().checkCompatible(actualType, null, element, true, memoization).getState() != OCType.TypeCheckState.OK) {
            identicalTypes = false;
          }
        }
      }
      if (anyError) {
        hasUnresolvedTypes |= unresolvedTypes;
        notError.add(symbol);
        // Varargs is checked first, so a candidate that reached an ellipsis never lands in the
        // exact or converted tier.
        if (lastArgument) {
          varargsSymbols.add(symbol);
        } else if (exact) {
          if (converted) {
            convertibleSymbols.add(symbol);
          } else {
            exactSymbols.add(symbol);
            if (identicalTypes) {
              exactTypes.add(symbol);
            }
          }
        }
      }
    }

    if (hasUnresolvedTypes) {
      // When any error-free candidate has an unresolved argument type, tiering is unreliable. All
      // error-free candidates compete, and the non-const preference is skipped.
      exactTypes = notError;
      exactSymbols = notError;
    } else {
      // Falls back tier by tier. If one candidate needs a conversion and another only fits through
      // its ellipsis, the converted one wins. When checkExactConstructor is set the last step is
      // skipped, so only real matches remain.
      if (exactSymbols.isEmpty()) exactSymbols = convertibleSymbols;
      if (exactSymbols.isEmpty()) exactSymbols = varargsSymbols;
      if (exactSymbols.isEmpty() && !checkExactConstructor) exactSymbols = notError;

      if (exactSymbols.size() == 1) {
        return exactSymbols.get(0);
      }
      exactSymbols = preferNonConstOverloads(exactSymbols);
    }

    if (exactSymbols.size() == 1) {
      return exactSymbols.get(0);
    } else if (exactSymbols.size() > 1) {
      // Among several equally ranked candidates, those with identical types narrow the choice
      // before definitions are preferred.
      if (exactTypes.size() == 1) {
        return exactTypes.get(0);
      } else if (exactTypes.size() > 1) {
        return filterPredeclarations(exactTypes, memoization);
      } else {
        return filterPredeclarations(exactSymbols, memoization);
      }
    } else if (checkSignature) {
      // Under signature checking, a call that no candidate fits resolves to nothing.
      return null;
    }

    // not resolved
    return t.size() > 1 ? filterPredeclarations(t, memoization) : ContainerUtil.getFirstItem(t);
  }

  private static List<? extends OCType> getCallParameterTypes(OCFunctionSymbol f, PsiReference reference,
                                                              OCMemorization memoization) {
    List<? extends OCType> formalTypes = f.getType().getParameterTypes();
    // A member operator takes its left operand implicitly. The owner struct type is prepended, so
    // a + b against a one-parameter operator+ yields two formals for two arguments.
    if (reference instanceof OCOperatorReference && f.isCppMemberOperator(memoization)) {
      List<OCType> arguments = new ArrayList<OCType>(formalTypes.size() + 1);
      arguments.add(((OCStructSymbol)f.getResolvedOwner(memoization, false)).getType());
      arguments.addAll(formalTypes);
      formalTypes = arguments;
    }
    return formalTypes;
  }

  /**
   * A function counts as const when it is itself const or when any parameter, with its reference
   * stripped, is const. Non-function symbols never enter the result.
   */
  private static List<OCSymbol> preferNonConstOverloads(List<OCSymbol> symbols) {
    List<OCSymbol> nonconsts = new ArrayList<OCSymbol>(symbols.size());
    for (OCSymbol symbol : symbols) {
      if (symbol instanceof OCFunctionSymbol) {
        boolean isConst = ((OCFunctionSymbol)symbol).isConst();
        for (OCDeclaratorSymbol parameter : ((OCFunctionSymbol)symbol).getParameterSymbols()) {
          OCType type = parameter.getType();
          if (type instanceof OCCppReferenceType) {
            type = ((OCCppReferenceType)type).getRefType();
          }
          if (type.isConst()) {
            isConst = true;
            break;
          }
        }
        if (!isConst) {
          nonconsts.add(symbol);
        }
      }
    }
    // If every candidate counts as const, the list is returned unchanged rather than emptied.
    return nonconsts.isEmpty() ? symbols : nonconsts;
  }

  /**
   * Preference order: a function that is a definition, then any definition, then the first symbol.
   * Returns null for an empty collection.
   */
  private static OCSymbol pickFirstDefinition(Collection<OCSymbol> symbols) {
    for (OCSymbol symbol : symbols) {
      if (symbol instanceof OCFunctionSymbol && !symbol.isPredefinition()) {
        return symbol;
      }
    }
    for (OCSymbol symbol : symbols) {
      if (!symbol.isPredefinition()) {
        return symbol;
      }
    }
    return symbols.iterator().hasNext() ? symbols.iterator().next() : null;
  }

  /**
   * Sorts the given list in place. Collections.sort is stable, so definitions keep their order and
   * come before predeclarations. Every function definition is therefore seen before any
   * predeclaration, and dt is fixed before predeclarations are compared with it.
   */
  private static OCSymbol filterPredeclarations(List<OCSymbol> symbols, @NotNull OCMemorization memoization) {
    List<OCFunctionSymbol> fsymbols = new ArrayList<OCFunctionSymbol>(symbols.size());
    boolean hasOtherReturnType = false;
    OCType pt = null;
    OCQualifiedName pn = null;
    OCType dt = null;
    OCQualifiedName dn = null;
    boolean hasOtherDefinitionReturnType = false;
    OCSymbol definition = null;
    OCSymbol predefinition = null;
    Collections.sort(symbols, new PredefinitionComparator());
    for (OCSymbol symbol : symbols) {
      if (symbol instanceof OCFunctionSymbol) {
        final OCFunctionSymbol f = (OCFunctionSymbol)symbol;
        if (!f.isPredefinition()) {
          fsymbols.add((OCFunctionSymbol)symbol);
          if (!hasOtherDefinitionReturnType) {
            OCType returnType = f.getType().getReturnType().resolve(memoization);
            if (dt == null) {
              dt = returnType;
              dn = f.getResolvedQualifiedName();
            } else {
              // Definitions that disagree on resolved return type or qualified name cannot be
              // merged into one choice.
              hasOtherDefinitionReturnType = !returnType.equalsAfterResolving(dt, memoization.getFile()) ||
                                             !Comparing.equal(f.getResolvedQualifiedName(), dn);
            }
          }
        }
        else {
          // Because of the sort, a null dt here means the list holds no function definition at
          // all.
          if (dt == null) {
            // not all symbols produce same type, we'll create wrapper
            if (!hasOtherReturnType) {
              OCType returnType = f.getType().getReturnType().resolve(memoization);
              if (pt == null) {
                pt = returnType;
                pn = f.getResolvedQualifiedName();
              } else {
                hasOtherReturnType = !returnType.equalsAfterResolving(pt, memoization.getFile()) ||
                                     !Comparing.equal(f.getResolvedQualifiedName(), pn);
              }
            }
          } else {
            // not all symbols produce same type, we'll create wrapper
            if (!hasOtherDefinitionReturnType) {
              OCType returnType = f.getType().getReturnType().resolve(memoization);
              hasOtherDefinitionReturnType = !returnType.equalsAfterResolving(dt, memoization.getFile()) ||
                                             !Comparing.equal(f.getResolvedQualifiedName(), dn);
            }
          }
        }
      }
      else if (!symbol.isPredefinition()) {
        definition = symbol;
      }
      else {
        predefinition = symbol;
      }
    }
    if (fsymbols.size() == 1 && !hasOtherDefinitionReturnType) {
      return fsymbols.get(0);
    }
    if (fsymbols.size() >= 1) {
      // Several definitions with one return type and name collapse to the first; differing ones
      // become a group.
      return hasOtherDefinitionReturnType ? new OCFunctionGroupSymbol(fsymbols) : ContainerUtil.getFirstItem(fsymbols);
    }
    if (definition != null) {
      return definition;
    }
    if (predefinition != null) {
      return predefinition;
    }
    // Reaching here means fsymbols is empty and no non-function symbol was seen, so every symbol
    // is a function predeclaration and the cast in ToFunctionSymbol holds.
    return hasOtherReturnType ? new OCFunctionGroupSymbol(ContainerUtil.map(symbols, new ToFunctionSymbol())) : ContainerUtil.getFirstItem(symbols);
  }

  /**
   * A synthetic function standing for several overloads. Its project, parent, name and parameters
   * come from the first overload, and its return type is wrapped in OCMagicType. The list must be
   * non-empty.
   */
  public static class OCFunctionGroupSymbol extends OCFunctionSymbol {
    private static final long serialVersionUID = -8821829939627669483L;
    public List<OCFunctionSymbol> myOverloads;

    public OCFunctionGroupSymbol(@NotNull List<OCFunctionSymbol> overloads) {
      super(overloads.get(0).getProject(), null, 0, overloads.get(0).getParent(), overloads.get(0).getQualifiedName(),
            Collections.emptyList(), 4, Collections.emptyList(),
            groupFunctionType(overloads), firstOverloadParameters(overloads), OCSymbolKind.FUNCTION_PREDECLARATION, null);
      myOverloads = overloads;
    }

    private static List<OCDeclaratorSymbol> firstOverloadParameters(List<OCFunctionSymbol> overloads) {
      return overloads.get(0).getParameterSymbols();
    }

    private static OCFunctionType groupFunctionType(List<OCFunctionSymbol> overloads) {
      return new OCFunctionType(new OCMagicType(overloads.get(0).getType().getReturnType()), overloads.get(0).getType().getParameterTypes());
    }

    public List<OCFunctionSymbol> getOverloads() {
      return myOverloads;
    }

    @Override
    public boolean deepEqualStep(@NotNull DeepEqual.Comparator c, @NotNull Object first, @NotNull Object second) {
      throw new UnsupportedOperationException("this symbol is synthetic and should not be interned");
    }
  }

  /**
   * Walks the members named like the struct, i.e. its constructors, with a fresh memoization for
   * the file. It returns the first match accepted by ConstructorProcessor, or null. allCandidates
   * receives the initializer-list constructors seen.
   */
  static OCSymbol findMatchingConstructor(OCStructType structType,
                                          final List<OCType> argumentTypes,
                                          final List<OCExpression> argumentExpressions,
                                          final Collection<OCSymbol> allCandidates,
                                          final OCFile file,
                                          final boolean implicitCtors) {
    Ref<OCSymbol> result = new Ref<OCSymbol>();
    structType.processMembers(structType.getSymbol().getName(), new ConstructorProcessor(file, allCandidates, argumentExpressions, argumentTypes, result, implicitCtors), new OCMemorization(file));
    return result.get();
  }

  /**
   * Returns the candidates whose template parameters unify with the arguments, each already
   * substituted. If none unify outside SFINAE, every substituted candidate that passed the arity
   * check is returned instead.
   */
  private static List<OCSymbol> resolveTemplateSpecializations(Collection<OCSymbol> symbols, List<OCType> argumentTypes, @Nullable List<OCExpression> argumentExpressions, PsiReference reference, boolean in_sfinae, @NotNull OCMemorization memoization) {
    // resolve matching templates
    List<OCSymbol> specializations = new ArrayList<OCSymbol>();
    List<OCSymbol> t = new ArrayList<OCSymbol>();
    for (OCSymbol o : symbols) {
      // A fresh map per candidate keeps one overload's template bindings from leaking into
      // another's.
      HashMap substitutionMap = new HashMap();
      if (o instanceof OCFunctionSymbol) {
        boolean ok = true;
        OCFunctionSymbol f = (OCFunctionSymbol)o;
        List<? extends OCType> formalTypes = getCallParameterTypes(f, reference, memoization);
        int n = argumentTypes.size();
        // More required parameters than arguments, or more arguments than parameters without
        // varargs, drops the candidate entirely, even from the fallback list.
        if (f.getNonInitializedParametersCount() > n) {
          continue;
        } else if (n > formalTypes.size() && !f.isVararg()) {
          continue;
        }
        for (int i = 0, typesSize = Math.min(formalTypes.size(), n); i < typesSize; i++) {
          OCType formalType = formalTypes.get(i).resolve(memoization);
          OCType actualType = argumentTypes.get(i);
          OCExpression actualExpression = argumentExpressions == null ? null : argumentExpressions.get(i);
          // check for integer literal assigned to pointer (NULL)
          if (formalType instanceof OCPointerType && actualType instanceof OCIntType && actualExpression != null && new Integer(0).equals(OCExpressionEvaluator.evaluate(actualExpression))) {
            continue;
          }
          if (formalType instanceof OCEllipsisType) {
            continue;
          }
          if (OCSimpleTypeSubstitution.unify(formalType, actualType, substitutionMap, true, memoization) == OCTypeUnificationVisitor.NOT_UNIFIED) {
            ok = false;
            break;
          }
        }

        OCSimpleTypeSubstitution subst = OCSimpleTypeSubstitution.create(substitutionMap);
        // A candidate whose parameters, type or default template arguments fail to resolve after
        // substitution is rejected, as SFINAE would remove it.
        if (ok && hasUnresolvedSignature(f, subst, memoization)) {
          ok = false;
        }
        // The substitution is applied even to rejected candidates so the fallback list still holds
        // specialised symbols.
        OCSymbol specialization = subst.substitute(o);
        t.add(specialization);
        if (ok) {
          specializations.add(specialization);
        }
      }
      else if (o instanceof OCStructSymbol && argumentTypes.size() == 1) {
        OCType actualType = argumentTypes.get(0);
        OCTypeUnificationVisitor.UnificationResult result = OCSimpleTypeSubstitution.unify(o.getType(), actualType, substitutionMap, true, memoization);
        OCSymbol specialization = OCSimpleTypeSubstitution.create(substitutionMap).substitute(o);
        t.add(specialization);
        if (result != OCTypeUnificationVisitor.NOT_UNIFIED) {
          specializations.add(specialization);
        }
      }
      else if (o.getKind() == OCSymbolKind.TYPEDEF) {
        // Typedefs are kept without any check, and other symbols are dropped.
        specializations.add(o);
      }
    }
    return specializations.isEmpty() && !in_sfinae ? t : specializations;
  }

  private static boolean hasUnresolvedSignature(OCFunctionSymbol f, OCSimpleTypeSubstitution subst, OCMemorization memoization) {
    memoization = memoization.substitute(subst);
    // The previous flag value is saved so the finally block can restore it on every return path.
    boolean inSFINAE = OCMemorization.setInSFINAEFlag(memoization, true);
    try {
      for (OCDeclaratorSymbol s : f.getParameterSymbols()) {
        if (s.getType().resolve(memoization).isUnresolved()) {
          return true;
        }
      }
      if (f.getEffectiveType().resolve(memoization).isUnresolved()) {
        return true;
      }
      memoization = memoization.substitute(f.getSubstitution());
      for (OCTypeParameterSymbol s : f.getTemplateParameters()) {
        OCTypeArgument value = s.getDefaultValue();
        if (value instanceof OCType) {
          if (((OCType)value).resolve(memoization).isUnresolved()) {
            return true;
          }
        }
      }
    }
    finally {
      OCMemorization.setInSFINAEFlag(memoization, inSFINAE);
    }
    return false;
  }
}
