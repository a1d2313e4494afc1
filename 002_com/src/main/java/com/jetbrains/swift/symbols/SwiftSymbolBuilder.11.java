/*
 * Builds Swift variable, property and accessor-parameter symbols from syntax nodes of the generic
 * type T and passes each one to the builder. A VariableScope holds a declaration's attributes,
 * kind and constness. processVariableDeclaration sends each pattern initializer through
 * processPatternInitializer, which works out the modifiers, an effective offset and the type info,
 * then hands them to a fresh Variable that creates the symbols. Weak declarations wrap their type
 * info in WeakTypeInfo, and optional bindings wrap it in OptionalTypeInfo. Local variables and
 * accessor parameters share the myScope range, and ParameterNames chooses a parameter's local and
 * external names.
 */
package com.jetbrains.swift.symbols;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Function;
import com.intellij.util.FunctionUtil;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.parameter.SwiftInlineParameterSymbol;
import com.jetbrains.swift.symbols.variable.OptionalTypeInfo;
import com.jetbrains.swift.symbols.variable.SwiftGlobalVariableSymbolImpl;
import com.jetbrains.swift.symbols.variable.SwiftLocalVariableSymbolImpl;
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbolImpl;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbolImpl;
import com.jetbrains.swift.symbols.variable.TypeAnnotationInfo;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;
import com.jetbrains.swift.symbols.variable.WeakTypeInfo;
import java.util.Collections;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {
  /**
   * Holds the declaration kind that processVariable branches on to choose the symbol class.
   */
  static private class KindScope {
    @NotNull protected final SwiftDeclarationKind myKind;
    protected KindScope(@NotNull SwiftDeclarationKind kind) {myKind = kind;}
  }

  /**
   * Non-static, so it can reach the enclosing builder's structure, builder and myScope fields.
   */
  private class VariableScope extends KindScope {
    @NotNull private final SwiftAttributesInfo myAttributes;
    /**
     * Goes into getModifierInfo twice, negated and as is, so let and var declarations ask for
     * opposite modifier sets.
     */
    private final boolean myConstant;

    public VariableScope(@NotNull SwiftAttributesInfo attributes, @NotNull SwiftDeclarationKind kind, boolean isConstant) {
      super(kind);
      myAttributes = attributes;
      myConstant = isConstant;
    }

    // container is [first] pattern initializer or [subsequent] pattern initializer
    // f.e. var a = 1, b = 2
    //          ^       ^
    public void processPatternInitializer(@NotNull T container, @NotNull Function<VariableTypeInfo, VariableTypeInfo> typeInfoPatcher) {
      assertType(container, SwiftParserTypes.PATTERN_INITIALIZER);
      T initializer = getChildByType(container, SwiftParserTypes.INITIALIZER);

      Ref<Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo>> attributes = new Ref<>();
      SwiftModifierInfo modifierInfo = getModifierInfo(container, !myConstant, myConstant, attributes);
      // The end of this pattern initializer, so in var a = 1, b = 2 the offset for a falls after 1
      // and the offset for b after 2; only local variable symbols receive it.
      int effectiveOffset = structure.getEndOffset(container);
      // Falls back to an empty map when getModifierInfo leaves the Ref unset, which keeps the
      // @NotNull map of Variable valid.
      Variable variable = new Variable(modifierInfo, attributes.isNull() ? Collections.emptyMap() : attributes.get(), effectiveOffset);
      VariableTypeInfo initializerInfo = createVariableTypeInfoFromInitializer(initializer);
      // The patcher runs after the initializer's type info is derived, so a weak or optional
      // wrapper surrounds the inferred type; for plain declarations it is the identity.
      VariableTypeInfo patchedTypeInfo = typeInfoPatcher.fun(initializerInfo);
      variable.processDeclarationPattern(container, patchedTypeInfo);
    }

    // varDecl is var a, b = 1  or  let p = 1 -- the same for local and constant version
    public void processVariableDeclaration(@NotNull T varDecl) {
      assertType(varDecl, SwiftParserTypes.VARIABLE_DECLARATION);
      Function<VariableTypeInfo, VariableTypeInfo> typeInfoPatcher;
      if (myAttributes.getDeclarationsSpecifiers().contains(SwiftDeclarationSpecifiers.WEAK)) {
        // A null type info stays null rather than being wrapped, so a missing type stays
        // recognisable.
        typeInfoPatcher = info -> info != null ? new WeakTypeInfo(info) : null;
      } else {
        typeInfoPatcher = FunctionUtil.id();
      }
      // Each initializer gets its own Variable and offset, so var a = 1, b = 2 yields two symbols
      // with different offsets.
      for (T child : getChildrenByType(varDecl, SwiftParserTypes.PATTERN_INITIALIZER)) {
        processPatternInitializer(child, typeInfoPatcher);
      }
    }

    // e.g. if let (x, y) = point {
    //       ....
    //             ^~~^
    public void processOptionalBindingVariable(@NotNull T optionalBinding) {
      assertType(optionalBinding, SwiftParserTypes.OPTIONAL_BINDING_VARIABLE);
      T patternInitializer = getChildByType(optionalBinding, SwiftParserTypes.PATTERN_INITIALIZER);
      // A binding without a pattern initializer produces no symbol.
      if (patternInitializer != null) {
        // Unlike the weak patcher, the constructor reference is applied to whatever type info the
        // initializer gives.
        processPatternInitializer(patternInitializer, OptionalTypeInfo::new);
      }
    }

    private class Variable {
      @NotNull private final SwiftModifierInfo myModifierInfo;
      @NotNull Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo> myModifierAttributes;
      private final int myEffectiveOffset;

      Variable(@NotNull SwiftModifierInfo modifierInfo,
               @NotNull Map<SwiftModifierInfo.Modifier, SwiftAttributesInfo> modifierAttributes,
               int effectiveOffset) {
        myModifierInfo = modifierInfo;
        myModifierAttributes = modifierAttributes;
        myEffectiveOffset = effectiveOffset;
      }

      @NotNull
      public SwiftVariableSymbolImpl processVariable(@NotNull T child, @NotNull String name, @Nullable VariableTypeInfo typeInfo) {
        // Callers must have resolved real modifiers before any symbol is created.
        assert myModifierInfo != SwiftModifierInfo.EMPTY;
        SymbolProps props = props(myAttributes, child, name);
        SwiftVariableSymbolImpl symbol;
        // Only local symbols take the effective offset and myScope, and only properties take the
        // per-modifier attribute map.
        if (myKind == SwiftDeclarationKind.localVariable) {
          symbol = new SwiftLocalVariableSymbolImpl(props, typeInfo, myModifierInfo, myEffectiveOffset, myScope);
        } else if (myKind == SwiftDeclarationKind.globalVariable) {
          symbol = new SwiftGlobalVariableSymbolImpl(props, typeInfo, myModifierInfo);
        } else if (myKind == SwiftDeclarationKind.field) {
          symbol = new SwiftPropertySymbolImpl(props, myModifierInfo, myModifierAttributes, typeInfo);
        } else {
          symbol = null;
        }
        // Any kind other than the three handled ones fails this assertion, with the kind as its
        // message.
        assert symbol != null : myKind;
        builder.process(symbol);
        return symbol;
      }

      // e.g.
      //   var v: Int {
      //     set { ... }
      //         ^^^^^^^
      public void processModifierClauseParameter(@NotNull T parameterOwner) {
        IElementType type = type(parameterOwner);
        assertType(parameterOwner, SwiftParserTypes.SETTER_CLAUSE, SwiftParserTypes.WILL_SET_CLAUSE, SwiftParserTypes.DID_SET_CLAUSE);
        T identifier = getChildByType(parameterOwner, SwiftParserTypes.IDENTIFIER_PATTERN);
        // Accessor parameters get a soft type, since the clause names no type.
        TypeAnnotationInfo typeInfo = new TypeAnnotationInfo(SwiftType.SOFT);
        if (identifier != null) {
          // f.e. set(v)
          SymbolProps props = props(myAttributes, identifier);
          createAndProcessParameterForModifierClause(props, typeInfo);
        } else {
          // Implicit names follow Swift: set and willSet bind newValue, and didSet binds oldValue;
          // any other clause type yields no name and so no symbol.
          T implicit = getChildByType(parameterOwner, SwiftTokenTypes.IMPLICIT_PARAMETERS);
          if (implicit != null) {
            // f.e. set/willSet/didSet without an explicit parameter name
            String name = type == SwiftParserTypes.SETTER_CLAUSE ? "newValue" :
                          type == SwiftParserTypes.WILL_SET_CLAUSE ? "newValue" :
                          type == SwiftParserTypes.DID_SET_CLAUSE ? "oldValue" : null;

            if (name != null) {
              SymbolProps props = props(myAttributes, implicit, name);
              createAndProcessParameterForModifierClause(props, typeInfo);
            }
          }
        }
      }

      private void createAndProcessParameterForModifierClause(@NotNull SymbolProps props, @NotNull TypeAnnotationInfo typeInfo) {
        // The parameter is bound to the current myScope range, the same one local variables use.
        builder.process(new SwiftInlineParameterSymbol(props, typeInfo, myScope));
      }
    }
  }

  /**
   * For func f(ext loc: Int), first is ext and second is loc; for a lone name x, first is x and
   * second is null.
   */
  private static class ParameterNames<T> {
    @NotNull private final T first;
    @Nullable private final T second;
    private final boolean isExternalByDefault;

    ParameterNames(@NotNull T first, @Nullable T second, boolean isExternalByDefault) {
      this.first = first;
      this.second = second;
      this.isExternalByDefault = isExternalByDefault;
    }

    /**
     * @return local name of the parameter ({@link #second} if any, otherwise {@link #first})
     */
    @NotNull
    T getLocalNameElement() {
      return second != null ? second : first;
    }

    /**
     * @return global name of the parameter
     */
    @Nullable
    T getGlobalNameElement() {
      // With ext loc the result is ext; with a lone x it is x only when isExternalByDefault is
      // set, otherwise null.
      return second != null || isExternalByDefault ? first : null;
    }
  }
  /**
   * Starts as null and is shared by every local variable and inline parameter symbol created here.
   */
  @Nullable
  private TextRange myScope = null;
}
