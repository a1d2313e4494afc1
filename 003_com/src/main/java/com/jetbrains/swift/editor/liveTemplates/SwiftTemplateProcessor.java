/*
 * After a Swift template's text is inserted, tidies the declaration it produced. A template is
 * treated as class-shaped or func-shaped by regex on its text, and as Swift when its string form
 * starts with "Swift". processText commits documents and finds the element at the caret. It then
 * climbs to the enclosing class or function and deletes a dangling ':' or '->' clause. Finally it
 * unblocks the document. isDefaultFuncTemplate is shared with the template substitutor.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.TemplateContext;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateOptionalProcessor;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
import com.jetbrains.swift.psi.SwiftEmptyTypeElement;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTemplateProcessor implements TemplateOptionalProcessor {

  /**
   * Matches "class", whitespace, word or space characters with an optional ':', then '{' and
   * anything after; find() accepts a match anywhere, e.g. "class Foo: Bar {".
   */
  private static final Pattern classStartPattern  = Pattern.compile("class[\\s]+[\\w|\\s]*(:)?[\\w|\\s]*\\{(.|\\n)*");
  /**
   * Matches "func", whitespace, a name, a parenthesised part, anything, then '{'; e.g. "func f()
   * -> Int {" matches.
   */
  private static final Pattern funcStartPattern  = Pattern.compile("func[\\s]+[\\w|\\s]*\\((.|\\n)*\\)(.|\\n)*\\{(.|\\n)*");

  private static final Logger LOG = Logger.getInstance(SwiftTemplateProcessor.class);

  @Override
  public void processText(@NotNull Project project, @NotNull Template template, @NotNull Document document,
                          RangeMarker templateRange, @NotNull Editor editor) {
    if (!isSwiftGroup(template)) {
      return;
    }
    try {
      PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
      // Committing first makes the PSI reflect the freshly inserted template text before it is
      // searched.
      psiDocumentManager.commitAllDocuments();
      PsiFile psiFile = psiDocumentManager.getPsiFile(document);
      if (psiFile == null || psiFile.getFileType() != SwiftFileType.INSTANCE) {
        return;
      }
      // The caret after insertion anchors the search; getContextOfType walks up from it to the
      // enclosing declaration.
      int placeOffset = editor.getCaretModel().getCurrentCaret().getOffset();
      PsiElement place = psiFile.findElementAt(placeOffset);
      if (place == null) return;
      if (isSwiftClassDeclaration(template)) {
        SwiftClassDeclaration clazz = PsiTreeUtil.getContextOfType(place, SwiftClassDeclaration.class);
        if (clazz == null) {
          return;
        }
        fixTypeInheritanceClause(clazz);
      }
      else if (isSwiftFunctionDeclaration(template)) {
        SwiftFunctionDeclaration fun = PsiTreeUtil.getContextOfType(place, SwiftFunctionDeclaration.class);
        if (fun != null) {
          fixFunctionResultClause(fun);
        }
        // Only the unmodified default func template has its reformat flag changed. The flag copies
        // the stored template's setting, but only when a function with a code block was found.
        // Otherwise reformatting is turned off.
        if (isDefaultFuncTemplate(template)) {
          Template originalTemplate = getOriginalTemplate(template);
          if (originalTemplate != null) {
            template.setToReformat(originalTemplate.isToReformat() && fun != null && fun.getCodeBlock() != null);
          }
        }
      }
      // The PSI deletions leave postponed document changes; this flushes them and unblocks the
      // document.
      psiDocumentManager.doPostponedOperationsAndUnblockDocument(document);
    }
    catch (IncorrectOperationException e) {
      LOG.error(e);
    }
  }

  /**
   * True only when the template has the same key and text as the platform default behind the
   * user's "func" template; returns false if no "func" template exists.
   */
  static boolean isDefaultFuncTemplate (Template template) {
    TemplateImpl userFuncTemplate = SwiftTemplateUtils.getTemplate("func");
    if (userFuncTemplate == null) {
      return false;
    }
    Template defaultFuncTemplate = TemplateSettings.getInstance().getDefaultTemplate(userFuncTemplate);
    return defaultFuncTemplate != null && defaultFuncTemplate.getKey().equals(template.getKey()) &&
           template.getString().equals(defaultFuncTemplate.getString());
  }

  /**
   * Looks up the stored template by key and group; returns null for a template that is not a
   * TemplateImpl.
   */
  @Nullable
  private static Template getOriginalTemplate(Template template) {
    if (!(template instanceof TemplateImpl)) {
      return null;
    }
    TemplateSettings settings = TemplateSettings.getInstance();
    return settings.getTemplate(template.getKey(), ((TemplateImpl)template).getGroupName());
  }

  private static void fixFunctionResultClause(@NotNull SwiftFunctionDeclaration fun) throws IncorrectOperationException {
    SwiftFunctionResult funResult = fun.getFunctionResult();
    // Without a result clause there is nothing to trim.
    if (funResult == null) {
      return;
    }
    SwiftTypeElement returnType =  funResult.getTypeElement();
    String resultText = funResult.getText();
    // "->" is deleted only when no type follows it (none, or the parser's empty type element). For example,
    // "func f() -> {" becomes "func f() {".
    if ((returnType == null || returnType instanceof SwiftEmptyTypeElement) && "->".equals(resultText)) {
      funResult.delete();
    }
  }

  private static void fixTypeInheritanceClause(@NotNull SwiftClassDeclaration classDeclaration) throws IncorrectOperationException {
    SwiftTypeInheritanceClause superClause = classDeclaration.getTypeInheritanceClause();
    if (superClause == null) {
      return;
    }
    String typeText = superClause.getText();
    // Example: "class A : {" yields clause text ":" with zero types, so the clause is deleted,
    // leaving "class A {".
    if (":".equals(typeText) && superClause.getTypes().size() == 0) {
      superClause.delete();
    }
  }

  @Nls
  public String getOptionName() {
    return "";
  }

  public boolean isVisible(@NotNull Template template, @NotNull TemplateContext context) {
    return false;
  }

  /**
   * Enabled only for templates that pass both the Swift group test and one of the two shape
   * patterns.
   */
  public boolean isEnabled(Template template) {
    return isSwiftClassDeclaration(template) || isSwiftFunctionDeclaration(template);
  }

  private static boolean isSwiftClassDeclaration(final Template template) {
    Matcher matcher = classStartPattern.matcher(template.getTemplateText());
    return isSwiftGroup(template) && matcher.find();
  }

  private static boolean isSwiftFunctionDeclaration(final Template template) {
    Matcher matcher = funcStartPattern.matcher(template.getTemplateText());
    return isSwiftGroup(template) && matcher.find();
  }

  /**
   * The group test uses the template's string form, and processText applies it first to skip
   * non-Swift templates.
   */
  private static boolean isSwiftGroup(@NotNull Template template) {
    return template.toString().startsWith("Swift");
  }
}
