/*
 * Produces candidate variable names for Swift refactorings from a resolved symbol, a type or an
 * expression, then renames them to avoid clashes with names visible at a location. suggestNames
 * merges symbol-derived names ahead of type-derived ones in an insertion-ordered set, so repeats
 * drop out and symbol names come first. suggestNamesBySymbol and suggestNamesByType call each
 * other recursively: the type visitor resolves class types to symbols, and subscript and function
 * symbols in turn name themselves from their types. escapeNamesForContext is a separate step run
 * on a finished list; it gathers every name resolvable at a location and passes each suggestion
 * through makeUniqueName.
 */
package com.jetbrains.swift.refactoring;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Overall service for suggesting names and other utility functionality for resolved symbols.
 */
public class SwiftNameSuggestionManager {
  /**
   * Default used by the two-argument suggestNames; the same literal also comes from the visitor's
   * catch-all and from getPredefinedName for Double and Float.
   */
  public static final String FALL_BACK_NAME = "v";

  /**
   * Either input may be null. fallBackName is returned alone only when neither input yields a
   * name; with a null fallBackName and no names the result is an empty list.
   */
  public static List<String> suggestNames(@Nullable() SwiftType type, @Nullable() SwiftSymbol calledSymbol, @Nullable String fallBackName) {
    // Insertion order keeps symbol suggestions ahead of type suggestions, and a name produced by
    // both sources appears once.
    LinkedHashSet<String> names = ContainerUtil.newLinkedHashSet();
    if (calledSymbol != null) {
      ContainerUtil.addAll(names, suggestNamesBySymbol(calledSymbol));
    }
    if (type != null) {
      ContainerUtil.addAll(names, suggestNamesByType(type));
    }

    if (names.isEmpty() && fallBackName != null) {
      return Collections.singletonList(fallBackName);
    }

    return ContainerUtil.newArrayList(names);
  }

  public static List<String> suggestNames(@Nullable() SwiftType type, @Nullable() SwiftSymbol calledSymbol) {
    return suggestNames(type, calledSymbol, FALL_BACK_NAME);
  }

  /**
   * Call and reference expressions contribute only their resolved symbol and leave the type null;
   * any other expression contributes only its type. A null expression yields just the fallback
   * name.
   */
  @NotNull
  public static List<String> suggestNames(@Nullable() SwiftExpression expression) {
    SwiftSymbol calledSymbol = null;
    SwiftType type = null;
    if (expression instanceof SwiftCallExpression) {
      SwiftCallExpression call = (SwiftCallExpression)expression;
      // Resolves the call and reduces the result list to one result via SwiftResolveUtil; the
      // symbol of that result is what gets named.
      List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = call.multiResolve(-1, true);
      SwiftSymbolResult<? extends SwiftSymbol> singleResult = SwiftResolveUtil.extractSingleResult(results);
      calledSymbol = singleResult.getSymbol();
    }
    else if (expression instanceof SwiftReferenceElement) {
      SwiftReferenceElement ref = (SwiftReferenceElement)expression;
      calledSymbol = ref.advancedResolve().getSymbol();
    }
    else if (expression != null) {
      type = expression.getType();
    }

    List list = SwiftNameSuggestionManager.suggestNames(type, calledSymbol);
    if (list == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                                                    new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager",
                                                      "suggestNames"}));
    }
    else {
      return (List<String>)list;
    }
  }

  /**
   * Visits the type with a visitor that appends to one shared list; optional, inout and
   * protocol-member visits add to that same list, while the array and metatype cases start a fresh
   * call and transform its result before adding it.
   */
  @NotNull
  private static List<String> suggestNamesByType(@NotNull() SwiftType type) {
    if (type == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{
        "type", "com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestNamesByType"}));
    }
    else {
      final List<String> names = ContainerUtil.newArrayList();
      type.accept(new SwiftTypeVisitor<Object>() {
        public Object visitClassType(SwiftClassType type) {
          // Class types defer to symbol-based naming, so Int resolves to its type symbol and
          // yields the predefined i.
          SwiftTypeSymbol symbol = type.resolveToSymbol();
          if (symbol != null) {
            ContainerUtil.addAll(names, SwiftNameSuggestionManager.suggestNamesBySymbol(symbol));
          }

          return null;
        }

        public Object visitFunctionType(SwiftFunctionType type) {
          names.add("closure");
          names.add("function");
          return null;
        }

        public Object visitArrayType(SwiftArrayType type) {
          SwiftType componentType;
          // unwrap nested arrays down to the innermost element type
          for(componentType = type.getComponentType(); componentType instanceof SwiftArrayType; componentType = ((SwiftArrayType)componentType).getComponentType()) {
            ;
          }

          // For [[Int]] the loop leaves Int, which has a predefined plural, so only ints is added
          // and the per-name pluralization below is skipped.
          SwiftTypeSymbol itemClass = SwiftTypeUtil.resolveClassTypeSymbol(componentType);
          if (itemClass != null) {
            String predefined = SwiftNameSuggestionManager.getPredefinedName(itemClass, true);
            if (predefined != null) {
              names.add(predefined);
              return null;
            }
          }

          // Any other element type takes its own suggestions and pluralizes each with
          // StringUtil.pluralize, so an element suggestion item becomes items.
          List<String> itemNames = SwiftNameSuggestionManager.suggestNamesByType(componentType);
          names.addAll(ContainerUtil.map(itemNames, (itemName) -> {
            return StringUtil.pluralize(itemName);
          }));
          return null;
        }

        // Optionals are named like their wrapped type: Int? gives i.
        public Object visitOptionalType(SwiftOptionalType type) {
          return type.getComponent().accept(this);
        }

        public Object visitTupleType(SwiftTupleType type) {
          // A tuple with no items is named void; any non-empty tuple gets the generic tuple.
          if (type.itemCount() == 0) {
            names.add("void");
          } else {
            names.add("tuple");
          }

          return null;
        }

        public Object visitProtocolCompositionType(SwiftProtocolCompositionType type) {
          // Identity comparison against the shared ANY instance; afterwards each protocol is
          // revisited with this same visitor so its names join the list.
          if (type == SwiftType.ANY) {
            names.add("any");
          }

          List<SwiftClassType> protocols = type.getProtocols();
          for (SwiftClassType classType : protocols) {
            classType.accept(this);
          }

          // A composition with no protocols is also named any; once the names reach suggestNames,
          // its set collapses a repeated any.
          if (protocols.isEmpty()) {
            names.add("any");
          }

          return null;
        }

        public Object visitInoutType(SwiftInoutType type) {
          return type.getComponent().accept(this);
        }

        // Catch-all for type kinds without a dedicated visit method; yields the same single letter
        // as FALL_BACK_NAME.
        public Object visitType(SwiftType type) {
          names.add("v");
          return null;
        }

        public Object visitMetaType(SwiftMetaType type) {
          // Metatypes reuse the component's suggestions with a Type suffix: Int.Type gives i for
          // Int, then iType.
          List<String> componentNames = SwiftNameSuggestionManager.suggestNamesByType(type.getComponent());
          names.addAll(componentNames.stream().map((n) -> {
            return n + "Type";
          }).collect(Collectors.toList()));
          return null;
        }
      });
      if (names == null) {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestNamesByType"}));
      } else {
        return names;
      }
    }
  }

  /**
   * Chooses names by symbol kind, checked in order: initializers, subscripts, functions, type
   * symbols, then the plain symbol name. An initializer without a containing type, and a type
   * symbol without a predefined name, fall through to the name-based branch at the end.
   */
  @NotNull
  private static List<String> suggestNamesBySymbol(@NotNull() SwiftSymbol symbol) {
    if (symbol == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{
        "symbol", "com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestNamesBySymbol"}));
    } else {
      List list;
      if (symbol instanceof SwiftInitializerSymbol) {
        // An initializer call is named after the type it constructs, so a call of a String
        // initializer suggests s.
        SwiftTypeSymbol typeSymbol = ((SwiftInitializerSymbol)symbol).getContainingTypeSymbol();
        if (typeSymbol != null) {
          list = suggestNamesBySymbol(typeSymbol);
          if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestNamesBySymbol"}));
          } else {
            return (List<String>)list;
          }
        }
      }

      if (symbol instanceof SwiftSubscriptSymbol) {
        // Subscripts are named only from the type that getImage returns for their function type,
        // never from their own name.
        SwiftFunctionType type = ((SwiftSubscriptSymbol)symbol).getSwiftType();
        list = suggestNamesByType(type.getImage());
        if (list == null) {
          throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestNamesBySymbol"}));
        } else {
          return (List<String>)list;
        }
      } else if (symbol instanceof SwiftFunctionSymbol) {
        List result = ContainerUtil.newArrayList();
        SwiftFunctionSymbol functionSymbol = (SwiftFunctionSymbol)symbol;
        SwiftFunctionType type = functionSymbol.getSwiftDeclaredType();
        // Name-derived suggestions come first, followed by names from the image of the declared
        // function type.
        ContainerUtil.addAll(result, suggestFunctionNames(functionSymbol));
        ContainerUtil.addAll(result, suggestNamesByType(type.getImage()));
        if (result == null) {
          throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestNamesBySymbol"}));
        } else {
          return result;
        }
      } else if (symbol instanceof SwiftTypeSymbol) {
        String predefined = getPredefinedName((SwiftTypeSymbol)symbol, false);
        if (predefined != null) {
          list = Collections.singletonList(predefined);
          if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestNamesBySymbol"}));
          } else {
            return (List<String>)list;
          }
        }
      }

      String name = symbol.getName();
      // The placeholder name <unnamed> contributes nothing, leaving room for type names or the
      // fallback.
      if ("<unnamed>".equals(name)) {
        list = Collections.emptyList();
        if (list == null) {
          throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestNamesBySymbol"}));
        } else {
          return (List<String>)list;
        }
      } else {
        // Builds suggestions from the symbol's name with empty prefix and suffix.
        list = NameUtil.getSuggestionsByName(name, "", "", false, false, false);
        if (list == null) {
          throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestNamesBySymbol"}));
        } else {
          return (List<String>)list;
        }
      }
    }
  }

  /**
   * Maps five standard types, matched by qualified name against the SwiftCommonClassNames instance
   * for the symbol, to short names; plural selects the array form. Double and Float share v in
   * singular form, and any other type returns null so callers take the generic path.
   */
  @Nullable
  private static String getPredefinedName(@NotNull() SwiftTypeSymbol symbol, boolean plural) {
    if (symbol == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{
        "symbol", "com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "getPredefinedName"}));
    } else {
      SwiftCommonClassNames commonClassNames = SwiftCommonClassNames.getInstance(symbol);
      String qualifiedName = symbol.getQualifiedName();
      if (qualifiedName.equals(commonClassNames.getSwiftInt())) {
        return plural ? "ints" : "i";
      } else if (qualifiedName.equals(commonClassNames.getSwiftString())) {
        return plural ? "strings" : "s";
      } else if (qualifiedName.equals(commonClassNames.getSwiftDouble())) {
        return plural ? "doubles" : "v";
      } else if (qualifiedName.equals(commonClassNames.getSwiftFloat())) {
        return plural ? "floats" : "v";
      } else if (qualifiedName.equals(commonClassNames.getSwiftBool())) {
        return plural ? "bools" : "b";
      } else {
        return null;
      }
    }
  }

  /**
   * Strips a leading get, is, create or find word, so getUserName suggests names built from
   * UserName; the check is case-sensitive on the first word from NameUtil.nameToWords, and other
   * names are used whole.
   */
  @NotNull
  private static List<String> suggestFunctionNames(@NotNull() SwiftFunctionSymbol symbol) {
    if (symbol == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{
        "symbol", "com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestFunctionNames"}));
    } else {
      String name = symbol.getName();
      List list;
      if ("<unnamed>".equals(name)) {
        list = Collections.emptyList();
        if (list == null) {
          throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestFunctionNames"}));
        } else {
          return (List<String>)list;
        }
      } else {
        String[] words = NameUtil.nameToWords(name);
        String first = words[0];
        if (!"get".equals(first) && !"is".equals(first) && !"create".equals(first) && !"find".equals(first)) {
          list = NameUtil.getSuggestionsByName(name, "", "", false, false, false);
          if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestFunctionNames"}));
          } else {
            return (List<String>)list;
          }
        } else {
          // Cuts exactly the length of the first word from the original name, keeping the
          // capitalisation of what remains.
          String subName = name.substring(first.length());
          list = NameUtil.getSuggestionsByName(subName, "", "", false, false, false);
          if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "suggestFunctionNames"}));
          } else {
            return (List<String>)list;
          }
        }
      }
    }
  }

  /**
   * Returns a list of the same length and order as names, each entry renamed away from every name
   * collected at context.
   */
  @NotNull
  public static List<String> escapeNamesForContext(@NotNull() List<String> names, @NotNull() SwiftPsiElement context) {
    if (names == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{
        "names", "com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "escapeNamesForContext"}));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{
        "context", "com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "escapeNamesForContext"}));
    } else {
      // The reference expression exists only as a starting point for resolution at context; its
      // text is never offered as a suggestion.
      SwiftReferenceExpression any = SwiftPsiElementFactory.getInstance(context).createReferenceExpressionFromText("any", context, false);
      assert any != null;

      final Set<String> usedNames = ContainerUtil.newHashSet();
      SwiftReference<? extends SwiftSymbol> reference = any.getSwiftReference();
      // collect every name visible in the context
      reference.multiResolve(null, true, (resultList) -> {
        for (SwiftSymbolResult<? extends SwiftSymbol> result : (List<? extends SwiftSymbolResult<? extends SwiftSymbol>>)resultList) {
          String name = result.getSymbol().getName();
          if (!"<unnamed>".equals(name)) {
            usedNames.add(name);
          }
        }

        // Returning true keeps resolution going so every result list is collected.
        return true;
      });
      // Each suggestion is checked against the collected names on its own.
      List list = ContainerUtil.map(names, (name) -> {
        return SwiftNameSuggestionManager.makeUniqueName(name, usedNames);
      });
      if (list == null) {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "escapeNamesForContext"}));
      } else {
        return list;
      }
    }
  }

  /**
   * Appends the smallest counter from 1 upward that gives an unused name, and returns a name that
   * is already unused unchanged. With usedNames {i, i1}: i is taken, i1 is taken, so i2 is
   * returned.
   */
  @NotNull
  public static String makeUniqueName(@NotNull() String name, @NotNull() Collection<String> usedNames) {
    if (name == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{
        "name", "com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "makeUniqueName"}));
    } else if (usedNames == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{
        "usedNames", "com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "makeUniqueName"}));
    } else {
      String escaped = name;

      String result;
      // The counter is always appended to the original name, not to the previous attempt, so the
      // candidates are i1, i2 rather than i12.
      for(int index = 1; usedNames.contains(escaped); escaped = result + index++) {
        result = name;
      }

      result = escaped;
      if (result == null) {
        throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", new Object[]{"com/jetbrains/swift/refactoring/SwiftNameSuggestionManager", "makeUniqueName"}));
      } else {
        return result;
      }
    }
  }
}
