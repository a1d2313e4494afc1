/*
 * Creates a new Swift type in its own file from an unresolved reference, using the new-class
 * dialog limited to the allowed declaration kinds. Once the file exists, two auxiliary actions run
 * in the order they are registered. The first renames the original reference if the user changed
 * the name in the dialog. The second opens the file, adds generic parameters and inheritance to
 * the new declaration, and starts a template on it. The reference is held through a smart pointer,
 * so each step fetches it again and does nothing if it has been invalidated.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.ide.util.EditorHelper;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.actions.newFile.NewSwiftClassAction;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftPsiElementFactory;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.types.SwiftClassType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewSwiftTypeFromReferenceAction extends NewSwiftClassAction {

  /**
   * Smart pointer that keeps the reference valid across PSI edits between construction and the
   * auxiliary actions; getReferenceElement yields null once it can no longer be restored.
   */
  @NotNull private final SmartPsiElementPointer<SwiftReferenceElement<?>> myElementPointer;
  /**
   * Name proposed when the fix was built; updateReference compares it with mySelectedName to
   * decide whether the source needs rewriting.
   */
  @NotNull private final String myInitialName;
  /**
   * Supertypes the new type should inherit; a non-empty list makes the template step wait for
   * smart mode.
   */
  @NotNull private final List<SwiftClassType> myExpectedParentClassTypes;
  /**
   * Kinds offered in the dialog; an empty list makes isAvailable return false.
   */
  @NotNull private final List<SwiftDeclarationKind> myAllowedKinds;

  public NewSwiftTypeFromReferenceAction(@NotNull SwiftReferenceElement<?> element,
                                         @NotNull String name,
                                         @NotNull List<SwiftDeclarationKind> allowedKinds,
                                         @NotNull List<SwiftClassType> expectedParentClassTypes) {
    super();
    myElementPointer = SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element);
    myInitialName = name;
    myExpectedParentClassTypes = expectedParentClassTypes;
    myAllowedKinds = allowedKinds;

    // Registration order matters: the reference is renamed and the documents committed before the
    // file is opened and the template starts.
    addAuxAction(createdElements -> updateReference());
    addAuxAction(this::openCreatedFileAndStartTemplate);
  }

  // The created file is opened by openCreatedFileAndStartTemplate instead.
  @Override
  protected void openCreatedFiles(PsiFile @NotNull [] createdElements) {}

  private void openCreatedFileAndStartTemplate(PsiFile[] createdElements) {
    // Only the first created file is used, and an empty array ends the step without opening
    // anything.
    PsiFile newFile = !ArrayUtil.isEmpty(createdElements) ? createdElements[0] : null;
    if (newFile == null) return;
    final SwiftTypeDeclaration clazz = PsiTreeUtil.findChildOfType(newFile, SwiftTypeDeclaration.class);
    SwiftReferenceElement<?> element = getReferenceElement();

    // If the reference is gone or the file holds no type declaration, the file is opened plainly
    // and no template starts.
    if (element == null || clazz == null) {
      EditorHelper.openInEditor(newFile);
    }
    else {
      openFileAndStartTemplate(newFile, newFile.getProject(), clazz, myExpectedParentClassTypes, element);
    }
  }

  private static void openFileAndStartTemplate(@NotNull final PsiFile file,
                                               @NotNull final Project project,
                                               @NotNull final SwiftTypeDeclaration newDeclaration,
                                               @NotNull final List<SwiftClassType> expectedParentClassTypes,
                                               @NotNull final SwiftReferenceElement<?> element) {

    // Generic parameters taken from the reference are added now, before the template step, which
    // may be deferred.
    SwiftCreateFromUsageUtils.addGenericParameterClause(newDeclaration, element);

    // When the reference sits directly inside a call expression, that call is handed on to caret
    // positioning and the template.
    SwiftCallExpression call = element.getContext() instanceof SwiftCallExpression ? (SwiftCallExpression)element.getContext() : null;
    // The template is offered only the kind the declaration already has.
    final List<SwiftDeclarationKind> typeKinds = Collections.singletonList(newDeclaration.getDeclarationKind());
    // The template step waits for indexes only when there is a call or there are expected parents
    // to handle; otherwise it runs at once.
    boolean shouldBeSmart = call != null || !expectedParentClassTypes.isEmpty();
    SmartPointerManager pointerManager = SmartPointerManager.getInstance(project);
    // Pointers are used because the runnable may run after dumb mode ends, by which time the PSI
    // may have been rebuilt.
    SmartPsiElementPointer<PsiFile> filePointer = pointerManager.createSmartPsiElementPointer(file);
    SmartPsiElementPointer<SwiftTypeDeclaration> newDeclarationPointer = pointerManager.createSmartPsiElementPointer(newDeclaration);
    SmartPsiElementPointer<SwiftReferenceElement<?>> elementPointer = pointerManager.createSmartPsiElementPointer(element);
    SmartPsiElementPointer<SwiftCallExpression> callPointer = call != null ? pointerManager.createSmartPsiElementPointer(call) : null;
    // The edits run as one named, grouped write command, so a single undo reverts them.
    final Runnable runnable = () -> WriteCommandAction.writeCommandAction(project)
      .withName(SwiftBundle.message("intention.create.new.swift.type.in.a.new.file"))
      .withGroupId(SwiftBundle.message("intention.create.new.swift.type.in.a.new.file"))
      .run(() -> {
        PsiFile filePointerRestored = filePointer.getElement();
        SwiftTypeDeclaration newDeclarationRestored = newDeclarationPointer.getElement();
        SwiftReferenceElement<?> elementRestored = elementPointer.getElement();

        // If any element can't be restored, the step is skipped silently.
        if (filePointerRestored != null && newDeclarationRestored != null && elementRestored != null) {
          SwiftCreateFromUsageUtils.addInheritance(newDeclarationRestored, expectedParentClassTypes, elementRestored);

          SwiftCreateFromUsageUtils.positionCaretAndStartTemplate(
            project,
            newDeclarationRestored,
            filePointerRestored,
            typeKinds,
            expectedParentClassTypes,
            callPointer == null ? null : callPointer.getElement()
          );
        }
      });

    if (shouldBeSmart) {
      DumbService.getInstance(project).runWhenSmart(runnable);
    }
    else {
      runnable.run();
    }
  }

  /**
   * Rewrites the reference to the name the user chose. For example, if the initial name is "Foo"
   * and the user typed "Bar", the usage becomes "Bar" so that it points at the new type.
   */
  private void updateReference() {

    if (myInitialName.equals(mySelectedName)) {
      return;
    }

    SwiftReferenceElement<?> myElement = getReferenceElement();
    if (myElement == null) {
      return;
    }

    PsiFile refFile = myElement.getContainingFile();
    if (refFile == null) {
      return;
    }

    PsiElement newElement = null;
    SwiftPsiElementFactory factory = SwiftPsiElementFactory.getInstance(myElement);
    // Expressions and type elements need different factory methods; other reference kinds are left
    // unchanged.
    if (myElement instanceof SwiftReferenceExpression) {
      newElement = factory.createReferenceExpressionFromText(mySelectedName, refFile, false);
    }
    else if (myElement instanceof SwiftReferenceTypeElement) {
      newElement = factory.createTypeElement(mySelectedName, refFile);
    }

    if (newElement != null) {
      myElement.replace(newElement);
      // The commit makes the replaced reference visible to the next auxiliary action.
      PsiDocumentManager.getInstance(getState().project).commitAllDocuments();
    }
  }

  @Override
  protected boolean isAvailable() {
    return !myAllowedKinds.isEmpty() && super.isAvailable();
  }

  @Nullable
  private SwiftReferenceElement<?> getReferenceElement() {
    return myElementPointer.getElement();
  }

  @Override
  protected @NotNull MyNewClassDialog createDialog(@NotNull @NlsContexts.Label String defaultName) {
    return new MyNewClassDialog(myAllowedKinds, defaultName);
  }
}
