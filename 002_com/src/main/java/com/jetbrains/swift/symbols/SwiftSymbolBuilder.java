/*
 * Walks a flyweight syntax tree of a Swift file and turns declarations into symbols that are
 * handed to a `Processor<OCSymbol>`. Top-level children are dispatched by element type to
 * per-declaration handlers. `#if` blocks are resolved while walking: conditions are checked
 * against the inclusion context's defined flags, the resolve configuration's platform and
 * architecture, and the Swift version. Only the branch that holds is walked. Nested builders made
 * by `newBuilder` share this builder's file, text, tree and inclusion context, but can carry a
 * different containing class, generic context and processor.
 */
package com.jetbrains.swift.symbols;
import com.intellij.lang.NodeStructure;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Consumer;
import com.intellij.util.Processor;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftModuleManager;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftType;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSymbolBuilder<T> extends BuilderDriverBase<T, PsiFile> {
  public static final Key<Integer> SYMBOL_OFFSET = Key.create("symbol offset");

  /**
   * Passed unchanged into each type alias symbol this builder creates.
   */
  @Nullable
  private TextRange myScope = null;

  /**
   * Copied into the props of symbols built here and into nested builders made by the one-argument
   * `newBuilder`; `processTopLevelElements` requires it to be null.
   */
  @Nullable
  private SwiftTypeSymbol myContainingClass;
  @Nullable
  private SwiftMemberSymbol myContext;

  private final SwiftModuleManager<OCResolveConfiguration> myModuleManager;
  private final SwiftCompilerSettings myCompilerSettings;
  private final @NotNull SwiftSymbolBuilder<T>.SwiftTypeBuilder myTypeBuilder;
  private final boolean myIsInFunctionType;

  private Version mySwiftVersion = null;

  SwiftSymbolBuilder(@NotNull PsiFile file,
                     @Nullable String text,
                     @NotNull OCInclusionContext context,
                     @NotNull FlyweightCapableTreeStructure<T> structure,
                     @NotNull NodeStructure<T> nodeStructure,
                     @NotNull Processor<OCSymbol> builder,
                     @Nullable SwiftTypeSymbol containingClass,
                     @Nullable SwiftMemberSymbol genericContext,
                     boolean isInFunctionType) {
    // The virtual file is looked up from the PSI file through `SwiftResolveUtil` and kept by the
    // base class as `myVirtualFile`.
    super(file, context, text, structure, nodeStructure, builder, SwiftResolveUtil.getVirtualFile(file));
    myTypeBuilder = new SwiftTypeBuilder();

    myContainingClass = containingClass;
    myContext = genericContext;
    myIsInFunctionType = isInFunctionType;

    myModuleManager = SwiftModuleManager.getInstance(project);
    myCompilerSettings = SwiftCompilerSettings.getInstance();

    mySwiftVersion = SwiftCompilerSettings.getSwiftVersion(file);
  }

  /**
   * Symbols built by the child go to the given processor, not to this builder's processor, so the
   * caller decides whether they are kept or dropped.
   */
  private SwiftSymbolBuilder<T> newBuilder(@Nullable SwiftTypeSymbol containingClass, @Nullable SwiftMemberSymbol genericContext, boolean isInFunctionType, @NotNull final Processor<OCSymbol> processor) {
    return new SwiftSymbolBuilder<>(file, text, context, structure, nodeStructure, processor, containingClass, genericContext, isInFunctionType);
  }

  /**
   * Keeps the current containing class, generic context and function-type flag; only the processor
   * is swapped.
   */
  private SwiftSymbolBuilder<T> newBuilder(@NotNull final Processor<OCSymbol> processor) {
    return newBuilder(myContainingClass, myContext, myIsInFunctionType, processor);
  }

  @NotNull
  protected String nodeText(final @NotNull T node) {
    return nodeTextNoIntern(node, false);
  }

  @NotNull
  SwiftSymbolBuilder<T>.SwiftTypeBuilder getTypeBuilder() {
    return myTypeBuilder;
  }

  @NotNull
  private String unescapedNodeText(final @NotNull T node) {
    return SwiftNameUtil.unescapeName(nodeText(node));
  }

  @Override
  protected int offset(@NotNull T node) {
    // A context offset stored for the file shifts every node offset, and none means no shift. For
    // example, a node at 40 with a context offset of 100 reports 140.
    final Integer offset = SwiftResolveUtil.getContextOffset(file);
    return super.offset(node) + (offset != null ? offset : 0);
  }

  public void processTopLevelElements(@NotNull T root) {
    // Only a builder without a containing class may walk top-level elements.
    assert myContainingClass == null;
    // Children whose type matches none of the branches below are skipped without a report.
    for (T elt : getChildren(root)) {
      final IElementType type = type(elt);
      if (SwiftTokenTypes.CLASSES.contains(type)) {
        processClassDeclaration(elt);
      }
      else if (type == SwiftParserTypes.VARIABLE_DECLARATION) {
        processVariableDeclaration(elt, SwiftDeclarationKind.globalVariable, isConstantVariable(elt));
      }
      else if (type == SwiftParserTypes.FUNCTION_DECLARATION) {
        processFunctionDeclaration(elt, SwiftDeclarationKind.globalFunction);
      }
      else if (type == SwiftParserTypes.OPERATOR_DECLARATION) {
        processOperatorDeclaration(elt);
      }
      else if (type == SwiftParserTypes.IMPORT_DECLARATION) {
        processImportDeclaration(elt);
      }
      else if (type == SwiftParserTypes.TYPE_ALIAS_DECLARATION) {
        processTypeAliasDeclaration(elt);
      }

      // Compiler directives
      else if (type == SwiftParserTypes.IF_DIRECTIVE) {
        // The chosen branch node is fed back into this method, so its children are walked like
        // top-level ones and nested `#if` blocks recurse the same way.
        processDirective(elt, this::processTopLevelElements);
      }

      // Precedence group declaration
      else if (type == SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION) {
        processPrecedenceGroupDeclaration(elt);
      }
    }
  }

  /**
   * A directive with no condition child, or with a condition that holds, passes itself to the
   * consumer. Otherwise an `#else` child is preferred over an `#elseif` child, and the `#elseif`
   * is re-checked recursively. If neither exists, nothing is consumed. Example: `#if A … #elseif B
   * …` with A false and B true consumes the `#elseif` node.
   */
  private void processDirective(@NotNull T directive, @NotNull Consumer<T> consumer) {
    final T condition1 = getChildByType(directive, SwiftTokenTypes.COMPILER_CONDITIONS);
    if (condition1 == null || processDirectiveCondition(condition1)) {
      consumer.consume(directive);
    }
    else {
      final T elseDirective = getChildByType(directive, SwiftParserTypes.ELSE_DIRECTIVE);
      if (elseDirective != null) {
        consumer.consume(elseDirective);
      }
      else {
        final T elseIfDirective = getChildByType(directive, SwiftParserTypes.ELSE_IF_DIRECTIVE);
        if (elseIfDirective != null) {
          processDirective(elseIfDirective, consumer);
        }
      }
    }
  }

  /**
   * Passes if the type is in the token set or equals any expected token; a mismatch is only
   * reported through `error`, and the caller carries on.
   */
  private void assertType(@NotNull T node, @Nullable TokenSet tokenSet, @NotNull IElementType... expectedTokens) {
    final IElementType type = type(node);
    if (tokenSet != null && tokenSet.contains(type)) return;
    for (IElementType et : expectedTokens) {
      if (et.equals(type)) return;
    }

    error(type, tokenSet, expectedTokens);
  }

  private void assertType(@NotNull T node, @NotNull IElementType... expectedTokens) {
    assertType(node, null, expectedTokens);
  }

  /**
   * Compares by identity, whereas the varargs overload uses `equals`.
   */
  private void assertType(@NotNull T node, @NotNull IElementType expectedToken) {
    final IElementType type = type(node);
    if (type != expectedToken) {
      error(type, null, expectedToken);
    }
  }

  @NotNull
  public SwiftPropertyDeclarationSymbol buildPropertyDeclarationSymbol(@NotNull T variableDeclaration) {
    assertType(variableDeclaration, SwiftParserTypes.VARIABLE_DECLARATION);
    final int start = offset(variableDeclaration);
    final SwiftAttributesInfo attrs = collectAttributes(variableDeclaration);
    final SymbolProps props = new SymbolProps(project, myVirtualFile, "<unnamed>", start, attrs, myContainingClass, myContext);
    return new SwiftPropertyDeclarationSymbol(props);
  }

  private static void error(@NotNull IElementType type, @Nullable TokenSet expectedTokenSet, @NotNull IElementType... expectedTokens) {
    String message;
    // When both a set and single tokens are given, the message shows their union as one set.
    if (expectedTokenSet != null) {
      if (expectedTokens.length > 0) {
        //noinspection SSBasedInspection
        message = TokenSet.orSet(expectedTokenSet, TokenSet.create(expectedTokens)).toString();
      }
      else {
        message = expectedTokenSet.toString();
      }
    }
    else {
      message = Arrays.toString(expectedTokens);
    }

    OCLog.LOG.error("actual type: " + type + ", expected: " + message);
  }

  /**
   * Evaluates a compiler condition tree recursively. A flag holds when it is defined in the
   * inclusion context. A negation or parenthesized condition without an inner condition is false.
   * A conjunction with no operands is true, and a disjunction with no operands is false.
   */
  public boolean processDirectiveCondition(@NotNull T condition) {
    final IElementType type = type(condition);
    if (type == SwiftParserTypes.DIRECTIVE_FLAG) {
      return context.isDefined(nodeText(condition));
    }
    else if (type == SwiftParserTypes.DIRECTIVE_NEGATION) {
      final T expression = getChildByType(condition, SwiftTokenTypes.COMPILER_CONDITIONS);
      return expression != null && !processDirectiveCondition(expression);
    }
    else if (type == SwiftParserTypes.DIRECTIVE_PARENTHESIZED_CONDITION) {
      final T expression = getChildByType(condition, SwiftTokenTypes.COMPILER_CONDITIONS);
      return expression != null && processDirectiveCondition(expression);
    }
    else if (type == SwiftParserTypes.DIRECTIVE_CONJUNCTION) {
      for (T expression : getChildrenByType(condition, SwiftTokenTypes.COMPILER_CONDITIONS)) {
        if (!processDirectiveCondition(expression)) {
          return false;
        }
      }
      return true;
    }
    else if (type == SwiftParserTypes.DIRECTIVE_DISJUNCTION) {
      for (T expression : getChildrenByType(condition, SwiftTokenTypes.COMPILER_CONDITIONS)) {
        if (processDirectiveCondition(expression)) {
          return true;
        }
      }
      return false;
    }
    else if (type == SwiftParserTypes.DIRECTIVE_CALL) {
      final List<T> args = getChildrenByType(condition, SwiftParserTypes.IDENTIFIER);
      // Only a call with exactly two identifiers is checked, such as `os(iOS)` or `arch(x86_64)`.
      // Other function names, other arities or an unknown configuration fall through to the final
      // false.
      if (args.size() == 2) {
        final String func = nodeText(args.get(0));
        final String arg = nodeText(args.get(1));
        final OCResolveConfiguration configuration = getConfiguration();
        if (configuration != null) {
          if ("os".equals(func)) {
            return myCompilerSettings.isPlatform(configuration, arg);
          }
          else if ("arch".equals(func)) {
            return myCompilerSettings.isArchitecture(configuration, arg);
          }
        }
      }
    }
    else if (type == SwiftParserTypes.DIRECTIVE_BOOLEAN) {
      // `Boolean.valueOf` gives true only for the text "true", ignoring case; any other text is
      // false.
      return Boolean.valueOf(nodeText(condition));
    }
    else if (type == SwiftParserTypes.DIRECTIVE_LANG_VERSION) {
      final T langVer = getChildByType(condition, SwiftParserTypes.LANG_VERSION);
      if (langVer == null) return false;
      final List<T> version = getChildrenByType(langVer, SwiftParserTypes.DECIMAL_LITERAL);
      // Accepts one or two numbers: `swift(>=4.2)` gives major 4 and minor 2, while `swift(>=5)`
      // gives major 5 and a null minor. Three or more parts are rejected.
      if (version.isEmpty() || version.size() > 2) return false;
      try {
        final int major = Integer.parseInt(nodeText(version.get(0)));
        final Integer minor = version.size() == 2 ? Integer.parseInt(nodeText(version.get(1))) : null;
        return getSwiftVersion().isOrGreaterThan(major, minor);
      }
      catch (NumberFormatException e) {
        // Ignore bad formatted #if swift(>= condition
      }
    }
    else {
      // Reaching here means the caller passed a node that is not one of the condition kinds above.
      throw new IllegalArgumentException(type.toString());
    }
    // Reached by the unmatched call cases and by unparsable version numbers, all of which count as
    // false.
    return false;
  }

  @Nullable // null if configuration is unknown
  private OCResolveConfiguration getConfiguration() {
    // A null configuration makes every `os`/`arch` condition evaluate to false.
    return context.getConfiguration();
  }

  /**
   * The alias symbol is created before its right side is built, so the child builder can use it as
   * generic context. The child has no containing class and is not in a function type. Its
   * processor accepts everything and keeps nothing, so symbols made while building the alias type
   * are discarded. Generics are set after the alias, and only then is the finished symbol passed
   * to this builder's processor.
   */
  private void processTypeAliasDeclaration(@NotNull final T typeAlias) {
    assertType(typeAlias, SwiftParserTypes.TYPE_ALIAS_DECLARATION);
    T identifier = getChildByType(typeAlias, SwiftParserTypes.IDENTIFIER);
    if (identifier == null) return;

    // build symbol
    final SwiftTypeAliasSymbolImpl symbol = new SwiftTypeAliasSymbolImpl(props(typeAlias, identifier), myScope);

    // build alias
    SwiftSymbolBuilder<T> builder = newBuilder(null, symbol, false, CommonProcessors.alwaysTrue());
    builder.processTypeAliasRightSide(typeAlias, symbol);

    // build generics later
    symbol.setGenerics(processGenericClause(typeAlias));

    this.builder.process(symbol);
  }

  private void processTypeAliasRightSide(T typeAlias, SwiftTypeAliasSymbolImpl symbol) {
    assertType(typeAlias, SwiftParserTypes.TYPE_ALIAS_DECLARATION);
    T assignment = getChildByType(typeAlias, SwiftParserTypes.TYPE_ASSIGNMENT);
    // A missing assignment, or an assignment without a type child, leaves `child` null before it
    // is passed to the type builder.
    T child = assignment == null ? null : getChildByType(assignment, SwiftTokenTypes.TYPE_ELEMENTS);

    symbol.setAlias(myTypeBuilder.buildType(child));
  }

  /**
   * Unlike a type alias, the default type is built with this builder's own type builder and
   * context, not a child builder. The symbol is passed on only after its supertypes are set.
   */
  private void processAssociatedTypeDeclaration(@NotNull T associatedType) {
    assertType(associatedType, SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION);
    T identifier = getChildByType(associatedType, SwiftParserTypes.IDENTIFIER);
    if (identifier == null) return;

    T assignment = getChildByType(associatedType, SwiftParserTypes.TYPE_ASSIGNMENT);
    T valueElt = assignment == null ? null : getChildByType(assignment, SwiftTokenTypes.TYPE_ELEMENTS);
    SwiftType value = myTypeBuilder.buildType(valueElt);

    SwiftAssociatedTypeSymbol symbol = new SwiftAssociatedTypeSymbol(props(associatedType, identifier), value);

    List<SwiftClassType> supertypes = getSuperTypes(associatedType);
    symbol.setSuperClasses(supertypes);

    builder.process(symbol);
  }
}
