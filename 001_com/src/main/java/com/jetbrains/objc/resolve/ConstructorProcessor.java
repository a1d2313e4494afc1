/*
 * Searches a struct's members for a constructor that can take the given arguments through a single
 * parameter, used by findMatchingConstructor. A one-required-parameter constructor is accepted
 * when its parameter is an initializer-list type whose element type fits every argument. When
 * implicitCtors is set, it is also accepted when its parameter is a struct that itself has a
 * matching constructor. The first accepted constructor goes into result and stops the walk.
 * Initializer-list constructors are added to allCandidates whether or not they fit.
 */
package com.jetbrains.objc.resolve;

import com.intellij.openapi.util.Ref;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;
import com.jetbrains.cidr.lang.types.OCCppReferenceType;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCTypeArgument;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ConstructorProcessor implements Processor<OCSymbol> {
  final OCFile file;
  /**
   * Receives every initializer-list constructor seen, so the caller can still fall back to one
   * that did not fit.
   */
  final Collection allCandidates;
  /**
   * Index-aligned with argumentTypes: element i of each describes the same argument, and
   * argumentTypes must be at least as long.
   */
  final List argumentExprs;
  final List argumentTypes;
  /**
   * Output slot, left empty when no constructor matches.
   */
  final Ref result;
  /**
   * Allows one level of implicit conversion through the parameter's own constructors.
   */
  final boolean implicitCtors;

  ConstructorProcessor(OCFile file, Collection allCandidates, List argumentExprs,
                       List argumentTypes, Ref result, boolean implicitCtors) {
    this.file = file;
    this.allCandidates = allCandidates;
    this.argumentExprs = argumentExprs;
    this.argumentTypes = argumentTypes;
    this.result = result;
    this.implicitCtors = implicitCtors;
  }

  @Override
  public boolean process(OCSymbol symbol) {
    if (symbol instanceof OCFunctionSymbol) {
      final OCFunctionSymbol f = (OCFunctionSymbol)symbol;
      // Only constructors with exactly one parameter lacking a default qualify, so
      // A(std::initializer_list<T>, Alloc = {}) still counts.
      if (f.isCppConstructor() && f.getNonInitializedParametersCount() == 1) {
        OCType type = f.getParameterSymbols().get(0).getType().resolve(file);
        // The reference is stripped so that a by-value parameter and a const-reference parameter
        // both reach the struct check.
        if (type instanceof OCCppReferenceType) {
          type = ((OCCppReferenceType)type).getRefType();
        }
        if (type instanceof OCStructType) {
          final OCStructSymbol s = ((OCStructType)type).getSymbol();
          List<OCTypeParameterSymbol> templateParameters = s.getTemplateParameters();
          if (OCCodeInsightUtil.isInitializerListType(type, file) &&
              templateParameters.size() == 1) {
            // match the initializer list element type against each argument
            allCandidates.add(f);
            // The template argument bound to the list's only parameter is the element type, e.g.
            // int for initializer_list<int>.
            OCTypeArgument substitution = s.getSubstitution().getSubstitutionFor(templateParameters.get(0));
            if (substitution instanceof OCType) {
              // The &= keeps checking every argument. With no arguments the flag stays true, so
              // empty braces pick the first initializer-list constructor met.
              boolean compatible = true;
              for (int i = 0; i < argumentExprs.size(); i++) {
                final OCExpression e = (OCExpression)argumentExprs.get(i);
                final OCType type1 = (OCType)argumentTypes.get(i);
                compatible &= ((OCType)substitution).isCompatible(type1, e, e);
              }
              if (compatible) {
                result.set(f);
                // Returning false tells the caller's member walk to stop at this match.
                return false;
              }
            }
          }
          if (implicitCtors) {
            // The nested lookup passes false for implicitCtors, so conversion goes through at most
            // one intermediate constructor, and its candidate list is thrown away.
            if (OCResolveOverloadsUtil.findMatchingConstructor((OCStructType)type, argumentTypes, argumentExprs, new ArrayList<OCSymbol>(), file, false) != null) {
              result.set(f);
              return false;
            }
          }
        }
      }
    }
    // Any other member is skipped and the walk continues.
    return true;
  }
}
