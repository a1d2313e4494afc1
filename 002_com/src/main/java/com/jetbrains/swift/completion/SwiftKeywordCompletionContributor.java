/*
 * Offers Swift keyword completions. The constructor pairs many PSI position patterns with keyword
 * providers through extend(), and most providers are fixed lists built by SwiftCompletionUtil
 * helpers. The patterns are static fields or small factory methods built from the platform pattern
 * combinators. Several are gated on the project's Swift version through SWIFT2_2 and SWIFT3, so
 * Swift 2 and Swift 3 syntax get different lists. Statement-start positions get a dynamic provider
 * that adds return, throw, break, continue, fallthrough, catch and while according to the
 * enclosing constructs. fillCompletionVariants defers to the base class, which runs each
 * registered provider whose pattern accepts the caret element.
 */
package com.jetbrains.swift.completion;

import com.intellij.codeInsight.completion.AddSpaceInsertHandler;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.ObjectPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.completion.SwiftCompletionUtil.Keyword;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftCaseItem;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.SwiftEnumDeclaration;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftExtensionDeclaration;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftGetterClause;
import com.jetbrains.swift.psi.SwiftGuardStatement;
import com.jetbrains.swift.psi.SwiftIfStatement;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftLabeledStatement;
import com.jetbrains.swift.psi.SwiftLoopStatement;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftOperatorDeclaration;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterTypeAnnotation;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftPrecedenceGroupAssignment;
import com.jetbrains.swift.psi.SwiftPrecedenceGroupAssociativity;
import com.jetbrains.swift.psi.SwiftPrecedenceGroupDeclaration;
import com.jetbrains.swift.psi.SwiftProtocolDeclaration;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftRepeatWhileStatement;
import com.jetbrains.swift.psi.SwiftSelectorExpression;
import com.jetbrains.swift.psi.SwiftSelfExpression;
import com.jetbrains.swift.psi.SwiftStatementOwner;
import com.jetbrains.swift.psi.SwiftSwitchCase;
import com.jetbrains.swift.psi.SwiftSwitchStatement;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause;
import com.jetbrains.swift.psi.SwiftWhereClause;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.PlatformPatterns.psiFile;
import static com.intellij.patterns.StandardPatterns.and;
import static com.intellij.patterns.StandardPatterns.not;
import static com.intellij.patterns.StandardPatterns.or;
import static com.jetbrains.swift.SwiftParserTypes.*;
import static com.jetbrains.swift.completion.SwiftCompletionLocations.AFTER_L_CURLY;
import static com.jetbrains.swift.completion.SwiftCompletionLocations.TYPE_BODY;
import static com.jetbrains.swift.completion.SwiftCompletionPriority.HIGHEST_PRIORITY;
import static com.jetbrains.swift.completion.SwiftCompletionPriority.HIGH_KEYWORD_PRIORITY;
import static com.jetbrains.swift.completion.SwiftCompletionUtil.buildAfterHashKeywordLookupElement;
import static com.jetbrains.swift.completion.SwiftCompletionUtil.buildKeywordLookupElementWithoutInsertHandler;
import static com.jetbrains.swift.completion.SwiftCompletionUtil.buildWithColonKeywordLookupBuilder;
import static com.jetbrains.swift.completion.SwiftCompletionUtil.keywordHighPriority;
import static com.jetbrains.swift.completion.SwiftCompletionUtil.keywords;
import static com.jetbrains.swift.completion.SwiftCompletionUtil.keywordsHighPriority;
import static com.jetbrains.swift.completion.SwiftCompletionUtil.toKeywords;
import static com.jetbrains.swift.completion.SwiftReferencesCompletionContributor.REF_WITHOUT_QUALIFIER;

public class SwiftKeywordCompletionContributor extends CompletionContributor {

  public static final Key<Boolean> KEYWORDS_ONLY = Key.create("KEYWORDS_ONLY");

  /**
   * Matches while a precedence group's `assignment:` still lacks its value. It walks back over
   * every earlier sibling, skipping whitespace, and succeeds if any of them is an assignment
   * clause whose last child is an error element directly after a COLON token. Other kinds of
   * siblings do not stop the scan.
   */
  @SuppressWarnings("ConstantConditions")
  private static final PatternCondition<PsiElement> AFTER_PRECEDENCE_GROUP_ASSIGNMENT_VALUE =
    new PatternCondition<PsiElement>("precedence_group_assignment_value") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        while (element.getPrevSibling() != null) {
          element = element.getPrevSibling();
          if (element instanceof PsiWhiteSpace) {
            continue;
          }
          if (element instanceof SwiftPrecedenceGroupAssignment) {
            PsiElement lastChild = element.getLastChild();
            // The parser leaves an error element where the missing value should be, so "error
            // right after the colon" is how an unfinished `assignment:` is recognised;
            // getPrevSibling is assumed non-null here, which the ConstantConditions suppression
            // covers.
            if (lastChild instanceof PsiErrorElement && lastChild.getPrevSibling().getNode().getElementType() == COLON) {
              return true;
            }
          }
        }
        return false;
      }
    };

  /**
   * Same idea as the assignment condition, but only the nearest non-whitespace previous sibling is
   * examined: if it is not an associativity clause the match fails at once, and if it is, it must
   * end in an error element right after its colon, as in `associativity: |`.
   */
  @SuppressWarnings("ConstantConditions")
  private static final PatternCondition<PsiElement> AFTER_PRECEDENCE_GROUP_ASSOCIATIVITY_VALUE =
    new PatternCondition<PsiElement>("precedence_group_associativity_value") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        while (element.getPrevSibling() != null) {
          element = element.getPrevSibling();
          if (element instanceof PsiWhiteSpace) {
            continue;
          }
          if (element instanceof SwiftPrecedenceGroupAssociativity) {
            PsiElement lastChild = element.getLastChild();
            return lastChild instanceof PsiErrorElement && lastChild.getPrevSibling().getNode().getElementType() == COLON;
          } else {
            return false;
          }
        }
        return false;
      }
    };

  /**
   * Accepts any element whose file is configured for Swift 2.2 or newer; the version is looked up
   * per element through SwiftCompilerSettings.
   */
  private static final PsiElementPattern.Capture<PsiElement> SWIFT2_2 = psiElement().with(new PatternCondition<PsiElement>("swift2.2") {
    @Override
    public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
      return SwiftCompilerSettings.getSwiftVersion(element).isOrGreaterThan(2, 2);
    }
  });

  /**
   * Accepts elements configured for Swift 3.0 or newer; registrations use `.and(SWIFT3)` for Swift
   * 3 syntax and `.andNot(SWIFT3)` for lists that apply only to older versions.
   */
  private static final PsiElementPattern.Capture<PsiElement> SWIFT3 = psiElement().with(new PatternCondition<PsiElement>("swift3") {
    @Override
    public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
      return SwiftCompilerSettings.getSwiftVersion(element).isOrGreaterThan(3, 0);
    }
  });

  /**
   * Caret directly inside a reference or metatype type element, with a DOT as the previous leaf
   * once whitespace, comments and error elements are skipped, as in a type position written
   * `Foo.|`; it feeds the `Type` suggestion.
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_QUALIFIED_TYPE_REFERENCE_ELEMENT_AND_NOT_AFTER_TYPE
    = psiElement().withParent(psiElement().withElementType(TokenSet.create(REFERENCE_TYPE_ELEMENT, META_TYPE_ELEMENT)))
    .afterLeafSkipping(psiElement().whitespaceCommentEmptyOrError(), psiElement(DOT));

  /**
   * Accepts an identifier that is the name part of a qualified reference expression whose
   * qualifier is a metatype reference but not a self expression, e.g. `SomeType.|`; it drives the
   * `self` and `Type` suggestions after a type name.
   */
  private static final PsiElementPattern.Capture<PsiElement> QUALIFIED_SELF_CONDITION
    = psiElement(IDENTIFIER).with(new PatternCondition<PsiElement>("in_qualified_reference_and_not_after_self") {
    @Override
    public boolean accepts(@NotNull PsiElement psiElement, ProcessingContext context) {
      PsiElement parent = psiElement.getParent();
      if (parent instanceof SwiftReferenceExpression) {
        SwiftReferenceExpression ref = (SwiftReferenceExpression)parent;
        // The identifier must be the reference's name element; an identifier inside the qualifier
        // itself does not count.
        if (ref.getNameElement() == psiElement) {
          SwiftExpression qualifier = ref.getQualifier();
          if (qualifier != null && !(qualifier instanceof SwiftSelfExpression) && qualifier.isMetaTypeReference()) {
            return true;
          }
        }
      }
      return false;
    }
  });

  /**
   * Identifier that names a qualified reference whose qualifier is a metatype reference with a
   * SwiftProtocolMetaType type, i.e. a protocol name followed by a dot; used for the `Protocol`
   * suggestion.
   */
  private static final PsiElementPattern.Capture<PsiElement> PROTOCOL_IN_REFERENCE
    = psiElement(IDENTIFIER).with(new PatternCondition<PsiElement>("type_in_reference") {
    @Override
    public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
      PsiElement parent = element.getParent();
      if (parent instanceof SwiftReferenceExpression) {
        SwiftReferenceExpression ref = (SwiftReferenceExpression)parent;
        if (ref.getNameElement() == element) {
          SwiftExpression qualifier = ref.getQualifier();
          return qualifier != null && qualifier.isMetaTypeReference() && qualifier.getType() instanceof SwiftProtocolMetaType;
        }
      }
      return false;
    }
  });

  /**
   * An unqualified reference anywhere inside a type declaration, where instance `self` makes
   * sense.
   */
  private static final ElementPattern<? extends PsiElement> SELF_CONDITION = psiElement(IDENTIFIER).withParent(REF_WITHOUT_QUALIFIER)
    .inside(SwiftTypeDeclaration.class);

  /**
   * An unqualified reference inside a class, or an extension of a class, that has a superclass, so
   * `super` is only offered where it can resolve.
   */
  private static final ElementPattern<? extends PsiElement> SUPER_CONDITION = psiElement(IDENTIFIER).withParent(REF_WITHOUT_QUALIFIER)
    .inside(classOrExtensionOfClassWithSuperClass());

  /**
   * Unqualified reference directly inside a closure that has no signature yet, excluding positions
   * right after `,` or `{`, so `in` can be offered after the closure's parameter names.
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_INSIDE_CLOSURE =
    psiElement(IDENTIFIER).withParent(REF_WITHOUT_QUALIFIER.withParent(closureWithoutSignature()))
      .andNot(psiElement().afterLeaf(",", "{"));

  /**
   * Builds the declaration pattern used by SUPER_CONDITION. It reads the declaration's super types
   * and checks whether the first one resolves to a class symbol. For example, in `class A: B, P`,
   * where B is a class, the pattern matches, while in `class A: P`, where P is a protocol, it does
   * not.
   */
  @NotNull
  private static PsiElementPattern.Capture<SwiftTypeDeclaration> classOrExtensionOfClassWithSuperClass() {

    PsiElementPattern.Capture<SwiftTypeDeclaration> capture = psiElement(SwiftTypeDeclaration.class).with(
      new PatternCondition<SwiftTypeDeclaration>("class or extension of class with super class") {

        @Override
        public boolean accepts(@NotNull SwiftTypeDeclaration declaration, ProcessingContext context) {
          List<? extends SwiftType> superTypes = getSuperTypes(declaration);
          if (superTypes.isEmpty()) {
            return false;
          }
          // Only the first listed type is checked because Swift requires a superclass to come
          // first in an inheritance clause; a protocol in first place means there is no
          // superclass.
          SwiftType possibleSuperClass = superTypes.get(0);
          SwiftTypeSymbol symbol = SwiftTypeUtil.resolveClassTypeSymbol(possibleSuperClass);
          return symbol instanceof SwiftClassSymbol;
        }

        @NotNull
        private List<? extends SwiftType> getSuperTypes(@NotNull SwiftTypeDeclaration declaration) {
          // Classes use their own inheritance clause; extensions resolve the extended type and, if
          // it is a class, use that class symbol's super types; any other declaration kind yields
          // an empty list.
          if (declaration instanceof SwiftClassDeclaration) {
            SwiftTypeInheritanceClause superClause = ((SwiftClassDeclaration)declaration).getTypeInheritanceClause();
            if (superClause == null) {
              return Collections.emptyList();
            }
            return superClause.getTypes();
          }
          else if (declaration instanceof SwiftExtensionDeclaration) {
            SwiftTypeElement ref = ((SwiftExtensionDeclaration)declaration).getBaseClassReference();
            if (ref == null) {
              return Collections.emptyList();
            }
            SwiftType type = ref.getType();
            SwiftTypeSymbol possibleClass = SwiftTypeUtil.resolveClassTypeSymbol(type);
            if (!(possibleClass instanceof SwiftClassSymbol)) {
              return Collections.emptyList();
            }
            return possibleClass.getSuperTypes();
          }
          else {
            return Collections.emptyList();
          }
        }
      });
    return capture;
  }

  /**
   * Unqualified reference inside an extension whose extended type resolves to a protocol
   * declaration; together with type positions inside type declarations, it drives the CLASS_SELF
   * keyword.
   */
  @SuppressWarnings("ConstantConditions")
  private static final ElementPattern<? extends PsiElement> CLASS_SELF_EXPRESSION_CONDITION =
    psiElement(IDENTIFIER).withParent(REF_WITHOUT_QUALIFIER)
      .inside(psiElement(SwiftExtensionDeclaration.class).with(
        new PatternCondition<SwiftExtensionDeclaration>("protocol-extension") {
          @Override
          public boolean accepts(@NotNull SwiftExtensionDeclaration declaration, ProcessingContext context) {
            // Only an extension symbol carries a base type symbol; a missing or non-protocol base
            // makes the condition fail.
            SwiftSymbol symbol = declaration.getSwiftSymbol();
            if (symbol instanceof SwiftExtensionSymbol) {
              SwiftSymbol baseTypeSymbol = ((SwiftExtensionSymbol)symbol).getBaseTypeSymbol();
              return baseTypeSymbol != null && baseTypeSymbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
            }
            return false;
          }
        }
      ));

  /**
   * After a dot in a type position, either inside a reference type element whose qualifier
   * resolves to a protocol declaration or inside a metatype element whose first child is an
   * ANY_TYPE_ELEMENT; feeds the `Protocol` suggestion.
   */
  private static final PsiElementPattern.Capture<PsiElement> META_PROTOCOL_CONDITION = psiElement().and(afterDot()).withParent(
    StandardPatterns.or(
      psiElement(SwiftReferenceTypeElement.class).with(new PatternCondition<SwiftReferenceTypeElement>("qualified-with-protocol-type-element") {
        @Override
        public boolean accepts(@NotNull SwiftReferenceTypeElement element, ProcessingContext context) {
          SwiftReferenceTypeElement qualifier = element.getQualifier();
          // An unqualified type element has nothing to check, so it is rejected rather than
          // resolved.
          if (qualifier == null) return false;
          SwiftSymbol symbol = qualifier.resolveToSymbol();
          return symbol != null && symbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration;
        }
      }),
      psiElement(META_TYPE_ELEMENT).withFirstChild(psiElement(ANY_TYPE_ELEMENT))
    )
  );

  /**
   * Positions where `case` and `default` belong. One is an error element directly under a switch
   * statement right after its `{`, for an empty switch body. The other is an unqualified reference
   * directly inside a switch case, for a new case after existing statements.
   */
  private static final ElementPattern<PsiElement> SWITCH_BODY = StandardPatterns.or(
    psiElement().withParent(psiElement(PsiErrorElement.class).withParent(SwiftSwitchStatement.class).with(AFTER_L_CURLY)),
    psiElement().withParent(REF_WITHOUT_QUALIFIER.withParent(psiElement(SWITCH_CASE)))
  );

  /**
   * Caret inside a PLATFORM_NAME node, such as the platform argument of an availability condition.
   */
  private static PsiElementPattern.Capture<PsiElement> inPlatformName() {
    return psiElement().withParent(psiElement(PLATFORM_NAME));
  }

  /**
   * The previous leaf is `#`. Many patterns exclude this so that plain keywords do not mix with
   * the `#if` and `#selector` family, which has its own registrations.
   */
  private static final PsiElementPattern.Capture<PsiElement> AFTER_SHARP = psiElement().afterLeaf("#");

  /**
   * Any unqualified identifier reference not after `#`; `try` can start any expression.
   */
  private static final PsiElementPattern.Capture<PsiElement> TRY_CONDITION =
    psiElement(IDENTIFIER).withParent(REF_WITHOUT_QUALIFIER).andNot(AFTER_SHARP);

  /**
   * Unqualified reference whose parent is the file itself, i.e. a file-level declaration position.
   */
  private static final PsiElementPattern.Capture<PsiElement> TOP_LEVEL = psiElement()
    .withParent(REF_WITHOUT_QUALIFIER.withParent(psiFile()))
    .andNot(AFTER_SHARP);

  /**
   * Error element directly inside an operator declaration, right after its `{`: the start of a
   * Swift 2 operator body.
   */
  private static final PsiElementPattern.Capture<PsiElement> OPERATOR_BODY =
    psiElement().withParent(psiElement(PsiErrorElement.class).withParent(SwiftOperatorDeclaration.class).with(AFTER_L_CURLY));
  /**
   * Same shape for a precedence group declaration, used for the Swift 3 precedence group
   * attributes.
   */
  private static final PsiElementPattern.Capture<PsiElement> PRECEDENCE_GROUP_BODY =
                                    psiElement().withParent(psiElement(PsiErrorElement.class)
                                              .withParent(SwiftPrecedenceGroupDeclaration.class).with(AFTER_L_CURLY));
  /**
   * Direct child of an operator declaration following the `associativity` leaf, for its Swift 2
   * value.
   */
  private static final PsiElementPattern.Capture<PsiElement> AFTER_ASSOCIATIVITY =
    psiElement().withParent(SwiftOperatorDeclaration.class).afterLeaf("associativity");

  /**
   * Accepts a reference or labeled statement inside a switch case when its previous sibling,
   * skipping whitespace, comments and errors, is a case label. That label's last case item must
   * not already end in a where clause. For example, `case .a |` gets `where`, but `case .a where x
   * |` does not.
   */
  private static final PsiElementPattern.Capture<PsiElement> WHERE_IN_SWITCH =
    psiElement().withParent(psiElement().andOr(
        REF_WITHOUT_QUALIFIER,
        psiElement(LABELED_STATEMENT)
      ).withParent(psiElement(SWITCH_CASE))
      .afterSiblingSkipping(psiElement().whitespaceCommentEmptyOrError(),
                            psiElement(CASE_LABEL).withLastChildSkipping(
                              psiElement().whitespaceCommentEmptyOrError(),
                              psiElement(SwiftCaseItem.class).andNot
                              (
                                psiElement().withLastChildSkipping(psiElement().whitespaceCommentEmptyOrError(),
                                                                   psiElement(SwiftWhereClause.class))
                              )
                            )));

  /**
   * Matches right after an if statement with no final else. For `if a {} else if b {} |` the
   * condition recurses into the else-if and accepts it, but `if a {} else {} |` is rejected.
   */
  private static final PsiElementPattern.Capture<PsiElement> AFTER_IF_BLOCK =
    afterStatement(psiElement(IF_STATEMENT).with(new PatternCondition<PsiElement>("If without else") {
      @Override
      public boolean accepts(@NotNull final PsiElement element, ProcessingContext context) {
        if (!(element instanceof SwiftIfStatement)) {
          return false;
        }
        SwiftIfStatement ifStmt = (SwiftIfStatement)element;
        if (ifStmt.getElseClause() == null) {
          return true;
        }
        // An else clause holding a plain block ends the chain, so only a nested if without an else
        // keeps the position open for another `else`.
        return ifStmt.getElseClause().getIfStatement() != null && accepts(ifStmt.getElseClause().getIfStatement(), context);
      }
    })).andNot(AFTER_SHARP);

  /**
   * Unqualified reference whose previous leaf lies inside a pattern initializer or case condition.
   * The search for that ancestor stops at the nearest control-flow owner, so an enclosing
   * function's constructs are not considered; feeds `in`.
   */
  private static PsiElementPattern.Capture<PsiElement> forIn() {
    return expression().afterLeafSkipping(psiElement().whitespaceCommentEmptyOrError(), psiElement().inside(
    true, or(psiElement(SwiftPatternInitializer.class),
             psiElement(CASE_CONDITION)),
    psiElement(SwiftControlFlowOwner.class)));
  }

  /**
   * The caret's parent must follow the given statement among its siblings, ignoring whitespace,
   * comments and errors. A labeled statement whose last child matches the pattern also counts, so
   * `outer: repeat {} |` is handled like an unlabeled one.
   */
  private static PsiElementPattern.Capture<PsiElement> afterStatement(@NotNull PsiElementPattern.Capture<PsiElement> statementPattern) {
    return psiElement()
    .withParent(psiElement().afterSiblingSkipping(
      psiElement().whitespaceCommentEmptyOrError(),
      or(
        statementPattern,
        psiElement(LABELED_STATEMENT).withLastChild(statementPattern)
      )
    ));
  }

  /**
   * Unqualified reference that is the first token of a statement. From the reference it climbs
   * parents while each node is its parent's first child, until it reaches a SwiftStatementOwner.
   * `|foo` at the start of a line matches; `x = |foo` does not, because the reference is not the
   * first child of the assignment.
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_STATEMENT
    = psiElement(IDENTIFIER).withParent(REF_WITHOUT_QUALIFIER.with(new PatternCondition<SwiftReferenceExpression>("is-first-child") {
    @Override
    public boolean accepts(@NotNull SwiftReferenceExpression expression, ProcessingContext context) {
      return isFirstTokenOfStatement(expression);
    }

    private boolean isFirstTokenOfStatement(@NotNull PsiElement expression) {
      PsiElement parent = expression.getParent();
      // The recursion ends at a statement owner (accept) or at a node that is not its parent's
      // first child (reject); a null parent also rejects.
      return parent instanceof SwiftStatementOwner
             || (parent != null && parent.getFirstChild() == expression && isFirstTokenOfStatement(parent));
    }
  }));

  /**
   * Statement start inside a loop without crossing a member declaration, so a function nested in a
   * loop body does not get break/continue.
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_LOOP_STATEMENT
    = IN_STATEMENT.inside(true, psiElement(SwiftLoopStatement.class), psiElement(SwiftMemberDeclaration.class));

  private static final PsiElementPattern.Capture<PsiElement> AFTER_DO_BLOCK =
    afterStatement(psiElement(DO_CATCH_STATEMENT));

  /**
   * Statement start after a `repeat` block whose node has no WHILE child yet, where `while` is
   * given top priority.
   */
  private static final PsiElementPattern.Capture<PsiElement> AFTER_REPEAT =
    afterStatement(psiElement(REPEAT_WHILE_STATEMENT).with(new PatternCondition<PsiElement>("Repeat without while") {
      @Override
      public boolean accepts(@NotNull PsiElement element,
                             ProcessingContext context) {
        if (!(element instanceof SwiftRepeatWhileStatement)) {
          return false;
        }
        // A repeat statement that already has its `while` keyword is rejected.
        return element.getNode().getChildren(TokenSet.create(WHILE)).length == 0;
      }
    }));

  /**
   * Caret inside a DIRECTIVE_FLAG node, i.e. a bare condition of a conditional compilation
   * directive.
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_DIRECTIVE_FLAG =
    psiElement().withParent(psiElement(DIRECTIVE_FLAG));
  /**
   * Either a directive call name followed by `(`, skipping whitespace, or a bare directive flag;
   * `os`, `arch` and `swift` are offered here.
   */
  private static final ElementPattern<PsiElement> DIRECTIVE_CALL_NAME = StandardPatterns.or(
    psiElement().withParent(psiElement(DIRECTIVE_CALL)).beforeLeafSkipping(psiElement(PsiWhiteSpace.class), psiElement(L_PAREN)),
    IN_DIRECTIVE_FLAG
  );
  /**
   * First argument of `arch(`: the previous leaf is an L_PAREN whose own previous leaf is `arch`.
   */
  private static final PsiElementPattern.Capture<PsiElement> DIRECTIVE_ARCH_PARAMETER =
    psiElement().withParent(psiElement(DIRECTIVE_CALL)).afterLeaf(psiElement(L_PAREN).afterLeaf("arch"));
  private static final PsiElementPattern.Capture<PsiElement> DIRECTIVE_OS_PARAMETER =
    psiElement().withParent(psiElement(DIRECTIVE_CALL)).afterLeaf(psiElement(L_PAREN).afterLeaf("os"));

  /**
   * Start of a condition: inside a CONDITION_CLAUSE, with the ancestor search stopping at an
   * availability condition, right after `while`, `if`, `,` or `guard`; or right after `for` in a
   * for-in statement. Example: `if |` or `guard x, |`.
   */
  private static ElementPattern<PsiElement> atStartOfConditionClause() {
    return StandardPatterns.or(
      psiElement().inside(true,
                          psiElement(CONDITION_CLAUSE),
                          psiElement(AVAILABILITY_CONDITION))
        .afterLeafSkipping(psiElement().whitespaceCommentEmptyOrError(),
                           or(psiElement().withElementType(TokenSet.create(WHILE, IF, COMMA)),
                              psiElement().withText("guard"))),
      psiElement().inside(psiElement(FOR_IN_STATEMENT))
        .afterLeafSkipping(psiElement().whitespaceCommentEmptyOrError(),
                           psiElement(FOR))
    );
  }

  /**
   * Start of a pattern, unless it already follows `let`, `var` or `is`; this keeps `let let` from
   * being offered.
   */
  private static ElementPattern<PsiElement> atStartOfPattern() {
    return psiElement().atStartOf(psiElement(SwiftPattern.class)).andNot(
      psiElement().afterLeafSkipping(psiElement(PsiWhiteSpace.class),
                                     StandardPatterns.or(psiElement(LET), psiElement(VAR), psiElement(IS)))
    );
  }

  /**
   * Accepts callable declarations for which SwiftPsiImplUtil reports throwing parameters.
   */
  private static PatternCondition<PsiElement> callableWithThrowsParameter() {
    return new PatternCondition<PsiElement>("has `throws` parameter") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        return element instanceof SwiftCallableDeclaration
               && SwiftPsiImplUtil.hasThrowingParameters((SwiftCallableDeclaration)element);
      }
    };
  }

  /**
   * Identifier after a condition binding that has no where clause yet. The previous leaf must lie
   * inside a case condition, but not be `case` itself, or inside an optional binding variable, but
   * not be `let` or `var`. This means `where` is offered once something has been bound.
   */
  private static final PsiElementPattern.Capture<PsiElement> AFTER_BINDINGS_WITHOUT_WHERE_CLAUSE_IN_CONDITION =
    psiElement(IDENTIFIER).afterLeafSkipping(psiElement().whitespaceCommentEmptyOrError(), or(
      psiElement()
        .inside(psiElement(CASE_CONDITION).andNot(psiElement().withLastChild(psiElement(WHERE_CLAUSE))))
        .andNot(psiElement(CASE)),
      psiElement()
        .inside(psiElement(OPTIONAL_BINDING_VARIABLE).andNot(psiElement().withLastChild(psiElement(WHERE_CLAUSE))))
        .andNot(or(psiElement(LET), psiElement(VAR)))
    ));

  /**
   * Inside a guard statement's condition clause but not at the start of a condition, i.e. after at
   * least one condition, where `else` is expected.
   */
  private static ObjectPattern.Capture<PsiElement> afterConditionClauseInGuardBlock() {
    return StandardPatterns.not(atStartOfConditionClause()).and(
      psiElement().inside(psiElement(CONDITION_CLAUSE).withParent(SwiftGuardStatement.class)));
  }

  /**
   * Registrations overlap. For example, `indirect` is in the TOP_LEVEL and TYPE_BODY lists and has
   * its own registration, and `where` and `case` have several. One position can therefore get the
   * same keyword from more than one provider.
   */
  public SwiftKeywordCompletionContributor() {

    // `else` gets high priority after an if chain with no final else and after guard conditions.
    extend(CompletionType.BASIC,
           or(AFTER_IF_BLOCK, afterConditionClauseInGuardBlock()),
           keywordsHighPriority(ELSE)
    );

    extend(CompletionType.BASIC,
           or(AFTER_BINDINGS_WITHOUT_WHERE_CLAUSE_IN_CONDITION, WHERE_IN_SWITCH),
           keywordsHighPriority(WHERE)
    );

    // File-level declaration keywords and modifiers for every Swift version; the two Swift 3
    // access levels are added separately below.
    extend(CompletionType.BASIC,
           TOP_LEVEL,
           keywords(CLASS, ENUM, EXTENSION, FUNC, IMPORT, PROTOCOL, STRUCT, TYPEALIAS, PUBLIC, INTERNAL, PRIVATE,
                    "infix", "prefix", "postfix", "operator", "indirect")
    );

    extend(CompletionType.BASIC,
           TOP_LEVEL.and(SWIFT3),
           keywords("open", FILEPRIVATE)
    );

    // Member declaration keywords and modifiers for type bodies, including the ones that only
    // apply to classes or protocols.
    extend(CompletionType.BASIC,
           TYPE_BODY,
           keywords(CLASS, DEINIT, ENUM, FUNC, INIT, LET, STATIC, STRUCT, SUBSCRIPT, TYPEALIAS, VAR,
                    PUBLIC, INTERNAL, PRIVATE,
                    "override", "mutating", "nonmutating", "convenience", "required", "final", "optional", "weak",
                    "unowned", "dynamic", "lazy", "postfix", "prefix", "indirect")
    );

    extend(CompletionType.BASIC,
           TYPE_BODY.and(SWIFT3),
           keywords("open", FILEPRIVATE, "infix", "prefix", "postfix")
    );
    // Swift 2 operator declarations list precedence, associativity and assignment inside the body;
    // Swift 3 moved these to precedence groups, which are handled further down.
    extend(CompletionType.BASIC,
           OPERATOR_BODY.andNot(SWIFT3),
           keywords("precedence", "associativity", "assignment")
    );

    extend(CompletionType.BASIC,
           AFTER_ASSOCIATIVITY.andNot(SWIFT3),
           keywords("left", "right", "none")
    );

    // The provider checks IN_STATEMENT again itself; this pattern also excludes positions right
    // after `#`.
    extend(CompletionType.BASIC,
           IN_STATEMENT.andNot(AFTER_SHARP),
           statementKeywords()
    );

    // Literal keywords wherever an unqualified expression reference may appear.
    extend(CompletionType.BASIC,
           expression(),
           keywords(TRUE, FALSE, NIL)
    );

    // CLASS_SELF in an unqualified type position inside a type declaration, or as an expression
    // inside a protocol extension.
    extend(CompletionType.BASIC,
           or(and(nonQualifiedTypeElement(), psiElement().inside(SwiftTypeDeclaration.class)),
              CLASS_SELF_EXPRESSION_CONDITION),
           keywords(CLASS_SELF)
    );

    extend(CompletionType.BASIC,
           or(QUALIFIED_SELF_CONDITION, SELF_CONDITION),
           keywords(INSTANCE_SELF)
    );

    extend(CompletionType.BASIC,
           or(SUPER_CONDITION),
           keywords(SUPER)
    );

    // `Type` after a type name followed by a dot, in expressions or in type positions.
    extend(CompletionType.BASIC,
           or(QUALIFIED_SELF_CONDITION, IN_QUALIFIED_TYPE_REFERENCE_ELEMENT_AND_NOT_AFTER_TYPE),
           keywords("Type")
    );

    extend(CompletionType.BASIC,
           or(META_PROTOCOL_CONDITION, PROTOCOL_IN_REFERENCE),
           keywords("Protocol")
    );

    // Swift 3 `Any` in unqualified type positions.
    extend(CompletionType.BASIC,
           SWIFT3.and(nonQualifiedTypeElement()),
           keywords(ANY)
    );

    extend(CompletionType.BASIC,
           TRY_CONDITION,
           keywords("try")
    );

    extend(CompletionType.BASIC,
           SWITCH_BODY,
           keywordsHighPriority(CASE, DEFAULT)
    );

    // Accessor names inside a property's braces: after a modifier clause that follows a code
    // block, or as the first reference in an implicit getter body.
    extend(CompletionType.BASIC,
           inVariableModifiers(),
           keywords("get", "set", "willSet", "didSet")
    );

    extend(CompletionType.BASIC,
           forIn(),
           keywords(IN)
    );

    // Swift 2 puts `inout` and the parameter attributes at the start of the parameter.
    extend(CompletionType.BASIC,
           psiElement().atStartOf(psiElement(SwiftParameter.class)).andNot(SWIFT3),
           keywordsHighPriority(INOUT, "@autoclosure", "@escaping")
    );

    // In Swift 3 these go after the colon, inside the parameter's type annotation.
    extend(CompletionType.BASIC,
           SWIFT3.and(psiElement().afterLeafSkipping(
             psiElement().whitespaceCommentEmptyOrError(),
             psiElement(COLON))
           ).and(psiElement().inside(SwiftParameterTypeAnnotation.class)),
           keywordsHighPriority(INOUT, "@autoclosure", "@escaping")
    );

    // `let`/`var` at the start of a condition (`if let`, `while var`) or of a pattern.
    extend(CompletionType.BASIC,
           or(atStartOfConditionClause(), atStartOfPattern()),
           keywordsHighPriority(LET, VAR)
    );

    extend(CompletionType.BASIC,
           atStartOfPattern(),
           keywords(IS)
    );

    // `as` in the middle of a pattern or right after one, as in `case let x |`.
    extend(CompletionType.BASIC,
           inTheCenterOfPattern(),
           keywords(AS)
    );

    extend(CompletionType.BASIC,
           afterTypeElementOrInheritanceClauseInExtensionDeclaration(),
           keywords(WHERE)
    );

    // `case` at the start of a condition, for `if case` and `guard case` forms.
    extend(CompletionType.BASIC,
           atStartOfConditionClause(),
           keywords(CASE)
    );

    extend(CompletionType.BASIC,
           or(TOP_LEVEL, TYPE_BODY),
           keywords("indirect"));

    // After the `)` whose grandparent is a function or initializer declaration, i.e. the end of
    // its parameter list.
    extend(CompletionType.BASIC,
           psiElement().afterLeaf(psiElement(R_PAREN).withSuperParent(2, or(psiElement(FUNCTION_DECLARATION), psiElement(INITIALIZER_DECLARATION)))),
           keywordsHighPriority(THROWS, RETHROWS));

    // After the `)` of a tuple type element, which covers function types such as `(Int) |`.
    extend(CompletionType.BASIC,
           psiElement().afterLeaf(psiElement(R_PAREN).withTreeParent(psiElement(TUPLE_TYPE_ELEMENT))),
           keywords(THROWS));

    // Swift 2 only: `throws` after the final token of the listed type element forms, such as an
    // identifier, `>`, `]`, `!` or `?` closing a type.
    extend(CompletionType.BASIC,
           psiElement().andNot(SWIFT3).afterLeaf(or(
             psiElement(ANY).withTreeParent(psiElement(ANY_TYPE_ELEMENT)),
             psiElement(MORE).withTreeParent(psiElement(GENERIC_ARGUMENT_CLAUSE).withParent(psiElement(REFERENCE_TYPE_ELEMENT))),
             psiElement(MORE).withTreeParent(psiElement(PROTOCOL_COMPOSITION_TYPE_ELEMENT)),
             psiElement(IDENTIFIER).withTreeParent(psiElement(REFERENCE_TYPE_ELEMENT)),
             psiElement(IDENTIFIER).withTreeParent(psiElement(META_TYPE_ELEMENT)),
             psiElement(CLASS_SELF).withTreeParent(psiElement(REFERENCE_TYPE_ELEMENT)),
             psiElement(R_BRAKET).withTreeParent(psiElement(ARRAY_DICTIONARY_TYPE_ELEMENT)),
             psiElement(EXCL).withTreeParent(psiElement(IMPLICITLY_UNWRAPPED_OPTIONAL_TYPE_ELEMENT)),
             psiElement(QUESTION_MARK).withTreeParent(psiElement(OPTIONAL_TYPE_ELEMENT))
            )),
           keywords(THROWS));

    extend(CompletionType.BASIC,
           inPlatformName(),
           keywords(PLATFORMS_FOR_AVAILABILITY_CONDITION));

    // `associatedtype` in a protocol body, which is the caret's grandparent, for Swift 2.2 and
    // newer.
    extend(CompletionType.BASIC,
           TYPE_BODY.and(psiElement().withSuperParent(2, SwiftProtocolDeclaration.class)).and(SWIFT2_2),
           keywords(ASSOCIATEDTYPE));

    extend(CompletionType.BASIC,
           TYPE_BODY.and(psiElement().withSuperParent(2, SwiftEnumDeclaration.class)),
           keywords(CASE));

    // Directive and literal names after `#`. The two flags vary per keyword: `available` and
    // `selector` set the first, and `if` and `elseif` set the second. Their effect is defined in
    // SwiftCompletionUtil.
    extend(CompletionType.BASIC,
           AFTER_SHARP,
           keywords(buildAfterHashKeywordLookupElement("if", false, true),
                    buildAfterHashKeywordLookupElement("elseif", false, true),
                    buildAfterHashKeywordLookupElement("else", false, false),
                    buildAfterHashKeywordLookupElement("endif", false, false),
                    buildAfterHashKeywordLookupElement("available", true, false),
                    buildAfterHashKeywordLookupElement("selector", true, false),
                    buildAfterHashKeywordLookupElement("file", false, false),
                    buildAfterHashKeywordLookupElement("line", false, false),
                    buildAfterHashKeywordLookupElement("column", false, false),
                    buildAfterHashKeywordLookupElement("function", false, false)));

    extend(CompletionType.BASIC,
           AFTER_SHARP.and(SWIFT3),
           keywords(buildAfterHashKeywordLookupElement("colorLiteral", true, false),
                    buildAfterHashKeywordLookupElement("fileLiteral", true, false),
                    buildAfterHashKeywordLookupElement("imageLiteral", true, false),
                    buildAfterHashKeywordLookupElement("keyPath", true, false)));

    // Typed from scratch in an expression, these insert with parentheses; ParenthesesInsertHandler
    // with true places the caret between them for the argument.
    extend(CompletionType.BASIC,
           expression(),
           keywords(null, ParenthesesInsertHandler.getInstance(true), "#available", "#selector"));

    extend(CompletionType.BASIC,
           expression().and(SWIFT3),
           keywords(null, ParenthesesInsertHandler.getInstance(true), "#colorLiteral", "#fileLiteral", "#imageLiteral"));

    // Value-like `#` names need no parentheses.
    extend(CompletionType.BASIC,
           expression(),
           keywords("#file", "#column", "#line", "#function"));

    // Directive call names get parentheses with the caret inside, ready for the os or arch
    // argument.
    extend(CompletionType.BASIC,
           DIRECTIVE_CALL_NAME,
           keywords(null, ParenthesesInsertHandler.getInstance(true), "os", "arch"));

    // The OS list offered inside `os(` depends on the Swift version: Swift 3 and newer get the
    // larger set.
    extend(CompletionType.BASIC,
           DIRECTIVE_OS_PARAMETER.and(SWIFT3),
           keywords(OS_DIRECTIVE_PARAMETERS));

    extend(CompletionType.BASIC,
           DIRECTIVE_OS_PARAMETER.andNot(SWIFT3),
           keywords(OS_DIRECTIVE_PARAMETERS_SWIFT2));

    extend(CompletionType.BASIC,
           DIRECTIVE_ARCH_PARAMETER,
           keywords(OS_ARCH_DIRECTIVE_PARAMETERS));

    extend(CompletionType.BASIC,
           IN_DIRECTIVE_FLAG,
           keywords(TRUE, FALSE));

    // `swift` as a directive call name from Swift 2.2, with its own insert handler for the version
    // comparison.
    extend(CompletionType.BASIC,
           SWIFT2_2.and(DIRECTIVE_CALL_NAME),
           keywords(
             buildKeywordLookupElementWithoutInsertHandler("swift").withInsertHandler
               (new InsertHandler<LookupElement>() {

                 // inserts "(>=)" and leaves the caret before the closing parenthesis
                 @Override
                 public void handleInsert(InsertionContext context, LookupElement item) {
                   Document document = context.getDocument();
                   int offset = context.getEditor().getCaretModel().getOffset();
                   document.insertString(offset, "(>=)");
                   // With the caret at offset 20, the text `(>=)` fills 20 to 23 and the caret
                   // moves to 23, just after `>=`, ready for the version number.
                   context.getEditor().getCaretModel().moveToOffset(offset + 3);
                 }
               })
           ));

    // First argument of `#selector(`, where the `getter:` and `setter:` forms are offered with
    // their colon.
    extend(CompletionType.BASIC,
           psiElement().inside(SwiftSelectorExpression.class).afterLeaf("("),
           keywords(
             buildWithColonKeywordLookupBuilder("getter"),
             buildWithColonKeywordLookupBuilder("setter")
           ));

    extend(CompletionType.BASIC,
           SWIFT3.and(TOP_LEVEL),
           SwiftCompletionUtil.keywords(PRECEDENCEGROUP));

    // Attribute names at the start of a Swift 3 precedence group body, each inserted with a colon.
    extend(CompletionType.BASIC,
           ((SWIFT3).and(PRECEDENCE_GROUP_BODY)),
           SwiftCompletionUtil.keywords(
            buildWithColonKeywordLookupBuilder("higherThan"),
            buildWithColonKeywordLookupBuilder("lowerThan"),
            buildWithColonKeywordLookupBuilder("assignment"),
            buildWithColonKeywordLookupBuilder("associativity")
          ));

    // `true`/`false` only once `assignment:` is written without its value; see
    // AFTER_PRECEDENCE_GROUP_ASSIGNMENT_VALUE.
    extend(CompletionType.BASIC,
         (SWIFT3.and(psiElement().withParent(SwiftPrecedenceGroupDeclaration.class))
                      .with(AFTER_PRECEDENCE_GROUP_ASSIGNMENT_VALUE)),
         keywords(TRUE, FALSE
    ));
    // Associativity values after `associativity:` in a Swift 3 precedence group.
    extend(CompletionType.BASIC,
         SWIFT3.and(psiElement().withParent(SwiftPrecedenceGroupDeclaration.class))
           .with(AFTER_PRECEDENCE_GROUP_ASSOCIATIVITY_VALUE),
         keywords("left", "none", "right"
         ));
    extend(CompletionType.BASIC,
           IN_INSIDE_CLOSURE,
           keywords(IN));
  }

  /**
   * A closure without a signature, e.g. `{ a, b |`, where `in` has not been written yet.
   */
  @NotNull
  private static PsiElementPattern.Capture<SwiftClosureExpression> closureWithoutSignature() {
    PsiElementPattern.Capture<SwiftClosureExpression> capture =
      psiElement(SwiftClosureExpression.class)
        .with(new PatternCondition<SwiftClosureExpression>("closure-without-signature") {
          @Override
          public boolean accepts(@NotNull SwiftClosureExpression expression, ProcessingContext context) {
            return expression.getClosureSignature() == null;
          }
        });
    return capture;
  }

  /**
   * Dynamic provider for statement starts. It rechecks IN_STATEMENT, adds the common statement
   * keywords, and then adds each context-dependent keyword. Each helper checks its own enclosing
   * construct against the same caret position.
   */
  private static CompletionProvider<CompletionParameters> statementKeywords() {
    return new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        PsiElement place = parameters.getPosition();
        if (!IN_STATEMENT.accepts(place)) {
          return;
        }
        addCommonStatementKeywords(result);
        addReturn(parameters, result);
        addThrow(parameters, result);
        addFallThrough(parameters, result);
        addBreakContinue(parameters, result);
        addCatch(parameters, result);
        addWhile(parameters, result);
      }
    };
  }

  /**
   * `while` is added on every call. It gets the highest priority after a repeat block without its
   * while, and no explicit priority otherwise.
   */
  private static void addWhile(CompletionParameters parameters, CompletionResultSet result) {
    result.addElement(new Keyword(WHILE,
                                  AFTER_REPEAT.accepts(parameters.getPosition()) ? HIGHEST_PRIORITY : null,
                                  null).buildLookupElement());
  }

  /**
   * `catch` is added only right after a do statement.
   */
  private static void addCatch(CompletionParameters parameters, CompletionResultSet result) {
    if (AFTER_DO_BLOCK.accepts(parameters.getPosition())) {
      result.addElement(keywordHighPriority(CATCH).buildLookupElement());
    }
  }

  /**
   * Inside a loop, both `continue` and `break` are added, and the early return stops `break` from
   * being added twice. Otherwise, `break` is added inside a switch. It is also added inside a
   * labeled statement that sits within an if or do. None of these checks crosses a member
   * declaration boundary.
   */
  private static void addBreakContinue(CompletionParameters parameters, CompletionResultSet result) {
    if (IN_LOOP_STATEMENT.accepts(parameters.getPosition())) {
      result.addElement(keywordHighPriority(CONTINUE).buildLookupElement());
      result.addElement(keywordHighPriority(BREAK).buildLookupElement());
      return;
    }
    PsiElement place = parameters.getPosition();
    if (IN_STATEMENT.inside(true, psiElement(SwiftSwitchStatement.class), psiElement(SwiftMemberDeclaration.class)).accepts(place)) {
      result.addElement(keywordHighPriority(BREAK).buildLookupElement());
    }
    else if (IN_STATEMENT.inside(true, psiElement(SwiftLabeledStatement.class), psiElement(SwiftMemberDeclaration.class))
               .andOr(psiElement().inside(SwiftIfStatement.class),
                      psiElement().inside(SwiftDoCatchStatement.class))
               .accepts(place)) {
      // This form inserts a trailing space because breaking out of a labeled if or do needs a
      // label, as in `outer: if x { break outer }`.
      result.addElement(new Keyword(SwiftParserTypes.BREAK, HIGH_KEYWORD_PRIORITY, AddSpaceInsertHandler.INSTANCE)
                          .buildLookupElement());
    }
  }

  /**
   * `fallthrough` is added only inside a switch case, without crossing a member declaration.
   */
  private static void addFallThrough(CompletionParameters parameters, CompletionResultSet result) {
    if (IN_STATEMENT.inside(true, psiElement(SwiftSwitchCase.class), psiElement(SwiftMemberDeclaration.class))
      .accepts(parameters.getPosition())) {
      result.addElement(keywordHighPriority(FALLTHROUGH).buildLookupElement());
    }
  }

  /**
   * `throw` is always added. It is ranked high inside a guard statement, whose else body must
   * leave the scope.
   */
  private static void addThrow(CompletionParameters parameters, CompletionResultSet result) {
    boolean isInGuardStatement = IN_STATEMENT
      .inside(true, psiElement(SwiftGuardStatement.class), psiElement(SwiftMemberDeclaration.class))
      .accepts(parameters.getPosition());
    result.addElement(new Keyword(THROW, isInGuardStatement ? HIGH_KEYWORD_PRIORITY : null, null).buildLookupElement());
  }

  /**
   * Finds the nearest control-flow owner of the caret. None, or the file itself, means top-level
   * code, so `return` is not offered. Otherwise it looks for a declared result type: on the
   * closure signature for closures, or as a direct child for other owners.
   */
  private static void addReturn(CompletionParameters parameters, CompletionResultSet result) {
    PsiElement place = parameters.getPosition();
    SwiftControlFlowOwner flowOwner = PsiTreeUtil.getContextOfType(place, SwiftControlFlowOwner.class);
    if (flowOwner == null || flowOwner instanceof SwiftFile) {
      return;
    }
    InsertHandler<LookupElement> insertHandler = null;
    SwiftFunctionResult funResult;
    if (flowOwner instanceof SwiftClosureExpression) {
      // getChildOfType returns null for a null parent, so a closure without a signature ends up
      // with no result here.
      funResult = PsiTreeUtil.getChildOfType(((SwiftClosureExpression)flowOwner).getClosureSignature(), SwiftFunctionResult.class);
    }
    else {
      funResult = PsiTreeUtil.getChildOfType(flowOwner, SwiftFunctionResult.class);
    }
    if (funResult != null) {
      SwiftTypeElement typeElement = funResult.getTypeElement();
      SwiftType type = typeElement != null ? typeElement.getType().resolveType() : null;
      // A known non-Void result type means a value must follow, so the handler adds a space: `func
      // f() -> Int { ret| }` gives `return `, while `func g() { ret| }` gives a bare `return`.
      if (type != null && type != SwiftType.UNKNOWN && type != SwiftType.VOID) {
        insertHandler = AddSpaceInsertHandler.INSTANCE;
      }
    }
    else if (flowOwner instanceof SwiftGetterClause || flowOwner instanceof SwiftImplicitGetterClause) {
      insertHandler = AddSpaceInsertHandler.INSTANCE;
    }

    result.addElement(new Keyword(RETURN, HIGH_KEYWORD_PRIORITY, insertHandler)
                        .buildLookupElement());
  }

  /**
   * Keywords valid at any statement start, including local declarations, control statements, the
   * `#` literal tokens and the conditional compilation directives.
   */
  private static void addCommonStatementKeywords(@NotNull CompletionResultSet result) {
    for (Keyword kw : toKeywords(CLASS, ENUM, FUNC, LET, STRUCT, TYPEALIAS, VAR,
                                 DO, IF, FOR, SWITCH, COLUMN, FUNCTION, LINE,
                                 REPEAT, GUARD, DEFER, "#if", "#elseif", "#else", "#endif")) {
      result.addElement(kw.buildLookupElement());
    }
  }

  /**
   * Unqualified type position: the parent is a reference type element and no dot comes before it.
   */
  private static ElementPattern<PsiElement> nonQualifiedTypeElement() {
    return StandardPatterns.and(psiElement().withParent(psiElement(REFERENCE_TYPE_ELEMENT)),
                                not(SwiftKeywordCompletionContributor.afterDot()));
  }

  @SuppressWarnings("ConstantConditions")
  static PsiElementPattern.Capture<PsiElement> afterDot() {
    return psiElement().afterLeafSkipping(psiElement().whitespaceCommentEmptyOrError(), psiElement(DOT));
  }

  /**
   * Base pattern for expression keywords: any unqualified reference not immediately after `#`.
   */
  private static PsiElementPattern.Capture<PsiElement> expression() {
    return psiElement().withParent(REF_WITHOUT_QUALIFIER).andNot(AFTER_SHARP);
  }

  /**
   * Either inside a pattern but not at its start, or just after a leaf that belongs to a pattern
   * while the caret itself is outside it, e.g. right after the bound name.
   */
  private static ElementPattern<PsiElement> inTheCenterOfPattern() {
    return StandardPatterns.or(
      psiElement().inside(psiElement(SwiftPattern.class).andNot(psiElement().atStartOf(psiElement(SwiftPattern.class)))),
      psiElement().afterLeafSkipping(
        psiElement().whitespaceCommentEmptyOrError(),
        psiElement().inside(psiElement(SwiftPattern.class))
      ).andNot(psiElement().inside(psiElement(SwiftPattern.class)))
    );
  }

  /**
   * Platform names accepted in availability conditions; `*` is the wildcard for all other
   * platforms.
   */
  @NotNull public static final Set<String> PLATFORMS_FOR_AVAILABILITY_CONDITION =
    ContainerUtil.immutableSet("*", "macOS", "macOSApplicationExtension", "iOS", "OSX",
                               "watchOS", "iOSApplicationExtension", "OSXApplicationExtension",
                               "watchOSApplicationExtension", "tvOS", "tvOSApplicationExtension");

  /**
   * The availability condition platforms plus the argument labels accepted by the availability
   * attribute.
   */
  @NotNull public static final Set<String> PLATFORMS_FOR_AVAILABILITY_ATTRIBUTE =
    ContainerUtil.union(PLATFORMS_FOR_AVAILABILITY_CONDITION,
                        ContainerUtil.immutableSet("unavailable",
                                                   "introduced",
                                                   "deprecated",
                                                   "obsoleted",
                                                   "message",
                                                   "renamed",
                                                   "swift"));

  /**
   * Operating systems offered inside `os(` for Swift 3 and newer.
   */
  @NotNull public static final Set<String> OS_DIRECTIVE_PARAMETERS = ContainerUtil.immutableSet("macOS", "OSX", "tvOS", "watchOS", "iOS",
                                                                                               "Linux", "FreeBSD", "Windows", "Android", "PS4");
  
  /**
   * The smaller OS set for `os(` before Swift 3.
   */
  @NotNull public static final Set<String> OS_DIRECTIVE_PARAMETERS_SWIFT2 = ContainerUtil.immutableSet("OSX", "tvOS", "watchOS", "iOS",
                                                                                                        "Linux", "FreeBSD");

  @NotNull public static final Set<String> OS_ARCH_DIRECTIVE_PARAMETERS = ContainerUtil.immutableSet(
    "arm", "arm64", "i386", "x86_64", "powerpc64", "powerpc64le", "s390x");

  /**
   * Two accessor positions. One is an element whose parent belongs to a modifier clause that comes
   * after a code block among its siblings. The other is a reference directly inside the code block
   * of an implicit getter, right after `{`, as in `var x: Int { g| }`.
   */
  private static ElementPattern<PsiElement> inVariableModifiers() {
    return StandardPatterns.or(
      psiElement().withParent(psiElement().withParent(SwiftModifierClause.class)
                                .afterSiblingSkipping(not(psiElement(CODE_BLOCK)), psiElement(CODE_BLOCK))),
      psiElement().withParent(psiElement(REFERENCE_EXPRESSION).withParent(psiElement(CODE_BLOCK).withParent(
        psiElement(IMPLICIT_GETTER_CLAUSE))).afterLeaf("{")
      )
    );
  }

  /**
   * Right after an extension's extended type or the last inherited type in its inheritance clause.
   * The extended type can end in an identifier, `)`, `]` or `>`. This is where a generic `where`
   * clause can start, e.g. `extension Array |` or `extension A: P |`.
   */
  private static
  ElementPattern<? extends PsiElement> afterTypeElementOrInheritanceClauseInExtensionDeclaration() {
    return psiElement().afterLeafSkipping(
      psiElement().whitespaceCommentEmptyOrError(),
      StandardPatterns.or(
        psiElement(IDENTIFIER).withParent(psiElement(REFERENCE_TYPE_ELEMENT).withParent(psiElement(EXTENSION_DECLARATION))),
        psiElement(R_PAREN).withParent(psiElement(TUPLE_TYPE_ELEMENT).withParent(psiElement(EXTENSION_DECLARATION))),
        psiElement(R_BRAKET).withParent(psiElement(ARRAY_DICTIONARY_TYPE_ELEMENT).withParent(psiElement(EXTENSION_DECLARATION))),
        psiElement(MORE).withParent(psiElement(PROTOCOL_COMPOSITION_TYPE_ELEMENT).withParent(psiElement(EXTENSION_DECLARATION))),
        psiElement(IDENTIFIER)
          .withParent(
            psiElement(REFERENCE_TYPE_ELEMENT).withParent(
              psiElement(TYPE_INHERITANCE_CLAUSE).withParent(psiElement(EXTENSION_DECLARATION))))
      )
    );
  }

  /**
   * Delegates to the base implementation, which runs every provider registered in the constructor
   * whose pattern accepts the current position.
   */
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    super.fillCompletionVariants(parameters, result);
  }
}
