/*
 * Builds HTML quick-documentation hints for Swift declarations and turns `///` doc comments into
 * HTML paragraphs, on top of a CIDR documentation provider. quickDocContent dispatches on the
 * symbol behind a SwiftSymbolDeclarator to one of several hint builders. Those builders share
 * static helpers that append attributes, generics, supertypes and function signatures into one
 * StringBuilder, and SwiftType text is HTML-escaped through printType. A member's hint starts with
 * its containing type's header from classHintDoc followed by `<br>`, while top-level functions,
 * initializers, subscripts, types and global variables get a file line from declaredInHint. For
 * comments, findCommentsFor picks the PSI element whose comments count, the `///` prefix is
 * checked and stripped by two overrides, and addDocForElement joins the comments, with
 * prepareCommentText turning backticks and double asterisks into italic and bold tags.
 */
package com.jetbrains.swift.lang.documentation;

import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.documentation.CidrDocumentationProvider;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleFile;
import com.jetbrains.swift.lang.SwiftExpressionTrimRenderer;
import com.jetbrains.swift.presentation.Modifiers;
import com.jetbrains.swift.presentation.SwiftPresentationUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEnumCase;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftRawValueAssignment;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.SwiftTupleTypeElement;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftSoftType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftClassSymbolUtil;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftRequirementInfo;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.parameter.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLangDocumentationProvider extends CidrDocumentationProvider {
  /**
   * The external provider may be null and is handed unchanged to the superclass.
   */
  public SwiftLangDocumentationProvider(@Nullable ExternalProvider externalDocInfoProvider) {
    super(externalDocInfoProvider);
  }

  @Override
  protected String quickDocContent(@NotNull final PsiElement element, @Nullable PsiElement originalElement, boolean def) {
    // Only declarators carry a SwiftSymbol, so any other element gets no Swift hint.
    if (!(element instanceof SwiftSymbolDeclarator)) {
      return null;
    }

    SwiftSymbol symbol = ((SwiftSymbolDeclarator)element).getSwiftSymbol();

    // The specific symbol kinds are tested before the general SwiftTypeSymbol branch; if any of
    // them is also a SwiftTypeSymbol, moving that branch up would send it to the plain type hint
    // instead.
    if (symbol instanceof SwiftTypeAliasSymbol) {
      return typealiasHintDoc((SwiftTypeAliasSymbol)symbol);
    }

    if (symbol instanceof SwiftAssociatedTypeSymbol) {
      return associatedTypeHintDoc((SwiftAssociatedTypeSymbol)symbol);
    }

    if (symbol instanceof SwiftGenericParameterSymbol) {
      return genericParameterHintDoc((SwiftGenericParameterSymbol)symbol);
    }

    if (symbol instanceof SwiftTypeSymbol) {
      return typeHintDoc((SwiftTypeSymbol)symbol);
    }

    if (symbol instanceof SwiftCallableSymbol) {
      // The element's Swift compiler version decides where `inout` is placed in the parameter list
      // printed by printFunctionType.
      return callableHintDoc((SwiftCallableSymbol)symbol, SwiftCompilerSettings.getSwiftVersion(element));
    }

    if (symbol instanceof SwiftVariableSymbol) {
      return variableHintDoc((SwiftVariableSymbol)symbol);
    }

    if (symbol instanceof SwiftEnumCaseSymbol) {
      return enumCaseHintDoc((SwiftEnumCaseSymbol)symbol);
    }

    return null;
  }

  @NotNull
  private static String typeHintDoc(@NotNull SwiftTypeSymbol declaration) {
    StringBuilder answer = new StringBuilder();
    declaredInHint(answer, declaration);
    return answer.append(classHintDoc(declaration, true)).toString();
  }

  @NotNull
  private static String classHintDoc(@NotNull SwiftTypeSymbol declaration, boolean isThighType) {
    StringBuilder answer = new StringBuilder();
    printAttributes(answer, declaration.getSwiftAttributes());

    SwiftDeclarationKind kind = declaration.getDeclarationKind();
    answer.append(StringUtil.substringBefore(kind.name(), "Declaration")).append(" ");

    if (isThighType) {
      answer.append("<b>");
    }
    answer.append(SwiftClassSymbolUtil.getQualifiedName(declaration, false));
    if (isThighType) {
      answer.append("</b>");
    }
    printGenerics(answer, declaration);

    List<SwiftClassType> superTypes = declaration.getRawSuperTypes();
    if (!superTypes.isEmpty()) {
      answer.append(printTypes(superTypes, ": ", "", ", "));
    }

    return answer.toString();
  }

  @Nullable
  private static String callableHintDoc(@NotNull SwiftCallableSymbol declaration, @NotNull Version swiftVersion) {
    StringBuilder answer = new StringBuilder();

    boolean showType = true;
    SwiftTypeSymbol containingClass = declaration.getContainingTypeSymbol();
    if (containingClass == null) {
      declaredInHint(answer, declaration);
    }
    else {
      answer.append(classHintDoc(containingClass, false)).append("<br>");
    }

    printAttributes(answer, declaration.getSwiftAttributes());

    if (declaration instanceof SwiftFunctionSymbol) {
      answer.append("func <b>").append(declaration.getName()).append("</b>");
    }
    else if (declaration instanceof SwiftInitializerSymbol) {
      answer.append("<b>");
      answer.append(((SwiftInitializerSymbol)declaration).getInitializerName());
      answer.append("</b>");
      showType = false;
    }
    else if (declaration instanceof SwiftSubscriptSymbol) {
      answer.append("<b>subscript</b>");
    }
    else {
      return null;
    }

    // Only callables that own generic parameters get a generic clause after the name.
    if (declaration instanceof SwiftGenericOwnerSymbol) {
      printGenerics(answer, (SwiftGenericOwnerSymbol)declaration);
    }

    String throwsText = SwiftPresentationUtil.getThrowsText(declaration);

    SwiftFunctionType type = declaration.getSwiftDeclaredType();

    printFunctionType(answer, swiftVersion, throwsText, type, showType);
    return answer.toString();
  }

  @NotNull
  private static String typealiasHintDoc(@NotNull SwiftTypeAliasSymbol declaration) {
    StringBuilder answer = new StringBuilder();

    SwiftTypeSymbol containingClass = declaration.getContainingTypeSymbol();
    if (containingClass != null) {
      answer.append(classHintDoc(containingClass, false)).append("<br>");
    }

    answer.append("typealias <b>").append(declaration.getName()).append("</b>");

    printGenerics(answer, declaration);

    SwiftType target = declaration.getTarget();
    // Example: an alias Pair with a resolved target prints as "typealias <b>Pair</b> = " followed
    // by the escaped target type text.
    if (target != SwiftType.UNKNOWN) answer.append(" = ").append(printType(target));

    return answer.toString();
  }

  @NotNull
  private static String genericParameterHintDoc(@NotNull SwiftGenericParameterSymbol parameter) {
    StringBuilder answer = new StringBuilder();
    answer.append("generic parameter <b>").append(parameter.getName()).append("</b>");

    List<SwiftClassType> superTypes = parameter.getSuperTypes();
    printSuperTypes(answer, superTypes);

    return answer.toString();
  }

  @NotNull
  private static String associatedTypeHintDoc(@NotNull SwiftAssociatedTypeSymbol element) {
    StringBuilder answer = new StringBuilder();
    answer.append("associated type <b>").append(element.getName()).append("</b>");

    List<SwiftClassType> superTypes = element.getSuperTypes();
    printSuperTypes(answer, superTypes);

    return answer.toString();
  }

  @Nullable
  private static String variableHintDoc(@NotNull SwiftVariableSymbol symbol) {
    SwiftDeclarationKind kind = symbol.getDeclarationKind();

    if (kind != SwiftDeclarationKind.field &&
        kind != SwiftDeclarationKind.globalVariable &&
        kind != SwiftDeclarationKind.localVariable &&
        kind != SwiftDeclarationKind.parameter &&
        kind != SwiftDeclarationKind.inlinedParameter) {
      return null;
    }

    StringBuilder answer = new StringBuilder();
    if (kind == SwiftDeclarationKind.field) {
      // A field-kind symbol is cast to SwiftPropertySymbol to reach its containing type.
      SwiftTypeSymbol containingClass = ((SwiftPropertySymbol)symbol).getContainingTypeSymbol();
      if (containingClass != null) {
        answer.append(classHintDoc(containingClass, false)).append("<br>");
      }
    }
    else if (kind == SwiftDeclarationKind.globalVariable) {
      declaredInHint(answer, symbol);
    }

    printAttributes(answer, symbol.getSwiftAttributes());

    // Parameters get no let/var keyword. Parameter symbols print external and internal names, and
    // other inlined parameters print the presentable name.
    boolean isParameter = kind == SwiftDeclarationKind.parameter || kind == SwiftDeclarationKind.inlinedParameter;
    if (!isParameter) {
      answer.append(symbol.isLet() ? "let " : "var ");
      answer.append("<b>").append(symbol.getPresentableName()).append("</b>");
    }
    else if (symbol instanceof SwiftParameterSymbol) {
      printParameterNames((SwiftParameterSymbol)symbol, answer);
    }
    else {
      answer.append("<b>").append(symbol.getPresentableName()).append("</b>");
    }

    SwiftType type = symbol.getSwiftType();
    // The type is skipped when it is missing, UNKNOWN or a soft type.
    if (type != null && type != SwiftType.UNKNOWN && !(type instanceof SwiftSoftType)) { //todo unknown?
      answer.append(": ").append(printType(type));
    }

    SwiftExpression initializer = (symbol).getInitializer();

    if (initializer != null) {
      // The initializer is rendered as source text and escaped, because expressions can contain
      // `<`, `>` or `&`.
      answer.append(" = ").append(escapeHTML(SwiftExpressionTrimRenderer.render(initializer)));
    }

    // Modifiers are appended last, after the type and initializer.
    new Modifiers(symbol).printAll(answer);

    return answer.toString();
  }

  /**
   * The external name is bold. The internal name is bold italic when it is missing or differs from
   * the external one, and a missing internal name shows as "_". Examples: external "to" and
   * internal "dest" give "<b>to</b> <i><b>dest</b></i>"; both "x" give only "<b>x</b>"; both null
   * give "<i><b>_</b></i>".
   */
  private static void printParameterNames(@NotNull SwiftParameterSymbol symbol, @NotNull StringBuilder buffer) {
    SwiftParameterNameInfo nameInfo = symbol.getNameInfo();
    String external = nameInfo.getExternalName();
    String internal = nameInfo.getInternalName();
    boolean printExternal = external != null;
    boolean printInternal = internal == null || !internal.equals(external);

    if (printExternal) {
      buffer.append("<b>");
      buffer.append(external);
      buffer.append("</b>");
    }
    if (printInternal) {
      if (printExternal) {
        buffer.append(" ");
      }
      String internalText = internal == null ? "_" : internal;
      buffer.append("<i><b>");
      buffer.append(internalText);
      buffer.append("</b></i>");
    }
  }

  @NotNull
  private static String enumCaseHintDoc(@NotNull SwiftEnumCaseSymbol enumCase) {
    StringBuilder answer = new StringBuilder();
    SwiftTypeSymbol containingClass = enumCase.getContainingTypeSymbol();
    if (containingClass != null) {
      answer.append(classHintDoc(containingClass, false)).append("<br>");
    }

    answer.append("case <b>").append(enumCase.getName()).append("</b>");

    PsiElement element = enumCase.locateDefinition();
    if (element instanceof SwiftEnumCase) {

      SwiftRawValueAssignment rawValue = ((SwiftEnumCase)element).getRawValueAssignment();

      if (rawValue != null) {
        SwiftExpression expression = rawValue.getExpression();
        if (expression != null) {
          answer.append(" = ").append(escapeHTML(SwiftExpressionTrimRenderer.render(expression)));
        }
      }

      SwiftTupleTypeElement typeElement = ((SwiftEnumCase)element).getTupleTypeElement();
      if (typeElement != null) {
        answer.append("(");
        // A tuple item gets a "name: " label only when both its identifier and name exist, so an
        // enum case's associated values may print as "(code: Int, String)".
        answer.append(StringUtil.join(typeElement.getTupleTypeItemList(), (SwiftTupleTypeItem item) -> {
          String name = item.getName();
          PsiElement identifier = item.getNameIdentifier();
          return (identifier == null || name == null ? "" : (name + ": ")) + printType(item.getTypeElement().getType());
        }, ", "));
        answer.append(")");
      }
    }

    return answer.toString();
  }

  /**
   * With no containing file nothing is appended. Module files lose their extension before the name
   * goes to the inherited single-argument declaredInHint overload.
   */
  private static void declaredInHint(@NotNull StringBuilder answer, @NotNull SwiftSymbol element) {
    VirtualFile file = element.getContainingFile();
    if (file == null) return;
    String name = file.getName();
    if (file instanceof SwiftModuleFile) {
      name = FileUtil.getNameWithoutExtension(name);
    }
    answer.append(declaredInHint(name));
  }

  /**
   * Writes an escaped angle-bracket clause with each parameter and its constraints, then any
   * requirements after " where ". Same-type requirements use " == " and every other kind uses ":
   * ". Example: T bound to Equatable with a requirement that T.Element equals Int prints T:
   * Equatable where T.Element == Int inside the escaped brackets. Nothing is written when there
   * are no generic parameters, even if requirements exist.
   */
  private static void printGenerics(@NotNull StringBuilder answer, @NotNull SwiftGenericOwnerSymbol declaration) {
    SwiftGenericParametersInfo generics = declaration.getGenericParametersInfo();
    if (generics.getGenericParameters().isEmpty()) return;
    answer.append(escapeHTML("<"));
    boolean separator = false;
    for (SwiftGenericParameterSymbol genericParameter : generics.getGenericParameters()) {
      if (separator) answer.append(", ");
      separator = true;
      answer.append(genericParameter.getName());

      List<SwiftClassType> superTypes = genericParameter.getSuperTypes();
      printSuperTypes(answer, superTypes);
    }

    List<SwiftRequirementInfo> requirements = generics.getRequirements();
    if (!requirements.isEmpty()) {
      answer.append(" where ");
      separator = false;
      for (SwiftRequirementInfo requirement : requirements) {
        if (separator) answer.append(", ");
        separator = true;

        SwiftType first = requirement.getTargetType();
        SwiftType second = requirement.getExpectedType();

        answer.append(printType(first));
        answer.append(requirement.getKind() == SwiftRequirementInfo.Kind.sameType ? " == " : ": ");
        answer.append(printType(second));
      }
    }
    answer.append(escapeHTML(">"));
  }

  /**
   * The comma is skipped after the item that is identical, by reference, to the list's last
   * element.
   */
  private static void printSuperTypes(@NotNull StringBuilder text, @NotNull List<SwiftClassType> superTypes) {
    if (superTypes.isEmpty()) return;
    text.append(": ");
    SwiftClassType last = ContainerUtil.getLastItem(superTypes);
    for (SwiftClassType type : superTypes) {
      text.append(printType(type));
      if (type != last) text.append(", ");
    }
  }

  private static void printAttributes(@NotNull StringBuilder buffer, @NotNull SwiftAttributesInfo attributes) {
    for (SwiftSymbolAttribute attribute : attributes.getAttributes()) {
      buffer.append('@').append(attribute.getName());
      String rawValue = attribute.getRawValue();
      if (rawValue != null) {
        buffer.append('(');
        buffer.append(rawValue);
        buffer.append(')');
      }
      buffer.append(' ');
    }
    for (SwiftDeclarationSpecifiers specifier : attributes.getDeclarationsSpecifiers()) {
      buffer.append(specifier.getText()).append(' ');
    }
  }

  /**
   * Before Swift 3.0 `inout` precedes the label, giving "(inout x: Int)"; from 3.0 it sits between
   * the label and the type, giving "(x: inout Int)". A parameter without an external name shows
   * its internal name in italics with the colon, and with neither name only the type is shown.
   * Default values are appended after " = ".
   */
  private static void printFunctionType(@NotNull StringBuilder text,
                                        @NotNull Version swiftVersion,
                                        @NotNull String throwsText,
                                        @NotNull SwiftFunctionType type,
                                        boolean addReturnType) {
    text.append('(');
    List<SwiftFunctionDomainType.ParameterItem> items = type.getDomain().getItems();
    if (!items.isEmpty()) {
      SwiftFunctionDomainType.ParameterItem last = ContainerUtil.getLastItem(items);
      for (SwiftFunctionDomainType.ParameterItem item : items) {
        SwiftType parameterType = item.getSwiftType();
        boolean isInout = parameterType instanceof SwiftInoutType;

        if (swiftVersion.lessThan(3, 0) && isInout) {
          text.append("inout ");
        }

        String name = item.getExternalName();
        if (StringUtil.isEmpty(name)) {
          String internalName = item.getInternalName();
          if (!StringUtil.isEmpty(internalName)) {
            text.append("<i>").append(internalName).append(":</i> ");
          }
        }
        else {
          text.append(name).append(": ");
        }

        if (swiftVersion.isOrGreaterThan(3, 0) && isInout) {
          text.append("inout ");
        }
        text.append(printType(parameterType));

        SwiftExpression initializer = item.getInitializer();
        if (initializer != null) {
          text.append(" = ").append(escapeHTML(SwiftExpressionTrimRenderer.render(initializer)));
        }

        if (item != last) text.append(", ");
      }
    }
    text.append(")");
    // When return types are hidden, the throws text goes right after the parameter list and any
    // curried result is not printed.
    if (!addReturnType) {
      text.append(throwsText);
      return;
    }
    SwiftType image = type.getImage();
    // A function-typed result is printed as another parameter list with no arrow, so curried
    // functions read as "(a: Int)(b: Int) -> Int". The throws text is passed down, so it appears
    // only once, at the innermost level.
    if (image instanceof SwiftFunctionType) {
      printFunctionType(text, swiftVersion, throwsText, (SwiftFunctionType)image, true);
    }
    else {
      text.append(throwsText);
      // A Void result adds no arrow.
      if (!SwiftTypeUtil.equalsToVoid(image)) {
        text.append(" -> ").append(printType(image));
      }
    }
  }

  @NotNull
  private static String printType(@NotNull SwiftType type) {
    return escapeHTML(SwiftPresentationUtil.getTypeText(type));
  }

  @NotNull
  private static String printTypes(@NotNull Collection<? extends SwiftType> types, String before, String after, String separator) {
    return before + StringUtil.join(types, (SwiftType type) -> printType(type), separator) + after;
  }

  @NotNull
  @Override
  protected List<PsiComment> findCommentsFor(@Nullable PsiElement element) {

   if (element instanceof SwiftIdentifierPattern) {
      element = PsiTreeUtil.getParentOfType(element, SwiftVariableDeclaration.class);
    } else if (element instanceof SwiftOperatorSign) {
      element = PsiTreeUtil.getParentOfType(element, SwiftFunctionDeclaration.class);
    }

    // An enum case uses its own comments when it has any, and otherwise those of its parent
    // element, which can cover several cases declared together.
    if (element instanceof SwiftEnumCase) {
      List<PsiComment> comments = super.findCommentsFor(element);
      if (comments.size() > 0) return comments;

      element = element.getParent();
    }

    return super.findCommentsFor(element);
  }

  @NotNull
  @Override
  protected String stripCommentBegin(@NotNull String text) {
    text = StringUtil.trimStart(text, "///");
    return text;
  }

  @Override
  protected boolean acceptDocComment(@NotNull PsiComment comment) {
    return comment.getText().startsWith("///");
  }

  @Override
  protected void findInnerComments(@NotNull PsiElement elt, List<PsiComment> comments) {
  }

  @Override
  protected void addDocForElement(@NotNull PsiElement element, @NotNull StringBuilder answer) {
    boolean hasContent = false;
    StringBuilder content = new StringBuilder();

    IElementType type = null;

    for (PsiComment comment : findCommentsFor(element)) {
      if (type == null) {
        type = comment.getTokenType();
      } else {
        if (type != comment.getTokenType()) {
          content.append("<br>");
          type = comment.getTokenType();
        } else if (type == OCTokenTypes.BLOCK_COMMENT){
          content.append("<br>");
        }
      }

      // Escaping runs before the markup pass, so the inserted tags survive while `<` and `&` typed
      // in the comment are shown literally.
      String commentText = prepareCommentText(escapeHTML(stripCommentBegin(comment.getText())));

      if (commentText.isEmpty()) {
        content.append("<br>");
      } else {
        content.append(commentText);
        hasContent = true;
      }
    }
    if (hasContent) {
      answer.append("<p>").append(content).append("</p>");
    }
  }

  @NotNull
  private static String prepareCommentText(@NotNull String text) {
    // The backslash rules run before the general space-backtick rule, which would otherwise
    // consume the same backticks first.
    text = text.replace("\\ `", " <i>");
    text = text.replace(" `\\", " <i>\\");
    text = text.replace("`\\", "</i>");
    text = text.replace(" `", " <i>");
    text = text.replace("(`", "(<i>");
    text = text.replace("` ", "</i> ");
    text = text.replace("`,", "</i>,");
    text = text.replace("`.", "</i>.");
    text = text.replace("`_", "</i>_");
    text = text.replace("`)", "</i>)");
    text = text.replace("`:", "</i>:");
    text = text.replace("`'", "</i>'");
    // The text is already escaped, so this rule also closes italics right before an entity that
    // stands for an escaped character.
    text = text.replace("`&", "</i>&");
    text = text.replace("`;", "</i>;");
    text = text.replace("`-", "</i>-");
    text = text.replace("`{", "</i>{");
    if (text.endsWith("`")) text = text.substring(0, text.length() - 1) + "</i>";


    // Double asterisks follow the same scheme for bold: one after a space opens it, one before a
    // space, ".", "," or ":" closes it, and a trailing one closes it.
    text = text.replace(" **", " <b>");
    text = text.replace("** ", "</b> ");
    text = text.replace("**.", "</b>.");
    text = text.replace("**,", "</b>,");
    text = text.replace("**:", "</b>:");
    if (text.endsWith("**")) text = text.substring(0, text.length() - 2) + "</b>";

    // Empty text stays empty, so addDocForElement can tell a blank comment apart. Other text has
    // `<br>` after every line, including empty lines.
    if (text.isEmpty()) return text;
    StringBuilder answer = new StringBuilder();
    for (String line : StringUtil.splitByLines(text, false)) {
      answer.append(line).append("<br>");
    }
    return answer.toString();
  }
}
