/*
 * Cleans up Swift class and function declarations after a live template expands. It commits
 * documents, finds the element at the caret and deletes leftovers that empty template fields
 * leave: a bare `:` inheritance clause on a class, or a bare `->` result clause on a function. For
 * the default func template, reformatting stays on only if the stored template asks for it and the
 * function has a body. Templates are recognized as class or function declarations by regexes on
 * their text and as Swift by their string form. The processor is hidden from options and enabled
 * only for those two template kinds.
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
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.psi.SwiftClassDeclaration;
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
   * Found anywhere in the template text: `class`, whitespace, name characters, an optional colon,
   * then `{`, e.g. "class Foo: Bar {". The bracketed classes also admit a literal '|'.
   */
  private static final Pattern classStartPattern = Pattern.compile("class[\\s]+[\\w|\\s]*(:)?[\\w|\\s]*\\{(.|\\n)*");
  /**
   * Matches `func`, whitespace, a name, a parenthesized part, anything, then `{`, e.g. "func
   * load() -> Int {".
   */
  private static final Pattern funcStartPattern = Pattern.compile("func[\\s]+[\\w|\\s]*\\((.|\\n)*\\)(.|\\n)*\\{(.|\\n)*");

  private static final Logger LOG = Logger.getInstance(SwiftTemplateProcessor.class);

  public void processText(Project project, Template template, Document document, RangeMarker templateRange, Editor editor) {
    if (!isSwiftGroup(template)) {
      return;
    }
    try {
      final PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
      // The PSI must reflect the text the template just inserted, or findElementAt would see the
      // tree from before expansion.
      psiDocumentManager.commitAllDocuments();
      final PsiFile psiFile = psiDocumentManager.getPsiFile(document);
      if (psiFile == null || psiFile.getFileType() != SwiftFileType.INSTANCE) {
        return;
      }
      // After expansion the caret lies inside the generated declaration, so the enclosing class or
      // function is found from there.
      final int placeOffset = editor.getCaretModel().getCurrentCaret().getOffset();
      final PsiElement place = psiFile.findElementAt(placeOffset);
      if (place == null) {
        return;
      }
      if (isSwiftClassDeclaration(template)) {
        final SwiftClassDeclaration clazz = PsiTreeUtil.getContextOfType(place, SwiftClassDeclaration.class);
        if (clazz == null) {
          return;
        }
        fixTypeInheritanceClause(clazz);
      }
      else if (isSwiftFunctionDeclaration(template)) {
        final SwiftFunctionDeclaration fun = PsiTreeUtil.getContextOfType(place, SwiftFunctionDeclaration.class);
        if (fun != null) {
          fixFunctionResultClause(fun);
        }
        if (isDefaultFuncTemplate(template)) {
          final Template originalTemplate = getOriginalTemplate(template);
          if (originalTemplate != null) {
            // Keeps reformatting only when the stored template has it on and the generated
            // function parsed with a code block.
            template.setToReformat(originalTemplate.isToReformat() && (fun != null && fun.getCodeBlock() != null));
          }
        }
      }
      // Releases the document after PSI edits so it can be changed through the Document API again.
      psiDocumentManager.doPostponedOperationsAndUnblockDocument(document);
    }
    catch (IncorrectOperationException e) {
      LOG.error(e);
    }
  }

  /**
   * True only when the stock version of the Swift "func" template has the same key and exactly the
   * same text as the given template; user-edited text gives false.
   */
  static boolean isDefaultFuncTemplate(Template template) {
    final TemplateSettings settings = TemplateSettings.getInstance();
    final TemplateImpl userFuncTemplate = settings.getTemplate("func", "Swift");
    if (userFuncTemplate == null) {
      return false;
    }
    final Template defaultFuncTemplate = settings.getDefaultTemplate(userFuncTemplate);
    return defaultFuncTemplate != null && defaultFuncTemplate.getKey().equals(template.getKey()) &&
           template.getString().equals(defaultFuncTemplate.getString());
  }

  @Nullable
  private static Template getOriginalTemplate(Template template) {
    if (!(template instanceof TemplateImpl)) {
      return null;
    }
    TemplateSettings settings = TemplateSettings.getInstance();
    return settings.getTemplate(template.getKey(), ((TemplateImpl)template).getGroupName());
  }

  private static void fixFunctionResultClause(@NotNull SwiftFunctionDeclaration fun) throws IncorrectOperationException {
    final SwiftFunctionResult funResult = fun.getFunctionResult();
    if (funResult == null) {
      return;
    }
    final SwiftTypeElement returnType = funResult.getTypeElement();
    final String resultText = funResult.getText();
    // Deletes the result clause only if it is exactly "->" with no type, as in `func f() -> {`
    // left by an empty return type; `-> Int` stays.
    if (returnType == null && "->".equals(resultText)) {
      funResult.delete();
    }
  }

  private static void fixTypeInheritanceClause(@NotNull SwiftClassDeclaration classDeclaration) throws IncorrectOperationException {
    final SwiftTypeInheritanceClause superClause = classDeclaration.getTypeInheritanceClause();
    if (superClause == null) {
      return;
    }
    final String typeText = superClause.getText();
    // Deletes the clause only when it is a lone ":" with no inherited types, e.g. `class Foo: {`.
    if (":".equals(typeText) && superClause.getTypes().size() == 0) {
      superClause.delete();
    }
  }

  @Nls
  public String getOptionName() {
    return "";
  }

  /**
   * Never shown as a user option in the template settings.
   */
  public boolean isVisible(@NotNull final Template template, @NotNull final TemplateContext context) {
    return false;
  }

  public boolean isEnabled(Template template) {
    return isSwiftClassDeclaration(template) || isSwiftFunctionDeclaration(template);
  }

  /**
   * Both declaration checks use find(), so the pattern may match anywhere in the text, and both
   * also require the Swift group.
   */
  private static boolean isSwiftClassDeclaration(Template template) {
    final Matcher matcher = classStartPattern.matcher(template.getTemplateText());
    return isSwiftGroup(template) && matcher.find();
  }
  private static boolean isSwiftFunctionDeclaration(Template template) {
    final Matcher matcher = funcStartPattern.matcher(template.getTemplateText());
    return isSwiftGroup(template) && matcher.find();
  }
  private static boolean isSwiftGroup(Template template) {
    return template.toString().startsWith("Swift");
  }
}
