// Stand-in for the C-family engine: makes C-family PSI from text. There is no C-family parser here, so a fragment
// is a file of the C-family language only when a parser definition for it is registered; else null. Expressions of
// operators and operands, one-token literals and the empty statement are built as nodes.
package com.jetbrains.cidr.lang.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.cidr.lang.OCLanguage;

public final class OCElementFactory {
  private OCElementFactory() {
  }

  /** A code fragment holding one expression's text, parsed in the context element's language settings. */
  public static PsiFile expressionCodeFragment(String text, Project project, PsiElement context, boolean isPhysical,
                                               boolean resolveInContext) {
    return PsiFileFactory.getInstance(project).createFileFromText("fragment.m", OCLanguage.getInstance(), text);
  }

  /** The first element of the class in a fragment of the text, or null (no C-family parser registered). */
  private static <T extends PsiElement> T fromText(String text, PsiElement context, Class<T> aClass) {
    PsiFile file = expressionCodeFragment(text, context.getProject(), context, false, true);
    return file == null ? null : com.intellij.psi.util.PsiTreeUtil.findChildOfType(file, aClass);
  }

  /** The declaration the text holds, made in the context's settings, or null. */
  public static com.jetbrains.cidr.lang.psi.OCDeclaration declarationFromText(String text, PsiElement context) {
    return fromText(text, context, com.jetbrains.cidr.lang.psi.OCDeclaration.class);
  }

  /** The expression the text holds, made in the context's settings, or null. */
  public static com.jetbrains.cidr.lang.psi.OCExpression expressionFromText(String text, PsiElement context) {
    return fromText(text, context, com.jetbrains.cidr.lang.psi.OCExpression.class);
  }

  /** The Objective-C method of the signature's text (with an empty body when asked), or null. */
  public static com.jetbrains.cidr.lang.psi.OCMethod methodFromSignature(String signature, PsiElement context, boolean withBody,
                                                                         boolean isPhysical) {
    return fromText(withBody ? signature + " {}" : signature + ";", context, com.jetbrains.cidr.lang.psi.OCMethod.class);
  }

  private static final java.util.Map<com.intellij.psi.tree.IElementType, String> OPERATORS = java.util.Map.ofEntries(
    java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.ANDAND, "&&"), java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.OROR, "||"),
    java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.AND, "&"), java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.OR, "|"),
    java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.XOR, "^"), java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.EQEQ, "=="),
    java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.EXCLEQ, "!="), java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.LT, "<"),
    java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.LTEQ, "<="), java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.GT, ">"),
    java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.GTEQ, ">="), java.util.Map.entry(com.jetbrains.cidr.lang.parser.OCTokenTypes.EXCL, "!"));

  private static com.intellij.psi.impl.source.tree.TreeElement copyOf(PsiElement element) {
    return (com.intellij.psi.impl.source.tree.TreeElement)element.copy().getNode();
  }

  /** `lhs op rhs` of copies of the operands. */
  public static com.jetbrains.cidr.lang.psi.OCExpression binaryExpression(com.jetbrains.cidr.lang.psi.OCExpression lhs, com.jetbrains.cidr.lang.psi.OCExpression rhs,
                                                                          com.jetbrains.cidr.lang.parser.OCElementType op) {
    return new com.jetbrains.cidr.lang.psi.impl.OCBinaryExpressionImpl(copyOf(lhs), new com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl(" "),
                                                                        new com.intellij.psi.impl.source.tree.LeafPsiElement(op, OPERATORS.get(op)),
                                                                        new com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl(" "), copyOf(rhs));
  }

  /** `op operand` of a copy of the operand. */
  public static com.jetbrains.cidr.lang.psi.OCExpression unaryExpression(com.jetbrains.cidr.lang.psi.OCExpression operand, com.jetbrains.cidr.lang.parser.OCElementType op) {
    return new com.jetbrains.cidr.lang.psi.impl.OCUnaryExpressionImpl(new com.intellij.psi.impl.source.tree.LeafPsiElement(op, OPERATORS.get(op)), copyOf(operand));
  }

  /** The literal `true` or `false`. */
  public static com.jetbrains.cidr.lang.psi.OCExpression booleanConstant(boolean value, PsiElement context) {
    return new com.jetbrains.cidr.lang.psi.impl.OCLiteralExpressionImpl(new com.intellij.psi.impl.source.tree.LeafPsiElement(
      value ? com.jetbrains.cidr.lang.parser.OCTokenTypes.TRUE_CPP_KEYWORD : com.jetbrains.cidr.lang.parser.OCTokenTypes.FALSE_CPP_KEYWORD, value ? "true" : "false"));
  }

  /** The expression the text holds; without a parser, a text of one token (a number or a name) is a literal of it. */
  public static com.jetbrains.cidr.lang.psi.OCExpression expressionFromText(String text, PsiElement context, boolean physical) {
    com.jetbrains.cidr.lang.psi.OCExpression parsed = expressionFromText(text, context);
    if (parsed != null || !text.matches("\\w+")) return parsed;
    return new com.jetbrains.cidr.lang.psi.impl.OCLiteralExpressionImpl(new com.intellij.psi.impl.source.tree.LeafPsiElement(
      Character.isDigit(text.charAt(0)) ? com.jetbrains.cidr.lang.parser.OCTokenTypes.INTEGER_LITERAL : com.jetbrains.cidr.lang.parser.OCTokenTypes.IDENTIFIER, text));
  }

  /** The statement the text holds: the empty statement `;` (other statements need the parser: null). */
  public static com.jetbrains.cidr.lang.psi.OCStatement statementFromText(String text, PsiElement context) {
    return ";".equals(text.trim()) ? new com.jetbrains.cidr.lang.psi.impl.OCEmptyStatementImpl() : null;
  }

  /** A leaf of the token type with its keyword text (as the punctuator or keyword type spells it), else the type's name. */
  public static PsiElement create(com.intellij.psi.tree.IElementType type, PsiElement context) {
    String text = type == com.jetbrains.cidr.lang.parser.OCTokenTypes.THIS_CPP_KEYWORD ? "this" : type.toString();
    return new com.intellij.psi.impl.source.tree.LeafPsiElement(type, text);
  }

  /** An identifier leaf of the text. */
  public static PsiElement createIdentifier(String text, PsiElement context) {
    return new com.intellij.psi.impl.source.tree.LeafPsiElement(com.jetbrains.cidr.lang.parser.OCTokenTypes.IDENTIFIER, text);
  }

  /** An identifier leaf of the text standing where the macro's leaf stood. */
  public static PsiElement createMacroForeignIdentifier(String text, com.jetbrains.cidr.lang.preprocessor.OCMacroForeignLeafElement leaf) {
    return createIdentifier(text, leaf);
  }

  /** The namespace qualifier `text::` parsed in the context's settings, or null (no C-family parser registered). */
  public static com.jetbrains.cidr.lang.psi.OCCppNamespaceQualifier createNamespaceQualifier(String text, PsiElement context) {
    return fromText(text + "::x;", context, com.jetbrains.cidr.lang.psi.OCCppNamespaceQualifier.class);
  }

  /** A `::` token. */
  public static com.intellij.lang.ASTNode createColon2x(PsiElement context) {
    return new com.intellij.psi.impl.source.tree.LeafPsiElement(com.jetbrains.cidr.lang.parser.OCTokenTypes.COLON2X, "::");
  }

  /** A white space of one blank. */
  public static PsiElement spaceFromText(PsiElement context) {
    return new com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl(" ");
  }
}
