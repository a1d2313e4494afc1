/*
 * Suggests variable names for Swift expressions, types and symbols, and makes suggested names
 * unique in a given scope. suggestNames merges candidates from the resolved symbol first and then
 * from the type, drops duplicates and invalid names, and falls back to a default. Type-based names
 * come from a visitor that looks through optional, some and inout wrappers, pluralizes array and
 * variadic element names, and suffixes metatype names with "Type". Symbol-based names map
 * initializers to their type, strip common verb prefixes from function names, and use short fixed
 * names for a few standard library types. escapeNamesForContext and escapeTypeName adjust names
 * against what already resolves at a PSI context or member.
 */
package com.jetbrains.swift.refactoring;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.UniqueNameGenerator;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessorKt;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftSomeType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftNameSuggestionManager {
  /**
   * Returned by suggestNames when nothing valid is found, added by visitType for unhandled types,
   * and used as the singular name for Double and Float.
   */
  @NlsSafe public static final String FALL_BACK_NAME = "v";
  @NlsSafe public static final String CLOSURE_NAME = "closure";
  @NlsSafe public static final String FUNCTION_NAME = "function";

  /**
   * Symbol suggestions are added before type suggestions so they lead the result; the
   * LinkedHashSet drops repeats while keeping first-seen order.
   */
  public static List<String> suggestNames(@Nullable SwiftType type, @Nullable SwiftSymbol calledSymbol, @Nullable String fallBackName) {
    LinkedHashSet<String> names = new LinkedHashSet<>();
    if (calledSymbol != null) {
      names.addAll(suggestNamesBySymbol(calledSymbol));
    }
    if (type != null) {
      names.addAll(suggestNamesByType(type));
    }
    // Validity is checked only after merging, and the fallback is used only when no valid name
    // survives; with a null fallBackName an empty list can be returned.
    final List<String> namesList = ContainerUtil.filter(names, SwiftNameUtil::isValidName);
    return namesList.isEmpty() && fallBackName != null ? Collections.singletonList(fallBackName) : namesList;
  }

  public static List<String> suggestNames(@Nullable SwiftType type, @Nullable SwiftSymbol calledSymbol) {
    // Because FALL_BACK_NAME is non-null, this overload never returns an empty list.
    return suggestNames(type, calledSymbol, FALL_BACK_NAME);
  }

  @NotNull
  public static List<String> suggestNames(@Nullable SwiftExpression expression) {
    SwiftSymbol calledSymbol = null;
    SwiftType type = null;
    // A call expression contributes the symbol it calls, any other reference the symbol it names;
    // all other expressions contribute only their type.
    if (expression instanceof SwiftCallExpression){
      calledSymbol = ((SwiftCallExpression)expression).resolveToSymbol();
    }
    else if (expression instanceof SwiftReferenceElement){
      calledSymbol = ((SwiftReferenceElement)expression).resolveToSymbol();
    }
    // A null expression leaves both inputs null, so the result is just the fallback name.
    if (expression != null) {
      type = expression.getType();
    }
    return suggestNames(type, calledSymbol);
  }


  @NotNull
  private static List<String> suggestNamesByType(@NotNull SwiftType type) {
    @NlsSafe final List<String> names = new ArrayList<>();
    // Return values of the visit methods are ignored; every visit appends to the enclosing names
    // list, and nested types recurse either through accept(this) on the same list or through a
    // fresh suggestNamesByType call.
    type.accept(new SwiftTypeVisitor<>() {
      @Override
      public Object visitClassType(@NotNull SwiftClassType type) {
        final SwiftTypeSymbol symbol = type.resolveToSymbol();
        if (symbol != null) {
          names.addAll(suggestNamesBySymbol(symbol));
        }
        return null;
      }

      @Override
      public Object visitFunctionType(@NotNull SwiftFunctionType type) {
        names.add(CLOSURE_NAME);
        names.add(FUNCTION_NAME);
        return null;
      }

      @Override
      public Object visitEllipsisType(@NotNull SwiftEllipsisType type) {
        return pluralizeComponent(type.getComponent());
      }

      @Override
      public Object visitArrayType(@NotNull SwiftArrayType type) {
        return pluralizeComponent(type.getComponentType());
      }

      // Nested arrays are unwrapped to the innermost element first, so an array of arrays of Int
      // yields "ints" once rather than pluralizing twice.
      private Object pluralizeComponent(SwiftType componentType) {
        while (componentType instanceof SwiftArrayType) {
          componentType = ((SwiftArrayType)componentType).getComponentType();
        }

        final SwiftTypeSymbol itemClass = SwiftTypeUtil.resolveClassTypeSymbol(componentType);
        if (itemClass != null) {
          // Standard library element types get their fixed plural form; any other element type has
          // each of its own suggestions passed through StringUtil.pluralize.
          String predefined = getPredefinedName(itemClass, true);
          if (predefined != null) {
            names.add(predefined);
            return null;
          }
        }

        final List<String> itemNames = suggestNamesByType(componentType);
        names.addAll(ContainerUtil.map(itemNames, StringUtil::pluralize));
        return null;
      }

      @Override
      public Object visitSomeType(@NotNull SwiftSomeType type) {
        return type.getComponent().accept(this);
      }

      @Override
      public Object visitOptionalType(@NotNull SwiftOptionalType type) {
        return type.getComponent().accept(this);
      }

      @Override
      public Object visitTupleType(@NotNull SwiftTupleType type) {
        // A tuple with no items is Swift's empty type, so it is named "void" instead of "tuple".
        if (type.itemCount() == 0) {
          names.add("void");
        }
        else {
          names.add("tuple");
        }
        return null;
      }

      @Override
      public Object visitProtocolCompositionType(@NotNull SwiftProtocolCompositionType type) {
        // Identity comparison against the shared ANY instance; after that, names for each listed
        // protocol are appended in order.
        if (type == SwiftType.ANY) {
          names.add("any");
        }

        final List<SwiftClassType> protocols = type.getProtocols();
        for (SwiftClassType classType : protocols) {
          classType.accept(this);
        }

        // A composition with no protocols also gets "any"; duplicates are removed later by the set
        // in suggestNames.
        if (protocols.isEmpty()) {
          names.add("any");
        }
        return null;
      }

      @Override
      public Object visitInoutType(@NotNull SwiftInoutType type) {
        return type.getComponent().accept(this);
      }

      @Override
      public Object visitType(@NotNull SwiftType type) {
        names.add(FALL_BACK_NAME);
        return null;
      }

      @Override
      public Object visitMetaType(@NotNull SwiftMetaType type) {
        // Component names are computed separately and suffixed, so a component suggestion "foo"
        // becomes "fooType".
        final List<String> componentNames = suggestNamesByType(type.getComponent());
        names.addAll(componentNames.stream().map(n -> n + "Type").collect(Collectors.toList()));
        return null;
      }
    });
    return names;
  }


  @NotNull
  private static List<String> suggestNamesBySymbol(@NotNull SwiftSymbol symbol) {
    // An initializer call is named after the type it constructs; if the containing type is
    // unknown, it falls through to plain name handling at the end.
    if (symbol instanceof SwiftInitializerSymbol) {
      SwiftTypeSymbol typeSymbol = ((SwiftInitializerSymbol)symbol).getContainingTypeSymbol();
      if (typeSymbol != null) return suggestNamesBySymbol(typeSymbol);
    }

    if (symbol instanceof SwiftSubscriptSymbol) {
      // Subscripts are named only from the image of their declared function type, never from their
      // own name.
      SwiftFunctionType type = ((SwiftSubscriptSymbol)symbol).getSwiftDeclaredType();
      return suggestNamesByType(type.getImage());
    }

    if (symbol instanceof SwiftFunctionSymbol) {
      List<String> result = new ArrayList<>();
      final SwiftFunctionType type = ((SwiftFunctionSymbol)symbol).getSwiftDeclaredType();
      // The function's own name suggestions come before those taken from its declared type's
      // image.
      result.addAll(suggestFunctionNames((SwiftFunctionSymbol)symbol));
      result.addAll(suggestNamesByType(type.getImage()));
      return result;
    }

    if (symbol instanceof SwiftTypeSymbol) {
      // A predefined short name replaces all other suggestions for that type.
      String predefined = getPredefinedName((SwiftTypeSymbol)symbol, false);
      if (predefined != null) {
        return Collections.singletonList(predefined);
      }

      // An extension is named after the type it extends; if that type cannot be resolved, no names
      // are suggested.
      if (symbol instanceof SwiftExtensionSymbol) {
        final SwiftTypeSymbol baseTypeSymbol = ((SwiftExtensionSymbol)symbol).resolveBaseTypeSymbol();
        return baseTypeSymbol != null ? suggestNamesBySymbol(baseTypeSymbol) : Collections.emptyList();
      }
    }

    // Reached by every symbol not returned above, including initializers whose containing type is
    // null.
    final String name = symbol.getName();
    if (isUsefulName(name)) {
      return NameUtil.getSuggestionsByName(name, "", "", false, false, false);
    }

    return Collections.emptyList();
  }

  private static boolean isUsefulName(@NotNull String name) {
    // Excludes the placeholder used for unnamed symbols and names starting with "$".
    return !"<unnamed>".equals(name) && !name.startsWith("$");
  }

  @NlsSafe
  @Nullable
  private static String getPredefinedName(@NotNull SwiftTypeSymbol symbol, final boolean plural) {
    // Matching on the fully qualified name limits the mapping to the Swift module's own types;
    // plural picks the form used for array and variadic elements.
    String qualifiedName = symbol.getQualifiedName(symbol.getProject()).toString();

    if (qualifiedName.equals("Swift.Int")) return plural ? "ints" : "i";
    if (qualifiedName.equals("Swift.String")) return plural ? "strings" : "s";
    if (qualifiedName.equals("Swift.Double")) return plural ? "doubles" : FALL_BACK_NAME;
    if (qualifiedName.equals("Swift.Float")) return plural ? "floats" : FALL_BACK_NAME;
    if (qualifiedName.equals("Swift.Bool")) return plural ? "bools" : "b";

    return null;
  }

  @NotNull
  private static List<String> suggestFunctionNames(@NotNull SwiftFunctionSymbol symbol) {
    String name = symbol.getName();
    if (!isUsefulName(name)) return Collections.emptyList();

    // The first word decides whether a verb prefix is stripped; for getTitle it is "get", so
    // suggestions come from "Title".
    String[] words = NameUtil.nameToWords(name);

    @NlsSafe String first = words[0];
    if ("get".equals(first) || "is".equals(first)) {
      // Slicing by the first word's length works because that word is a prefix of the name.
      String propertyName = name.substring(first.length());
      return NameUtil.getSuggestionsByName(propertyName, "", "", false, false, false);
    }

    // For createUser or findUser, suggestions come from "User", the thing produced.
    if ("create".equals(first) || "find".equals(first)) {
      String productName = name.substring(first.length());
      return NameUtil.getSuggestionsByName(productName, "", "", false, false, false);
    }

    // Names with no recognized prefix are used whole.
    return NameUtil.getSuggestionsByName(name, "", "", false, false, false);
  }

  @NotNull
  public static List<String> escapeNamesForContext(@NotNull Collection<String> names, @NotNull PsiElement context) {
    // A reference with the text "any" is created at the context and resolved only to enumerate the
    // symbols visible there; the assert requires the factory to build it.
    SwiftReferenceExpression any = SwiftPsiElementFactory.getInstance(context).createReferenceExpressionFromText("any", context, false);
    assert any != null;

    // collect the names visible at the context so suggestions don't clash with them
    final Set<String> usedNames = new HashSet<>();
    // Every result is collected, and returning true keeps the processor receiving further results.
    any.multiResolveReference(SwiftResultProcessorKt.newResultProcessor(true, true, results -> {
      for (SwiftSymbolResult<? extends SwiftSymbol> result : results) {
        String name = result.getSymbol().getName();
        if (isUsefulName(name)) {
          usedNames.add(name);
        }
      }
      return true;
    }));

    // Each suggestion is checked independently against the same set of visible names; the set is
    // not updated between suggestions.
    return ContainerUtil.map(names, name -> makeUniqueName(name, usedNames));
  }

  @NotNull
  public static String makeUniqueName(@NotNull String name,
                                      @NotNull Collection<String> usedNames) {
    // Keeps the name as is when it is not in usedNames, otherwise generates a variant that is not
    // in it.
    return UniqueNameGenerator.generateUniqueName(name, usedNames);
  }

  @NotNull
  public static String escapeTypeName(@NotNull String name,
                                      @NotNull SwiftMemberSymbol context) {
    // A candidate is accepted only when no type of that name resolves from the member's context,
    // so a new type name does not collide with an existing one.
    final SwiftContext swiftContext = SwiftContext.of(context, context.getProject());
    final SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
    return UniqueNameGenerator.generateUniqueName(
      name,
      (suggestedName) -> typeFactory.createClassType(suggestedName, Collections.emptyList(), context, swiftContext).resolveToSymbol() == null
    );
  }
}
