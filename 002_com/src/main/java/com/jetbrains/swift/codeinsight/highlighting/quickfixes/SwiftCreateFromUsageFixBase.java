/*
 * Base for quick fixes that create a missing Swift declaration from an unresolved reference. The
 * constructor captures the reference, the wanted name, the declaration kind and the Swift version.
 * isAvailable and invoke both rely on findCandidates to gather the places where the declaration
 * could go. With a qualifier, that place is the qualifier type's definition (or a project
 * extension of a library type); without one, it is a context chosen by kind. invoke either uses
 * the single candidate directly or lets the user pick from a popup. The choice flows through
 * processCandidate into a write command that calls the subclass's createAtLevel, which can use
 * findAnchorAtContext and insertDeclarationBeforeAnchor to place the text.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.lang.ASTFactory;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.presentation.java.SymbolPresentationUtil;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftNamedMemberDeclaration;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypedElement;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the kind of reference the fix starts from; subclasses implement createAtLevel and may widen
 * the candidates through shouldCollectBases or the context getters.
 */
public abstract class SwiftCreateFromUsageFixBase<T extends SwiftReferenceElement> implements IntentionAction {

  /**
   * Decides which contexts findCandidatesFromContext offers and supplies the base of the kind text
   * shown to the user.
   */
  @NotNull
  protected final SwiftDeclarationKind myKind;
  /**
   * A smart pointer keeps tracking the reference across reparses; getReferenceElement yields null
   * once it is gone, which is why every entry point checks for null first.
   */
  @NotNull
  private final SmartPsiElementPointer<T> myElementPointer;
  @NotNull
  private final String myName;

  /**
   * Read once from the reference's compiler settings and used both to validate the name and to
   * escape it.
   */
  @NotNull
  protected final Version mySwiftVersion;

  protected static final Logger LOG = Logger.getInstance(SwiftCreateFromUsageFixBase.class);

  protected SwiftCreateFromUsageFixBase(@NotNull T referenceElement, @NotNull final String name, @NotNull SwiftDeclarationKind kind) {
    myName = name;
    myElementPointer = SmartPointerManager.getInstance(referenceElement.getProject()).createSmartPsiElementPointer(referenceElement);
    myKind = kind;
    mySwiftVersion = SwiftCompilerSettings.getSwiftVersion(referenceElement);
  }

  /**
   * Checks run from cheapest to most costly: a live element, then the name, then the qualifier
   * type, then candidate search, and finally reference resolution.
   */
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    final T element = getReferenceElement();
    if (element == null) return false;
    String name = getEscapedName();

    // The escaped form is validated, so a name that is only legal after escaping still passes;
    // template placeholders are rejected.
    if (!SwiftNameUtil.isValidName(name, mySwiftVersion) || SwiftNameUtil.isTemplate(name)) return false;

    final SwiftTypeSymbol typeSymbol = getQualifierTypeSymbol();
    if (typeSymbol != null) {
      // Library and Objective-C types cannot be edited in place, so the fix is only offered when
      // the project already has an extension of that type to write into.
      if (SwiftPsiImplUtil.isLibrarySymbol(typeSymbol) || typeSymbol instanceof SwiftObjcTypeSymbol) {
        if (SwiftCreateFromUsageUtils.getExtensionFromProject(typeSymbol, element) == null) return false;
      }
      // When the qualifier type is a protocol and hasClassQualifier holds for the reference, the
      // fix is not offered.
      if (typeSymbol instanceof SwiftProtocolSymbol && SwiftPsiImplUtil.hasClassQualifier(element)) return false;
    }
    if (findCandidates().size() == 0) return false;
    final PsiReference reference = element.getReference();
    // The fix stays available only while the reference does not resolve; an element with no
    // reference at all counts as unresolved.
    return reference == null || reference.resolve() == null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    final T referenceElement = getReferenceElement();
    if (referenceElement == null) return;
    final Set<? extends PsiElement> candidateSet = findCandidates();
    // The set is copied to an array because the popup API takes an array; the set's offset order
    // becomes the popup's order.
    final PsiElement[] candidates = candidateSet.toArray(new PsiElement[candidateSet.size()]);
    if (candidates.length == 0) return;
    if (candidates.length == 1) {
      // With a single candidate the declaration is created at once, with no popup.
      processCandidate(referenceElement, candidates[0], project, editor);
    }
    else if (candidates.length > 1) {
      // Rows show getCellText and getCellIcon with icon flags 0; container text is suppressed.
      PsiElementListCellRenderer<PsiElement> renderer = new PsiElementListCellRenderer<PsiElement>() {
            @Override
            public String getElementText(PsiElement element) {
              return getCellText(element);
            }

            @Override
            protected Icon getIcon(PsiElement element) {
              return getCellIcon(element, getIconFlags());
            }

            @Nullable
            @Override
            protected String getContainerText(PsiElement element, final String name) {
              return null;
            }

            @Override
            protected int getIconFlags() {
              return 0;
            }
          };

      PsiElementProcessor<PsiElement> candidatesProcessor = new PsiElementProcessor<PsiElement>() {
        @Override
        public boolean execute(@NotNull PsiElement chosenContext) {
          // The element the user picks in the popup is handed to the same processCandidate path
          // used for a single candidate.
          return processCandidate(referenceElement, chosenContext, project, editor);
        }
      };
      NavigationUtil.getPsiElementPopup(candidates, renderer, "Choose target type", candidatesProcessor).showInBestPositionFor(editor);
    }
  }

  /**
   * Matches by identity against a freshly computed candidate set, so an equal but distinct PSI
   * instance does not count.
   */
  public boolean containsTargetScope(PsiElement targetLevel) {
    if (targetLevel == null) {
      return false;
    }

    T referenceElement = getReferenceElement();
    if (referenceElement == null) {
      return false;
    }

    Set<? extends PsiElement> candidates = findCandidates();
    for (PsiElement candidate: candidates) {
      if (candidate == targetLevel) {
        return true;
      }
    }

    return false;
  }

  /**
   * Chooses by display text rather than by identity, and with no popup; each candidate whose text
   * equals targetLevel's text is processed, and nothing happens when the fix is unavailable.
   */
  public void invokeTest(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file, PsiElement targetLevel)
    throws IncorrectOperationException
  {
    if (!isAvailable(project, editor, file)) return;
    T referenceElement = getReferenceElement();
    if (referenceElement == null) return;
    Set<? extends PsiElement> candidates = findCandidates();
    if (candidates.size() == 0) return;

    for (PsiElement candidate : candidates) {
      if (getCellText(candidate).equals(getCellText(targetLevel))) {
        processCandidate(referenceElement, candidate, project, editor);
      }
    }
  }

  /**
   * A named declaration such as a type Foo shows as "Foo". The reference's own file shows as "This
   * file". Anything else, including a named declaration with an empty name, shows as "In " plus
   * its presentable text.
   */
  @NotNull
  protected String getCellText(PsiElement element) {
    final String name;
    if (element instanceof SwiftNamedMemberDeclaration) {
      name = ((SwiftNamedMemberDeclaration)element).getName();
      if (StringUtil.isNotEmpty(name)) {
        return name;
      }
    }
    else if (getReferenceElement() != null && element == getReferenceElement().getContainingFile()) {
      return "This file";
    }

    return "In " + SymbolPresentationUtil.getSymbolPresentableText(element);
  }

  protected Icon getCellIcon(PsiElement element, int flags) {
    return element.getIcon(flags);
  }

  /**
   * Builds the kind label from prefixes. For example, a method reached through a library type with
   * a type-level qualifier gets "extension " and then "type " before the kind's descriptive text.
   */
  @NotNull
  protected String getMyKindText() {
    String kindName = myKind.getDescriptiveText();
    String additionalText = "";

    final T ref = getReferenceElement();

    SwiftTypeSymbol qualifierClass = getQualifierTypeSymbol();

    // Because && binds tighter than ||, an Objective-C symbol adds "extension " on its own; the
    // null check guards only the library test.
    if (qualifierClass != null && SwiftPsiImplUtil.isLibrarySymbol(qualifierClass) || qualifierClass instanceof SwiftObjcTypeSymbol) {
      additionalText = "extension ";
    }

    // "type " is added only for fields and methods, and only when hasClassQualifier or
    // hasStaticContext holds for the reference.
    if (isMember() && (SwiftPsiImplUtil.hasClassQualifier(ref) || SwiftCreateFromUsageUtils.hasStaticContext(ref))) {
      additionalText += "type ";
    }

    return additionalText + kindName;
  }

  /**
   * Elements that are not Swift PSI are skipped silently; this base version always returns false
   * whatever it created.
   */
  protected boolean processCandidate(@NotNull final T referenceElement, @NotNull PsiElement chosenContext, @NotNull final Project project,
                                     final Editor editor) {
    if (chosenContext instanceof SwiftPsiElement) {
      final SwiftPsiElement targetLevel = (SwiftPsiElement)chosenContext;

      createDeclarationAtLevel(referenceElement, targetLevel, project, editor);
    }
    return false;
  }

  private boolean createDeclarationAtLevel(@NotNull final T referenceElement, @NotNull final SwiftPsiElement targetLevel,
                                           @NotNull final Project project, final Editor editor) {
    // If the target file cannot be made writable, nothing is changed. Committing all documents
    // first makes the PSI match the editor text before it is edited.
    if (!FileModificationService.getInstance().prepareFileForWrite(targetLevel.getContainingFile())) return false;
    PsiDocumentManager.getInstance(project).commitAllDocuments();

    // startInWriteAction is false, so the write access and an undoable command are opened here. An
    // IncorrectOperationException from createAtLevel is logged rather than passed to the caller.
    new WriteCommandAction(project, "Create new Swift declaration") {
      @Override
      protected void run(@NotNull Result result) throws Throwable {
        try {
          createAtLevel(referenceElement, targetLevel, project, editor);
        }
        catch (IncorrectOperationException e) {
          LOG.error(e);
        }
      }
    }.execute();
    return false;
  }

  @NotNull
  protected SortedSet<? extends PsiElement> findCandidates() {
    final T element = getReferenceElement();
    if (element == null) return Collections.emptySortedSet();

    // Candidates are ordered by text offset, so the popup lists them in source order. The
    // comparator also decides equality, so two elements in the same file with the same offset count
    // as one and only the first one added is kept.
    SortedSet<PsiElement> result = ContainerUtil.newTreeSet(Comparator.comparingInt(PsiElement::getTextOffset)
      .thenComparing(e -> e.getContainingFile().getViewProvider().getVirtualFile().getPath()));

    // A qualified reference such as a.foo targets only the qualifier's type definition, plus its
    // supertypes when shouldCollectBases is true.
    if (hasQualifier()) {
      SwiftTypeSymbol symbol = getQualifierTypeSymbol();
      if (symbol != null) {
        PsiElement definition = locateDefinitionInProject(element, symbol);
        if (definition != null) result.add(definition);
        if (shouldCollectBases()) result.addAll(collectBases(symbol));
      }
    }
    else {
      // An unqualified reference targets contexts chosen by kind; for each type declaration among
      // them, supertypes are added when enabled.
      Set<SwiftPsiElement> contextCandidates = findCandidatesFromContext(element);
      for (SwiftPsiElement contextCandidate : contextCandidates) {
        result.add(contextCandidate);
        if (shouldCollectBases() && contextCandidate instanceof SwiftTypeDeclaration) {
          final SwiftTypeSymbol typeSymbol = ((SwiftTypeDeclaration)contextCandidate).getSwiftSymbol();
          if (typeSymbol != null) {
            result.addAll(collectBases(typeSymbol));
          }
        }
      }
    }
    return result;
  }

  /**
   * Library and Objective-C types are swapped for their extension in the project. The result is
   * null when there is no such extension or its definition cannot be located.
   */
  @Nullable
  protected final PsiElement locateDefinitionInProject(@NotNull T element, @NotNull SwiftTypeSymbol typeSymbol) {
    if (SwiftPsiImplUtil.isLibrarySymbol(typeSymbol) || typeSymbol instanceof SwiftObjcTypeSymbol) {
      typeSymbol = SwiftCreateFromUsageUtils.getExtensionFromProject(typeSymbol, element);
    }
    return typeSymbol != null ? typeSymbol.locateDefinition() : null;
  }

  /**
   * The first branch whose kind test and context both match wins, so at most one context is added
   * for local, global or member kinds. Type kinds may get both the file and, for implementation
   * types, the enclosing type.
   */
  @NotNull
  protected Set<SwiftPsiElement> findCandidatesFromContext(@NotNull T referenceElement) {
    Set<SwiftPsiElement> result = ContainerUtil.newHashSet();

    SwiftPsiElement localContext = getLocalContext(referenceElement);
    SwiftPsiElement globalContext = getGlobalContext(referenceElement);
    SwiftPsiElement containingClass = getTypeDeclarationContext(referenceElement);

    if (isLocal() && localContext != null) {
      result.add(localContext);
    }
    else if (isGlobal() && globalContext != null) {
      result.add(globalContext);
    }
    else if (isMember() && containingClass != null) {
      result.add(containingClass);
    }
    else if (isType()) {
      if (globalContext != null) {
        result.add(globalContext);
      }
      if (containingClass != null && myKind.isImplementationType()) {
        result.add(containingClass);
      }
    }

    return result;
  }

  protected boolean isLocal() {
    return myKind.isLocal();
  }

  protected boolean isGlobal() {
    // Only the two global kinds count; every other kind fails this test.
    return myKind == SwiftDeclarationKind.globalVariable || myKind == SwiftDeclarationKind.globalFunction;
  }

  protected boolean isMember() {
    // Only fields and methods count as members, which also limits the "type " prefix in
    // getMyKindText.
    return myKind == SwiftDeclarationKind.field || myKind == SwiftDeclarationKind.method;
  }

  protected boolean isType() {
    return myKind.isDeclarationType();
  }

  /**
   * Off by default; when a subclass turns it on, declarations of all resolvable supertypes become
   * extra candidates.
   */
  protected boolean shouldCollectBases() {
    return false;
  }

  protected abstract void createAtLevel(@NotNull T referenceElement,
                                        @NotNull SwiftPsiElement targetLevel,
                                        @NotNull Project project,
                                        Editor editor) throws IncorrectOperationException;

  /**
   * A null anchor is passed back to the caller after a warning is logged; the caller decides how
   * to handle it.
   */
  @Nullable
  protected PsiElement findAnchorAtContext(@NotNull SwiftReferenceElement referenceElement,
                                           @NotNull SwiftPsiElement targetContext) {
    PsiElement anchor = SwiftCreateFromUsageUtils.findAnchorAtContext(referenceElement, targetContext, myKind);
    if (anchor == null) {
      LOG.warn("Could not find child anchor [element=" + referenceElement + ", context=" + targetContext + "]");
    }
    return anchor;
  }

  /**
   * The declaration goes directly before the anchor, inside the anchor's parent.
   */
  @NotNull
  protected <D extends PsiElement> D insertDeclarationBeforeAnchor(@NotNull D declaration, @NotNull PsiElement anchor) {
    PsiElement container = anchor.getParent();

    // This is the nearest earlier sibling that is not whitespace; it is null when only whitespace
    // precedes the anchor.
    PsiElement beforeWhiteSpace = PsiTreeUtil.skipSiblingsBackward(anchor, PsiWhiteSpace.class);
    // The check applies when the anchor is a comment, directly preceded by whitespace, with
    // another comment before that whitespace. An extra newline is then added before the anchor,
    // and the declaration lands between that newline and the anchor comment.
    if (beforeWhiteSpace != null &&
        SwiftTokenTypes.COMMENTS.contains(anchor.getNode().getElementType()) &&
        SwiftTokenTypes.WHITESPACES.contains(anchor.getNode().getTreePrev().getElementType()) &&
        SwiftTokenTypes.COMMENTS.contains((beforeWhiteSpace.getNode().getElementType()))) {
      container.getNode().addChild(ASTFactory.whitespace("\n"), anchor.getNode());
    }

    final D inserted = (D)container.addBefore(declaration, anchor);
    // Postprocessing such as reformatting can replace the inserted node, so the element returned
    // after it is used, not the raw insert result.
    final PsiElement element = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(inserted);
    return (D)element;
  }

  /**
   * Walks supertypes depth-first. A supertype whose definition cannot be located is skipped along
   * with its own ancestors, and the set merges ancestors shared along several paths.
   */
  @NotNull
  private static Collection<? extends PsiElement> collectBases(@NotNull SwiftTypeSymbol symbol) {
    List<SwiftClassType> supers = symbol.getSuperTypes();
    Set<PsiElement> result = ContainerUtil.newHashSet();
    for (SwiftClassType classType : supers) {
      SwiftTypeSymbol superSymbol = SwiftTypeUtil.resolveClassTypeSymbol(classType);
      if (superSymbol == null) continue;
      PsiElement superDeclaration = superSymbol.locateDefinition();
      if (superDeclaration != null) {
        result.add(superDeclaration);
        result.addAll(collectBases(superSymbol));
      }
    }
    return result;
  }

  /**
   * Handles both a.foo and a call such as a.foo(), whose invoked expression holds the qualifier;
   * any other shape gives null.
   */
  @Nullable
  protected final SwiftPsiElement getReferenceQualifier() {
    T myElement = getReferenceElement();
    if (myElement instanceof SwiftQualifiedReferenceElement) {
      return ((SwiftQualifiedReferenceElement)myElement).getQualifier();
    }
    else if (myElement instanceof SwiftCallExpression) {
      final SwiftExpression invoked = ((SwiftCallExpression)myElement).getInvokedExpression();
      if (invoked instanceof SwiftQualifiedReferenceElement) {
        return ((SwiftQualifiedReferenceElement)invoked).getQualifier();
      }
    }
    return null;
  }

  @Nullable
  protected SwiftTypeSymbol getQualifierTypeSymbol() {
    SwiftPsiElement qualifier = getReferenceQualifier();
    if (qualifier == null) return null;

    // The qualifier is cast to SwiftTypedElement, so every qualifier reaching here is expected to
    // carry a type.
    SwiftType type = ((SwiftTypedElement)qualifier).getType();
    type = SwiftTypeUtil.normalize(type);

    // One wrapper layer is removed after normalizing. A metatype of Foo or an optional Foo both
    // resolve to Foo's symbol, so Foo.bar and foo?.bar lead to the same type.
    if (type instanceof SwiftMetaType) {
      type = ((SwiftMetaType)type).getComponent();
    }
    else if (type instanceof SwiftOptionalType) {
      type = ((SwiftOptionalType)type).getComponent();
    }

    return SwiftTypeUtil.resolveClassTypeSymbol(type);
  }

  @Override
  public boolean startInWriteAction() {
    // The candidate popup has to open outside a write action; createDeclarationAtLevel takes the
    // write action later.
    return false;
  }

  protected final boolean hasQualifier() {
    return getReferenceQualifier() != null;
  }

  @Nullable
  protected T getReferenceElement() {
    // Null once the tracked reference has been deleted or invalidated.
    return myElementPointer.getElement();
  }

  @Nullable
  protected SwiftControlFlowOwner getLocalContext(@Nullable T referenceElement) {
    // The search looks at the nearest enclosing control-flow owner (not the element itself) and
    // stops at an enclosing type declaration or file.
    return PsiTreeUtil.getContextOfType(
      referenceElement, SwiftControlFlowOwner.class, true, SwiftTypeDeclaration.class, SwiftFile.class);
  }

  @Nullable
  protected SwiftControlFlowOwner getGlobalContext(@Nullable T referenceElement) {
    // The containing file is cast to SwiftFile, so the reference must live in a Swift file.
    return referenceElement != null ? (SwiftFile)referenceElement.getContainingFile() : null;
  }

  @Nullable
  @Contract("null -> null")
  protected SwiftTypeDeclaration getTypeDeclarationContext(@Nullable T referenceElement) {
    // Nearest enclosing type declaration, excluding the element itself; a null element gives null,
    // as the contract states.
    return PsiTreeUtil.getContextOfType(referenceElement, SwiftTypeDeclaration.class, true);
  }

  @Nls
  @NotNull
  public String getFamilyName() {
    // The family name is the full text, so it includes the kind and the name.
    return getText();
  }

  @Nls
  @NotNull
  public String getText() {
    // The bundle message takes the kind label first and then the name as written, unescaped.
    return SwiftBundle.message("intention.create.kind.{0}.from.usage.{1}", getMyKindText(), getName());
  }

  @NotNull
  protected String getEscapedName() {
    // Escaping depends on the captured Swift version, so the same name can be escaped differently
    // under different settings.
    return SwiftNameUtil.escapeName(getName(), mySwiftVersion);
  }

  @NotNull
  protected String getName() {
    return myName;
  }
}
