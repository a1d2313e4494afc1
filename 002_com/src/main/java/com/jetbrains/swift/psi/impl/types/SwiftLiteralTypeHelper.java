/*
 * Decides whether a candidate type can be initialized from a literal whose type is already known.
 * The constructor resolves the literal's type once, caches its qualified name ("nil" for the nil
 * literal) and picks the standard-library name table for the context's Swift version.
 * isLiteralConvertibleType maps that cached name to the matching literal-convertible protocol and
 * checks whether the candidate's symbol inherits from it. For array and dictionary literals with
 * checkGenerics set, it instead checks that the candidate's element, or key and value, types are
 * known and accept the literal's type parameters.
 */
package com.jetbrains.swift.psi.impl.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLiteralTypeHelper {
  /**
   * Resolved form of the literal's type; array and dictionary literals read their type parameters
   * from it.
   */
  @NotNull
  private final SwiftType myLiteralType;
  /**
   * "nil" for the nil literal, the symbol's name for a resolvable class type, otherwise null; a
   * null name makes every convertibility check return false.
   */
  @Nullable
  private final String myQualifiedName;

  /**
   * Passed to the version lookup and to every inheritance and assignability check below; may be
   * null.
   */
  @Nullable
  private final PsiElement myContext;
  /**
   * Standard type and protocol names for the chosen Swift version, compared against
   * myQualifiedName.
   */
  private final SwiftCommonClassNames myCommonClassNames;

  public SwiftLiteralTypeHelper(@NotNull SwiftType literalType, @Nullable PsiElement context) {
    myContext = context;
    myLiteralType = literalType.resolveType();
    myQualifiedName = initQualifiedName(myLiteralType);
    // Without a context there is no file to read settings from, so the default version is used and
    // the names still resolve.
    final Version version = context != null ? SwiftCompilerSettings.getSwiftVersion(context) : SwiftCompilerSettings.getDefaultSwiftVersion();
    myCommonClassNames = SwiftCommonClassNames.getInstance(version);
  }

  private static @Nullable String initQualifiedName(@NotNull SwiftType literalType) {
    if (literalType == SwiftType.NIL) {
      return "nil" ;
    }
    else if (literalType instanceof SwiftClassType) {
      SwiftSymbolResult<? extends SwiftTypeSymbol> literalClassResult = ((SwiftClassType)literalType).advancedResolve();
      final SwiftTypeSymbol literalClass = literalClassResult.getSymbol();
      if (literalClass != null) {
        return literalClass.getQualifiedName();
      }
    }
    return null;
  }

  /**
   * Returns false when the literal name is null, the candidate has no symbol, or the name matches
   * none of the known literal kinds. String, Int, Double, Bool and nil are decided by inheritance
   * alone. Arrays and dictionaries use inheritance only when checkGenerics is false.
   */
  public boolean isLiteralConvertibleType(@NotNull SwiftType possibleLiteralConvertible, boolean checkGenerics) {
    if (myQualifiedName == null) {
      return false;
    }
    final SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = SwiftTypeUtil.resolveSymbolResult(possibleLiteralConvertible);
    final SwiftTypeSymbol symbol = symbolResult.getSymbol();
    if (symbol == null) {
      return false;
    }
    Project project = symbol.getProject();
    assert project != null;

    // The "nil" sentinel is tested first because it comes from SwiftType.NIL rather than from a
    // class symbol.
    if ("nil".equals(myQualifiedName)) {
      return SwiftTypeUtil.isInheritorOf(symbol, myCommonClassNames.getSwiftNilLiteralConvertible(), myContext, project);
    }
    else if (myCommonClassNames.getSwiftString().equals(myQualifiedName)) {
      return SwiftTypeUtil.isInheritorOf(symbol, myCommonClassNames.getSwiftStringLiteralConvertible(), myContext, project);
    }
    else if (myCommonClassNames.getSwiftInt().equals(myQualifiedName)) {
      return SwiftTypeUtil.isInheritorOf(symbol, myCommonClassNames.getSwiftIntegerLiteralConvertible(), myContext, project);
    }
    else if (myCommonClassNames.getSwiftDouble().equals(myQualifiedName)) {
      return SwiftTypeUtil.isInheritorOf(symbol, myCommonClassNames.getSwiftFloatLiteralConvertible(), myContext, project);
    }
    else if (myCommonClassNames.getSwiftBool().equals(myQualifiedName)) {
      return SwiftTypeUtil.isInheritorOf(symbol, myCommonClassNames.getSwiftBooleanLiteralConvertible(), myContext, project);
    }
    else if (checkGenerics) {
      final List<SwiftType> parameters = ((SwiftClassType)myLiteralType).getParameters();
      if (myCommonClassNames.getSwiftArray().equals(myQualifiedName)) {
        final SwiftType expectedArrayItem = SwiftTypeUtil.substituteAssociatedType(possibleLiteralConvertible,
                                                                            myCommonClassNames.getSwiftArrayLiteralConvertible(),
                                                                            myCommonClassNames.getSequenceElement(), myContext, project);
        // For a literal typed [Int], the parameters are [Int]. The candidate's Sequence element,
        // read through the array literal protocol, must be known and assignable from Int. A
        // parameter list that does not have exactly one entry is replaced by UNKNOWN.
        return expectedArrayItem != SwiftType.UNKNOWN && expectedArrayItem.isAssignableFrom(getParameter(parameters, 0, 1), myContext);
      }
      else if (myCommonClassNames.getSwiftDictionary().equals(myQualifiedName)) {
        final SwiftType key = SwiftTypeUtil.substituteAssociatedType(possibleLiteralConvertible,
                                                                     myCommonClassNames.getSwiftDictionaryLiteralConvertible(),
                                                                     myCommonClassNames.getDictionaryKey(), myContext, project);
        final SwiftType value = SwiftTypeUtil.substituteAssociatedType(possibleLiteralConvertible,
                                                                       myCommonClassNames.getSwiftDictionaryLiteralConvertible(),
                                                                       myCommonClassNames.getDictionaryValue(), myContext, project);
        // For a literal typed [String: Int], the key must accept parameter 0 (String) and the
        // value parameter 1 (Int). This only happens when there are exactly two parameters.
        return key != SwiftType.UNKNOWN && value != SwiftType.UNKNOWN && key.isAssignableFrom(getParameter(parameters, 0, 2), myContext) &&
               value.isAssignableFrom(getParameter(parameters, 1, 2), myContext);
      }
    }
    else {
      // Without the generics check, any type conforming to the array or dictionary literal
      // protocol is accepted, whatever its element types.
      if (myCommonClassNames.getSwiftArray().equals(myQualifiedName)) {
        return SwiftTypeUtil.isInheritorOf(symbol, myCommonClassNames.getSwiftArrayLiteralConvertible(), myContext, project);
      }
      else if (myCommonClassNames.getSwiftDictionary().equals(myQualifiedName)) {
        return SwiftTypeUtil.isInheritorOf(symbol, myCommonClassNames.getSwiftDictionaryLiteralConvertible(), myContext, project);
      }
    }
    return false;
  }

  @NotNull
  private static SwiftType getParameter(@NotNull List<SwiftType> parameters, int index, int size) {
    // Returns parameters[index] only when the list has exactly size entries. For example, a
    // one-entry list asked with index 0 and size 2 yields UNKNOWN.
    final SwiftType type = parameters.size() == size ? parameters.get(index) : SwiftType.UNKNOWN;
    return type;
  }
}
