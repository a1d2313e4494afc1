/*
 * Quick fix that declares a missing variable, field or global from a reference expression.
 * createAtLevel looks at how the reference is used: on the left of `=`, on the left of a compound
 * operator, or only read. It also looks at what kind of type, if any, will hold the name. From
 * these it builds the declaration as source text, with `let` or `var`, an optional type with an
 * accessor block, or a copied initializer. It parses that text and inserts it before the anchor,
 * or replaces the anchor assignment. It then converts the declaration into a live template with an
 * editable keyword, an editable type and a chosen end position.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.inplace.MyLookupExpression;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.codestyle.SwiftReferenceAdjuster;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils;
import com.jetbrains.swift.psi.SwiftBinaryExpression;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftGetterClause;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftSetterClause;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypedElement;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftEnumSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class CreateSwiftVariableFromUsage extends SwiftCreateFromUsageFixBase<SwiftReferenceExpression> {
  /**
   * Constructor for a quickfix.
   *
   * @param referenceElement the reference element.
   * @param name             name, as seen in the reference.
   * @param kind             element kind.
   */
  protected CreateSwiftVariableFromUsage(@NotNull SwiftReferenceExpression referenceElement,
                                         @NotNull String name,
                                         @NotNull SwiftDeclarationKind kind) {
    super(referenceElement, name, kind);
    // Only the three variable kinds are accepted; callables are handled by a separate base class.
    LOG.assertTrue(kind == SwiftDeclarationKind.field || kind == SwiftDeclarationKind.localVariable || kind == SwiftDeclarationKind.globalVariable);
  }

  @Override
  protected void createAtLevel(@NotNull SwiftReferenceExpression variableReference,
                               @NotNull SwiftPsiElement targetLevel,
                               @NotNull Project project,
                               Editor editor) throws IncorrectOperationException {
    final PsiElement anchor = findAnchorAtContext(variableReference, targetLevel);
    final PsiElement declarationContainer = anchor != null ? anchor.getParent() : null;
    if (declarationContainer == null)
      return;

    final PsiElement expressionContext = variableReference.getContext();

    // True only when the reference is the left operand of a binary expression, for example `x` in
    // `x = 1` or `x += 1`.
    boolean isLValue = expressionContext instanceof SwiftBinaryExpression &&
                       ((SwiftBinaryExpression)expressionContext).getLeft() == variableReference;

    // For example, `x = 1` makes both assignable and mutated true, `x += 1` makes only mutated
    // true, and `print(x)` makes both false. Because "=" is in the list, assignable always implies
    // mutated.
    boolean assignable = isLValue && "=".equals(((SwiftBinaryExpression)expressionContext).getOperatorSign().getText());
    // `x += 1` and the other compound assignments change the name too, so it has to be `var`.
    boolean mutated = isLValue && ArrayUtil.contains(((SwiftBinaryExpression)expressionContext).getOperatorSign().getText(),
                                                     "=", "+=", "-=", "*=", "/=", "%=", "<<=", ">>=", "&=", "|=", "^=");

    // useTypeInfo selects the `var name: T { ... }` form, useSetter selects the protocol end
    // position, and useDefaultInitializer means the anchor assignment is replaced. useInitializer
    // only picks the keyword.
    boolean useTypeInfo = false;
    boolean useInitializer = false;
    boolean useSetter = false;
    boolean useDefaultInitializer = false;

    StringBuilder declarationBuilder = new StringBuilder();
    // Every generated declaration starts with `internal `, whatever its level.
    declarationBuilder.append("internal ");
    if (targetLevel instanceof SwiftTypeDeclaration) {
      SwiftTypeSymbol myTypeSymbol = ((SwiftTypeDeclaration)targetLevel).getSwiftSymbol();
      if (myTypeSymbol == null) {
        return;
      }

      // Protocols, extensions and enums get the computed-property form with a type and braces
      // instead of a plain `let` or `var`.
      useTypeInfo = myTypeSymbol instanceof SwiftProtocolSymbol ||
                    myTypeSymbol instanceof SwiftExtensionSymbol ||
                    myTypeSymbol instanceof SwiftEnumSymbol;

      // For a class or struct, a member that is only read becomes `let`. A mutated one, such as
      // `self.count += 1`, becomes `var count`.
      useInitializer = !useTypeInfo && !mutated;
      useSetter = myTypeSymbol instanceof SwiftProtocolSymbol;

      String keyword = useInitializer ? "let" : "var";
      declarationBuilder.append(keyword).append(" ").append(getEscapedName());

      if (useTypeInfo) {
        // Uses only the first expected type, resolved. If there is none, the type falls back to
        // SwiftType.ANY.
        List<SwiftExpectedTypeInfo> expectedTypeInfos = SwiftExpectedTypeProvider.getExpectedTypes(variableReference, false);
        SwiftType expectedType = expectedTypeInfos.size() > 0 ? expectedTypeInfos.get(0).getType() : null;
        expectedType = expectedType != null ? expectedType.resolveType() : SwiftType.ANY;

        String typeText = SwiftCreateFromUsageUtils.getTypeText(expectedType, myTypeSymbol);
        // An empty type text means the declaration gets no `: T` annotation.
        if (!StringUtil.isEmpty(typeText)) {
          declarationBuilder.append(": ").append(typeText);
        }

        // For a protocol, `p.name = v` gives `{ get set }` and a read gives `{ get }`. For an
        // extension or enum the modifiers stay empty and the text is ` {  }`, an accessor body
        // with nothing in it.
        String modifiers = "";
        if (myTypeSymbol instanceof SwiftProtocolSymbol) {
          modifiers = "get";
          if (assignable) {
            modifiers += " set";
          }
        }
        String modifierList = " { " + modifiers + " }";
        declarationBuilder.append(modifierList);
      }
    }
    else {
      PsiElement rightExpression = null;
      String keyword;
      // For example, when the anchor is the statement `x = compute()` itself, the text becomes
      // `internal let x = compute()`. That declaration later replaces the statement. If the
      // assignment is nested inside another anchor, the name is declared as `var` with no
      // initializer.
      if (assignable) {
        if (anchor instanceof SwiftBinaryExpression) {
          keyword = "let";
          rightExpression = ((SwiftBinaryExpression)anchor).getRight();
        }
        else {
          keyword = "var";
        }
      }
      else {
        // A name that is only read is declared as `let` with no initializer. A name on the left of
        // a compound operator is declared as `var`.
        keyword = mutated ? "var" : "let";
      }
      declarationBuilder.append(keyword).append(" ").append(getEscapedName());

      if (rightExpression != null) {
        declarationBuilder.append(" = ").append(rightExpression.getText());
        useDefaultInitializer = true;
      }
    }

    final SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(variableReference);
    // The text is parsed in the context of the target container and cast to a variable
    // declaration.
    SwiftVariableDeclaration declaration =
      (SwiftVariableDeclaration)factory.createStatement(declarationBuilder.toString(), declarationContainer);

    SwiftCreateFromUsageUtils.fixAttributes(declaration, variableReference);

    // Only the first pattern is checked. References in its type annotation are shortened so a
    // fully qualified type prints in its short form.
    SwiftPattern pattern = declaration.getPatternInitializerList().size() > 0
                           ? declaration.getPatternInitializerList().get(0).getPattern()
                           : null;

    SwiftTypeAnnotation typeAnnotationPart = PsiTreeUtil.getChildOfType(pattern, SwiftTypeAnnotation.class);
    SwiftTypedElement typedElement = typeAnnotationPart != null ? typeAnnotationPart.getTypeElement() : null;
    if (typedElement != null) {
      SwiftReferenceAdjuster.shortenReferences(typedElement);
    }

    if (useDefaultInitializer) {
      // The declaration already carries the right-hand side, so it takes the place of the
      // assignment rather than sitting before it. The postprocess call applies postponed
      // reformatting and returns the element that is valid afterwards.
      declaration = (SwiftVariableDeclaration)anchor.replace(declaration);
      declaration = (SwiftVariableDeclaration)CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(declaration);
    }
    else {
      declaration = insertDeclarationBeforeAnchor(declaration, anchor);
    }

    TemplateBuilderImpl builder = new TemplateBuilderImpl(declaration);
    // The `let`/`var` choice becomes an editable lookup only outside the computed-property form,
    // and only when the name is not mutated or the declaration came from `x = value`. So a local
    // `x += 1` keeps a fixed `var`, while a read-only class member offers `let` first.
    if (!useTypeInfo && (!mutated || useDefaultInitializer)) {
      LinkedHashSet<String> vars = ContainerUtil.newLinkedHashSet("let", "var");
      // The declaration came from text that contains `let` or `var` at this point, so the keyword
      // token is expected to exist.
      ASTNode keyword = declaration.getNode().findChildByType(TokenSet.create(SwiftParserTypes.LET, SwiftParserTypes.VAR));
      LOG.assertTrue(keyword != null);

      builder.replaceElement(keyword.getPsi(), new MyLookupExpression("let", vars, null, targetLevel, false, null));
    }

    // Read again from the inserted declaration, because the one parsed earlier may have been
    // replaced.
    SwiftPatternInitializer patternInitializer = declaration.getPatternInitializerList().size() > 0
                                                 ? declaration.getPatternInitializerList().get(0)
                                                 : null;
    SwiftTypeAnnotation declarationTypeAnnotation = null;
    if (patternInitializer != null) {
      declarationTypeAnnotation = PsiTreeUtil.getChildOfType(patternInitializer.getPattern(), SwiftTypeAnnotation.class);
    }

    SwiftTypedElement declarationTypeElement = null;
    if (declarationTypeAnnotation != null) {
      declarationTypeElement = declarationTypeAnnotation.getTypeElement();
    }

    // If no editor can be opened, the method returns and the inserted declaration stays in the
    // file as plain text.
    final Editor newEditor = SwiftTemplateUtils.positionCursor(project, declaration.getContainingFile(), declaration);
    if (newEditor == null)
      return;

    final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    final Document document = newEditor.getDocument();
    // PSI changes leave the document blocked for direct edits until postponed operations are
    // flushed. This must come before deleteString below.
    documentManager.doPostponedOperationsAndUnblockDocument(document);

    if (declarationTypeElement != null) {
      // Makes the type an editable variable that starts with its current text.
      builder.replaceElement(declarationTypeElement, declarationTypeElement.getText());
    }

    if (useSetter) {
      // end the template after the getter
      SwiftModifierBlock modifierBlock = PsiTreeUtil.getChildOfType(patternInitializer, SwiftModifierBlock.class);
      SwiftGetterClause getterClause = PsiTreeUtil.getChildOfType(modifierBlock, SwiftGetterClause.class);
      SwiftSetterClause setterClause = PsiTreeUtil.getChildOfType(modifierBlock, SwiftSetterClause.class);

      // A protocol property with only `get` ends the template right after the getter, leaving room
      // to type `set`. When a setter is already present, the default end position is used.
      if (getterClause != null && setterClause == null) {
        builder.setEndVariableAfter(getterClause);
      }
    }
    else if (useTypeInfo) {
      // end the template inside the getter body
      SwiftImplicitGetterClause getterClause = PsiTreeUtil.getChildOfType(patternInitializer, SwiftImplicitGetterClause.class);
      // For extensions and enums, the template ends after the first child of the empty getter's
      // code block.
      if (getterClause != null) {
        SwiftCodeBlock codeBlock = getterClause.getCodeBlock();

        PsiElement firstElement = codeBlock.getFirstChild();
        if (firstElement != null) {
          builder.setEndVariableAfter(firstElement);
        }
      }
    }

    // The template is built while the declaration's text and ranges are still valid. Only then is
    // that text deleted, so that starting the template inserts it again with its variables at the
    // caret.
    Template template = builder.buildTemplate();
    TextRange declarationRange = declaration.getTextRange();
    document.deleteString(declarationRange.getStartOffset(), declarationRange.getEndOffset());
    // start template
    SwiftTemplateUtils.startTemplate(newEditor, template, project, null, "Create variable from usage");
  }


  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // A member named `init` is never offered as a variable, because that name declares an
    // initializer in Swift.
    if (isMember() && getName().equals("init")) return false;
    return super.isAvailable(project, editor, file);
  }
}
