/*
 * Turns parsed Swift syntax nodes into parameter symbols and argument tuple types, using the node
 * accessors of BuilderDriverBase. SwiftTypeBuilder builds types for generic argument clauses and
 * for call, subscript and argument-list nodes; for the latter it runs a fresh builder that drops
 * the collected argument symbols into a list and folds them into a tuple type. ParameterBuilder
 * walks a parameter clause and, for each parameter, works out names, attributes, type info and
 * modifiers, creates a local or global parameter symbol and hands it to builder.process.
 * ClosureParameterBuilder changes the declaration kind and type info for closure parameters. Every
 * parameter symbol created gets the shared myScope range.
 */
package com.jetbrains.swift.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.SwiftClosureParameter;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.expression.SwiftClosureExpressionImpl;
import com.jetbrains.swift.psi.impl.types.SwiftEllipsisTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftInoutTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.types.Swift2AutoclosureType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.parameter.SwiftGlobalParameterSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftLocalParameterSymbol;
import com.jetbrains.swift.symbols.parameter.name.Swift2GlobalParameterSymbol;
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.variable.DelegatingTypeInfo;
import com.jetbrains.swift.symbols.variable.TypeAnnotationAndInitializerInfo;
import com.jetbrains.swift.symbols.variable.TypeAnnotationInfo;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.SwiftParserTypes.BRACKET_ARGUMENT_LIST;
import static com.jetbrains.swift.SwiftParserTypes.CALL_EXPRESSION;
import static com.jetbrains.swift.SwiftParserTypes.CLOSURE_PARAMETER;
import static com.jetbrains.swift.SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE;
import static com.jetbrains.swift.SwiftParserTypes.ELLIPSIS;
import static com.jetbrains.swift.SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE;
import static com.jetbrains.swift.SwiftParserTypes.IDENTIFIER_PATTERN;
import static com.jetbrains.swift.SwiftParserTypes.INITIALIZER;
import static com.jetbrains.swift.SwiftParserTypes.LET;
import static com.jetbrains.swift.SwiftParserTypes.PARAMETER_CLAUSE;
import static com.jetbrains.swift.SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST;
import static com.jetbrains.swift.SwiftParserTypes.SUBSCRIPT_EXPRESSION;
import static com.jetbrains.swift.SwiftParserTypes.VAR;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.TYPE_ELEMENTS;

public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {
  /**
   * Scope range given to every parameter symbol this builder creates; null unless set.
   */
  @Nullable private TextRange myScope = null;
  private final SwiftTypeBuilder myTypeBuilder = new SwiftTypeBuilder();

  class SwiftTypeBuilder {
    @NotNull
    private List<SwiftType> buildGenericTypes(@Nullable T genericsClause) {
      if (genericsClause == null) return Collections.emptyList();

      assertType(genericsClause, GENERIC_ARGUMENT_CLAUSE);
      List<T> args = getChildrenByType(genericsClause, TYPE_ELEMENTS);
      return ContainerUtil.map(args, this::buildType);
    }

    @NotNull
    SwiftTupleType buildCallArgumentType(@NotNull T call, int upToArgument, boolean inferTypes) {
      assertType(call, CALL_EXPRESSION, SUBSCRIPT_EXPRESSION);

      ArrayList<OCSymbol> items = ContainerUtil.newArrayList();
      newBuilder(new SwiftSymbolCollector(items)).processCall(call, upToArgument, inferTypes);
      SwiftTupleType type = SwiftTupleTypeImpl.buildTupleTypeFromItems(items, SwiftTupleType.Producer.TupleExpression);
      return type;
    }

    @NotNull
    SwiftTupleType buildArgumentListType(@NotNull T argumentList, int upToArgument, boolean inferTypes) {
      assertType(argumentList, PARENTHESIZED_ARGUMENT_LIST, BRACKET_ARGUMENT_LIST);

      List<OCSymbol> args = ContainerUtil.newArrayList();
      newBuilder(new SwiftSymbolCollector(args)).processArgumentList(argumentList, upToArgument, inferTypes);
      SwiftTupleType type = SwiftTupleTypeImpl.buildTupleTypeFromItems(args, SwiftTupleType.Producer.TupleExpression);
      return type;
    }
  }

  private class ClosureParameterBuilder extends ParameterBuilder {
    public ClosureParameterBuilder(boolean forLocalScope) {
      // There is no parent callable, so the base getDeclarationKind would give null; the override
      // below reports closure instead.
      super(null, forLocalScope, CLOSURE_PARAMETER);
    }

    @Nullable
    @Override
    protected SwiftDeclarationKind getDeclarationKind() {
      return SwiftDeclarationKind.closure;
    }

    @NotNull
    @Override
    protected VariableTypeInfo getTypeInfo(@NotNull T item, boolean isSwift2Autoclosure) {
      assertType(item, myParameterType);
      SwiftType declaredType = getType(item, isEllipsis(item));
      if (isSwift2Autoclosure && declaredType instanceof Swift2AutoclosureType) {
        ((Swift2AutoclosureType)declaredType).forceSwift2Autoclosure();
      }
      SwiftClosureExpressionImpl.ClosureParameterTypeInfo info = new SwiftClosureExpressionImpl.ClosureParameterTypeInfo(((ASTNode)item).getPsi(SwiftClosureParameter.class), declaredType);
      return info;
    }
  }

  private class ParameterBuilder {
    // Delegates to the wrapped type info, replacing an inout type by its component type.
    private class UnwrapInoutTypeInfo extends DelegatingTypeInfo {
      public UnwrapInoutTypeInfo(VariableTypeInfo info) {
        super(info);
      }

      @NotNull
      @Override
      public SwiftType getType(@NotNull SwiftSymbol symbol) {
        SwiftType original = super.getType(symbol);
        final SwiftType type = original instanceof SwiftInoutType
                         ? ((SwiftInoutType)original).getComponent()
                         : original;

        return type;
      }
    }
    /**
     * Null for closure parameters; otherwise it supplies the declaration kind and becomes the
     * parent of each created symbol.
     */
    @Nullable private final SwiftCallableSymbol myParentSymbol;
    protected final boolean myForLocalScope;
    /**
     * Element type that marks a parameter child of the clause, for example CLOSURE_PARAMETER for
     * closures.
     */
    @NotNull protected final IElementType myParameterType;

    public ParameterBuilder(@Nullable SwiftCallableSymbol parentSymbol,
                            boolean forLocalScope,
                            @NotNull IElementType parameterType) {
      myParentSymbol = parentSymbol;
      myForLocalScope = forLocalScope;
      myParameterType = parameterType;
    }

    public void processParameterClause(@NotNull T parameterClause) {
      assertType(parameterClause, PARAMETER_CLAUSE, CLOSURE_PARAMETER_CLAUSE);

      // Index i counts only matching parameter children, so it is the parameter's position. For
      // example, the second parameter gets index 1 when deciding whether its name is external by
      // default.
      List<T> children = getChildrenByType(parameterClause, myParameterType);
      for (int i = 0, childrenSize = children.size(); i < childrenSize; i++) {
        T item = children.get(i);
        if (type(item) == myParameterType) {
          processParameter(item, i);
        }
      }
    }

    private void processParameter(@NotNull T item, int index) {
      assertType(item, myParameterType);

      boolean isOptional = isOptional(item);
      boolean isEllipsis = isEllipsis(item);

      // A default value and a variadic marker cannot appear on the same parameter.
      assert !isOptional || !isEllipsis : "it is forbidden by grammar";

      Version swiftVersion = getSwiftVersion();
      boolean isExternalByDefault = isParameterExternalByDefault(index, getDeclarationKind(), swiftVersion);
      ParameterNames<T> names = getParameterNameElements(item, isExternalByDefault);

      assertType(item, myParameterType);
      SwiftAttributesInfo attributes = collectAttributes(item);

      // For Swift 3 or later the Swift 2 autoclosure handling is always off; for earlier versions
      // it is on when an attribute named autoclosure is present.
      boolean isSwift2Autoclosure = swiftVersion.isOrGreaterThan(3) ? false : isSwift2Autoclosure(attributes);
      VariableTypeInfo typeInfo = getTypeInfo(item, isSwift2Autoclosure);
      SwiftModifierInfo modifiers = getParameterModifiers(item);
      SwiftParameterNameInfo nameInfo = buildParameterNameInfo(names);

      final SwiftSymbol parameterSymbol;
      // In local scope a parameter whose local name element is missing or is not an identifier
      // pattern yields no symbol at all.
      if (myForLocalScope) {
        T nameElement = names != null ? names.getLocalNameElement() : null;
        if (nameElement == null || type(nameElement) != IDENTIFIER_PATTERN) return;

        SymbolProps props = props(attributes, nameElement);
        // The local symbol sees an inout parameter with its component type, because inside the
        // body the value is used directly.
        parameterSymbol = new SwiftLocalParameterSymbol(props, myParentSymbol, unwrapInout(typeInfo), modifiers, nameInfo, myScope);
      }
      else {
        // In global scope a symbol is always created; a parameter without an identifier-pattern
        // name gets props for an unnamed tuple item or parameter.
        T nameElement = names != null ? names.getGlobalNameElement() : null;
        SymbolProps props;
        if (nameElement != null && type(nameElement) == IDENTIFIER_PATTERN) {
          props = props(attributes, nameElement);
        }
        else {
          props = propsForUnnamedTupleItemOrParameter(item);
        }

        // Parameters with no attributes become SwiftGlobalParameterSymbol, and any attribute
        // switches to Swift2GlobalParameterSymbol.
        if (props.attributes.getAttributes().isEmpty()) {
          parameterSymbol = new SwiftGlobalParameterSymbol(props, myParentSymbol, typeInfo, modifiers, nameInfo, myScope);
        } else {
          parameterSymbol = new Swift2GlobalParameterSymbol(props, myParentSymbol, typeInfo, modifiers, nameInfo, myScope);
        }
      }

      // Passes the symbol on to the driver's consumer; in SwiftTypeBuilder that consumer is a
      // SwiftSymbolCollector.
      builder.process(parameterSymbol);
    }

    @NotNull
    private VariableTypeInfo unwrapInout(@NotNull VariableTypeInfo info) {
      UnwrapInoutTypeInfo unwrappedInfo = new UnwrapInoutTypeInfo(info);
      return unwrappedInfo;
    }

    private boolean isSwift2Autoclosure(SwiftAttributesInfo attributes) {
      // Matches only on the attribute name; any arguments the attribute has are ignored.
      for (SwiftSymbolAttribute attribute : attributes.getAttributes()) {
        if ("autoclosure".equals(attribute.getName())) return true;
      }
      return false;
    }

    protected boolean isEllipsis(@NotNull T item) {
      assertType(item, myParameterType);
      return getChildByType(item, ELLIPSIS) != null;
    }

    /**
     * A parameter counts as optional when it has an INITIALIZER child, that is, a default value.
     */
    protected boolean isOptional(T item) {
      assertType(item, myParameterType);
      T initializer = getChildByType(item, INITIALIZER);
      return initializer != null;
    }

    @NotNull
    protected VariableTypeInfo getTypeInfo(@NotNull T item, boolean isSwift2Autoclosure) {
      assertType(item, myParameterType);

      // When there is no initializer, createVariableTypeInfoFromInitializer is expected to return
      // null, and the type then comes from the annotation alone.
      T initializer = getChildByType(item, INITIALIZER);
      VariableTypeInfo initializerInfo = createVariableTypeInfoFromInitializer(initializer);
      SwiftType type = getType(item, isEllipsis(item));
      if (isSwift2Autoclosure && type instanceof Swift2AutoclosureType) {
        ((Swift2AutoclosureType)type).forceSwift2Autoclosure();
      }

      // With a default value, the annotated type and the initializer info are combined, so both
      // sources are available when the type is resolved.
      if (initializerInfo != null) {
        TypeAnnotationAndInitializerInfo info = new TypeAnnotationAndInitializerInfo(type, initializerInfo);
        return info;
      }
      TypeAnnotationInfo info = new TypeAnnotationInfo(type);
      return info;
    }

    @Nullable
    protected SwiftDeclarationKind getDeclarationKind() {
      // Null when there is no parent symbol, which leaves isParameterExternalByDefault without a
      // kind.
      return myParentSymbol != null ? myParentSymbol.getDeclarationKind() : null;
    }

    @NotNull
    private SwiftModifierInfo getParameterModifiers(@NotNull T item) {
      assertType(item, myParameterType);

      boolean inout = isInoutParameter(item);
      boolean var = getChildByType(item, VAR) != null;
      boolean let = getChildByType(item, LET) != null;
      // Any two of inout, var and let together build a set holding every modifier present. For
      // example, inout with var gives {var, inout}, so the conflict stays visible instead of one
      // modifier being picked.
      if (inout && var || inout && let || var && let) {
        EnumSet<SwiftModifierInfo.Modifier> modifiers = EnumSet.noneOf(SwiftModifierInfo.Modifier.class);
        if (var) modifiers.add(SwiftModifierInfo.Modifier.var);
        if (let) modifiers.add(SwiftModifierInfo.Modifier.let);
        if (inout) modifiers.add(SwiftModifierInfo.Modifier.inout);
        SwiftModifierInfoImpl impl = new SwiftModifierInfoImpl(modifiers);
        return impl;
      }

      if (inout) {
        SwiftModifierInfo info = SwiftModifierInfo.INOUT;
        return info;
      }
      if (var) {
        SwiftModifierInfo info = SwiftModifierInfo.VAR;
        return info;
      }
      // A parameter with none of the three keywords defaults to let.
      SwiftModifierInfo info = SwiftModifierInfo.LET;
      return info;
    }

    @NotNull
    protected SwiftType getType(@NotNull T item, boolean isEllipsis) {
      assertType(item, myParameterType);

      // A missing type annotation becomes SwiftType.UNKNOWN, so the wrapping below always has a
      // type to work on.
      SwiftType type = myTypeBuilder.buildTypeFromParameterTypeAnnotationContainer(item);
      if (type == null) {
        type = SwiftType.UNKNOWN;
      }
      // The check avoids double wrapping when the annotation already produced an inout type. For
      // example, an inout parameter annotated Int becomes an inout type with component Int.
      if (isInoutParameter(item) && !(type instanceof SwiftInoutType)) {
        type = SwiftInoutTypeImpl.newInoutType(type);
      }
      // The variadic wrapper goes on last, so it ends up outside any inout wrapper.
      if (isEllipsis) {
        type = new SwiftEllipsisTypeImpl(type, myVirtualFile, project);
      }

      SwiftType result = type;
      return result;
    }
  }
}
