/*
 * Base class for symbols recorded from Objective-C sources. Each symbol keeps a project, a file, a
 * packed offset, a name and a list of attribute strings, and its type, kind, icon and PSI class
 * come from the abstract getKind. locateDefinition maps a symbol back to a PSI element by walking
 * leaves backward from its offset. Lookups of related symbols (definition, predefinitions,
 * same-name symbols) go through OCGlobalProjectSymbolsCache, filtered by exact runtime class.
 * equals, hashCode and deepEqualStep all compare the same five fields.
 */
package com.jetbrains.objc.symbols;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.PsiElementNavigationItem;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.FilteringProcessor;
import com.intellij.util.Processor;
import com.intellij.util.PsiNavigateUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.types.OCType;
import com.jetbrains.objc.types.OCUnknownType;
import com.jetbrains.objc.workspace.compiler.OCCompilerHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the PSI element class that locateDefinition searches for, taken from the kind's
 * getPsiElementClass.
 */
public abstract class OCSymbol<T extends PsiElement> implements PsiElementNavigationItem, Comparable<OCSymbol>, DataProvider,
  Serializable, ProjectAndVirtualFileOwner, DeepEqual.Equality {

  /**
   * A null name passed to the constructor becomes this marker; isUnnamed tests for it, and for
   * such symbols locateDefinition steps one extra leaf back before climbing parents.
   */
  public static final String UNNAMED = "<unnamed>";

  private static final String ATTRIBUTE_DEPRECATED = "deprecated";
  private static final String ATTRIBUTE_UNAVAILABLE = "unavailable";
  private static final String ATTRIBUTE_TRANSPARENT_UNION = "transparent_union";
  /**
   * Compared, quotes included, against the whole parameter string of an "unavailable" attribute,
   * to separate the automatic-reference-counting case from general unavailability.
   */
  private static final String ARC_UNAVAILABLE_PARAMETER = "\"not available in automatic reference counting mode\"";

  public static final String ATTRIBUTE_UNUSED = "unused";
  public static final String ATTRIBUTE_USED = "used";
  public static final String ATTRIBUTE_UNUSED_MACRO = "__unused";
  public static final String ATTRIBUTE_MIN_IOS_VERSION = "__min_ios_version_";
  public static final String ATTRIBUTE_MIN_MACOS_VERSION = "__min_macos_version_";

  public static final String ATTRIBUTE_IBOUTLET = "IBOutlet";
  public static final String ATTRIBUTE_IBOUTLET_COLLECTION = "IBOutletCollection";
  public static final String ATTRIBUTE_IBACTION = "IBAction";
  public static final String ATTRIBUTE_RETURNS_RETAINED = "ns_returns_retained";
  public static final String ATTRIBUTE_RETURNS_RETAINED_MACRO = "NS_RETURNS_RETAINED";
  public static final String ATTRIBUTE_OVERLOADABLE = "overloadable";

  public static final Condition<OCSymbol> PREDIFINITION_CONDITION = new Condition<OCSymbol>() {
    @Override
    public boolean value(OCSymbol symbol) {
      return symbol.isPredefinition();
    }
  };
  public static final Condition<OCSymbol> NON_PREDIFINITION_CONDITION = new Condition<OCSymbol>() {
    @Override
    public boolean value(OCSymbol symbol) {
      return !symbol.isPredefinition();
    }
  };
  /**
   * Rejects only symbols that have no file and a packed offset of exactly zero.
   */
  public static final Condition<OCSymbol> NON_FANTOM_SYMBOL_CONDITION = new Condition<OCSymbol>() {
    @Override
    public boolean value(OCSymbol symbol) {
      return symbol.getContainingFile() != null || symbol.getOffset() != 0;
    }
  };
  /**
   * False whenever the file cannot be resolved to an OCFile, for example when the project or file
   * is missing or invalid.
   */
  public static final Condition<OCSymbol> HEADER_DECLARATION_CONDITION = new Condition<OCSymbol>() {
    @Override
    public boolean value(OCSymbol symbol) {
      OCFile file = symbol.getContainingOCFile();
      return file != null && file.isHeader();
    }
  };

  private static final long serialVersionUID = -3923187608851470657L;

  /**
   * Transient, so after Java deserialization this is null until init sets it; isSynthetic reports
   * true meanwhile.
   */
  @Nullable
  public transient Project myProject;

  @Nullable
  public transient VirtualFile myFile;

  /**
   * Packed "complex" offset: getOffset extracts the plain text offset through OCSymbolOffsetUtil,
   * while equals, hashing and locateDefinition compare the raw packed value.
   */
  public int myOffset;
  @NotNull
  public String myName;
  /**
   * Entries are a bare name, a "__name__" form, or "name#parameters"; the list is replaced
   * wholesale by addAttributes and compact rather than mutated.
   */
  @NotNull
  public volatile List<String> myAttributes;

  /**
   * The attribute list is stored by reference.
   */
  public OCSymbol(@Nullable Project project, @Nullable VirtualFile file, int offset, @Nullable String name, @NotNull List<String> attributes) {
    myProject = project;
    myFile = file;
    myOffset = offset;
    myName = name != null ? name : UNNAMED;
    myAttributes = attributes;
  }

  public OCSymbol() {
  }

  @Override
  public void init(@Nullable Project project, @Nullable VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  // Types

  @NotNull
  public OCType getType() {
    return OCUnknownType.INSTANCE;
  }

  /**
   * Resolves against the containing OCFile, which is null when the file cannot be found.
   */
  public OCType getResolvedType() {
    return getType().resolve(getContainingOCFile());
  }

  public OCType getResolvedType(boolean safe) {
    return getType().resolve(getContainingOCFile(), safe);
  }

  // Kinds

  public boolean isGlobal() {
    return false;
  }

  public boolean isTopLevel() {
    return isGlobal();
  }

  public boolean isCallable() {
    return getKind().isCallable();
  }

  /**
   * Definition and predefinition are exact complements, both decided by the kind.
   */
  public boolean isDefinition() {
    return !isPredefinition();
  }

  public boolean isPredefinition() {
    return getKind().isPredefinition();
  }

  // Attributes

  @NotNull
  public List<String> getAttributes() {
    return myAttributes;
  }

  /**
   * An empty current list is replaced by the given list itself; otherwise a new list of the old
   * entries followed by the new ones is built, so a list already handed out is never modified.
   * Example: ["unused"] plus ["deprecated"] gives a fresh ["unused", "deprecated"]; duplicates are
   * kept.
   */
  public void addAttributes(List<String> attributes) {
    if (myAttributes.isEmpty()) {
      myAttributes = attributes;
      return;
    }
    List<String> list = new ArrayList<String>(myAttributes.size() + attributes.size());
    list.addAll(myAttributes);
    list.addAll(attributes);
    myAttributes = list;
  }

  public boolean isUnnamed() {
    return UNNAMED.equals(myName);
  }

  // Navigation

  protected Class<? extends T> getPsiElementClass() {
    return getKind().getPsiElementClass();
  }

  /**
   * Answers only PSI_ELEMENT, with a new virtual element wrapping this symbol; every other data id
   * gets null.
   */
  @Override
  public Object getData(@NonNls String dataId) {
    if (CommonDataKeys.PSI_ELEMENT.is(dataId)) {
      return new OCSymbolHolderVirtualPsiElement(this);
    }
    return null;
  }

  @Nullable
  @SuppressWarnings({"unchecked"})
  public T locateDefinition() {
    // Fetched before the checks below, so getKind is consulted even when the search ends at once.
    Class<? extends T> psiClass = getPsiElementClass();
    if (myFile == null || myProject == null || !myFile.isValid()) return null;
    PsiManager psiManager = PsiManager.getInstance(myProject);
    PsiFile psiFile = psiManager.findFile(myFile);
    if (psiFile == null) return null;
    // Starts from the leaf at the plain text offset; several symbols can share one text offset and
    // differ only in the packed part.
    PsiElement element = psiFile.findElementAt(getOffset());
    if (element == null) return null;
    // Walks leaves backward, comparing each leaf's packed offset with the symbol's.
    for (PsiElement e = PsiTreeUtil.getDeepestLast(element); e != null; e = PsiTreeUtil.prevLeaf(e)) {
      int complexOffset = OCSymbolOffsetUtil.getComplexOffset(e);
      final int complexOffset1 = getComplexOffset();
      if (complexOffset == complexOffset1) {
        // An unnamed symbol's matching leaf is not its own token, so the search begins from the
        // preceding leaf.
        if (isUnnamed()) {
          e = PsiTreeUtil.prevLeaf(e);
        }
        PsiElement p = e;
        // Climbs through ancestors of the PSI class until one whose virtual packed offset equals
        // the symbol's; null if the chain runs out.
        do {
          if (psiClass.isInstance(p)) {
            if (OCSymbolOffsetUtil.getVirtualComplexOffset(p) == complexOffset1) {
              return (T)p;
            }
          }
          p = PsiTreeUtil.getParentOfType(p, psiClass, true);
        }
        while (p != null);
        return null;
      }
      else if (OCSymbolOffsetUtil.getTextOffset(complexOffset) != OCSymbolOffsetUtil.getTextOffset(complexOffset1)) {
        return null;
      }
    }
    return null;
  }

  /**
   * Shifts only symbols starting strictly after the edit point, by adding the length change to the
   * stored value. Example: text offset 100, edit at 50 replacing 3 chars with 10 moves it to 107;
   * a symbol exactly at 50 stays put.
   */
  public void updateOffset(int offset, int oldLength, int newLength) {
    if (getOffset() > offset) {
      myOffset += newLength - oldLength;
    }
  }

  public void compact() {
    myAttributes = ContainerUtil.trimToSize(myAttributes);
  }

  @Nullable
  public static PsiElement locateDefinition(@Nullable OCSymbol symbol) {
    return symbol == null ? null : symbol.locateDefinition();
  }

  /**
   * Symbols whose element cannot be located are dropped, so the result can be shorter than the
   * input.
   */
  public static List<PsiElement> locateDefinitions(List<? extends OCSymbol> symbols) {
    List<PsiElement> result = new ArrayList<PsiElement>(symbols.size());
    for (OCSymbol symbol : symbols) {
      PsiElement definition = symbol.locateDefinition();
      if (definition != null) result.add(definition);
    }
    return result;
  }

  // Presentation

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  public String getSignature() {
    return myName;
  }

  @Nullable
  public TextRange getScope() {
    return null;
  }

  @NotNull
  public static String getSymbolName(@Nullable OCSymbol symbol) {
    return symbol == null ? UNNAMED : symbol.myName;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return getName();
  }

  @Nullable
  public String getLocationString() {
    return myFile == null ? null : myFile.getName();
  }

  /**
   * True for any symbol without a project, including a deserialized one before init.
   */
  public boolean isSynthetic() {
    return myProject == null;
  }

  @Override
  public String toString() {
    return getKind() + "[" + getName() + "]";
  }

  @NotNull
  public abstract OCSymbolKind getKind();

  /**
   * Strips a leading "<kind lowercase> " from the presentable name. Example: if the kind's
   * lowercase name were "struct", "struct Point" gives "Point"; a name without that prefix is
   * returned whole.
   */
  @NotNull
  public static String getTagOfStructLike(OCSymbol symbol) {
    OCSymbolKind kind = symbol.getKind();
    String prefix = kind.getNameLowercase() + " ";
    String name = symbol.getPresentableName();
    if (name.startsWith(prefix)) {
      String tag = name.substring(prefix.length());
      return tag;
    }
    else {
      return name;
    }
  }

  @NotNull
  public String getNameWithKindLowercase() {
    return getKindLowercase() + " '" + getPresentableName() + "'";
  }

  @NotNull
  public String getNameWithKindUppercase() {
    return getKindUppercase() + " '" + getPresentableName() + "'";
  }

  public String getKindLowercase() {
    return StringUtil.decapitalize(getKindUppercase());
  }

  public String getKindUppercase() {
    return getKind().getNameUppercase();
  }

  /**
   * A predefinition looks up a non-predefinition top-level symbol of the same name and exact class
   * nearest to its own file, and may get null; a definition returns itself.
   */
  @Nullable
  public OCSymbol getDefinitionSymbol() {
    if (isPredefinition()) {
      return findSymbolDefinition(myName, (Class<? extends OCSymbol> )getClass(), myProject, myFile);
    }
    return this;
  }

  // does not process symbol itself
  public boolean processAssociatedSymbols(Processor<OCSymbol> processor) {
    OCSymbol associatedSymbol = getAssociatedSymbol();
    return associatedSymbol == null || processor.process(associatedSymbol);
  }

  @Nullable
  public OCSymbol getAssociatedSymbol() {
    return null;
  }

  @Nullable
  public static <T extends OCSymbol> T findSymbolDefinition(final String name, final Class<T> clazz,
                                                            final Project project, final VirtualFile fileUsedFrom) {
    return findSymbolDefinition(name, clazz, project, fileUsedFrom, null);
  }

  @Nullable
  @SuppressWarnings({"unchecked"})
  public static <T extends OCSymbol> T findSymbolDefinition(final String name, final Class<T> clazz,
                                                            final Project project, final VirtualFile fileUsedFrom,
                                                            @Nullable final Condition<T> condition) {
    return (T) OCGlobalProjectSymbolsCache.findNearestTopLevelSymbol(project, name, new Condition<OCSymbol>() {
      @Override
      public boolean value(OCSymbol symbol) {
        // Class equality is exact, so a subclass instance never matches; the optional condition is
        // checked only after the class and predefinition tests pass.
        return symbol.getClass().equals(clazz) && !symbol.isPredefinition() && (condition == null || condition.value((T)symbol));
      }
    }, fileUsedFrom);
  }

  /**
   * Null when no same-name, same-class predefinition exists.
   */
  public OCSymbol getFirstPredefinition() {
    CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    processPredefinitions(processor);
    return processor.getFoundValue();
  }

  public boolean processPredefinitions(Processor<OCSymbol> owner) {
    return processSameSymbols(new FilteringProcessor<OCSymbol>(OCSymbol.PREDIFINITION_CONDITION, owner));
  }

  public boolean processSameSymbols(final Processor<OCSymbol> processor) {
    return OCGlobalProjectSymbolsCache.processTopLevelSymbols(myProject, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // Symbols of other classes return true so the iteration goes on; only same-class symbols
        // reach the processor, and its false result stops the walk.
        return symbol.getClass() != OCSymbol.this.getClass() || processor.process(symbol);
      }
    }, myName);
  }

  @Nullable
  @Override
  public VirtualFile getContainingFile() {
    return myFile;
  }

  @Nullable
  public PsiFile getContainingPsiFile() {
    VirtualFile file = getContainingFile();
    Project project = getProject();
    // Null when either the project or the file is missing, or the file is no longer valid.
    if (project != null && file != null && file.isValid()) {
      PsiManager psiManager = PsiManager.getInstance(project);
      return psiManager.findFile(file);
    }
    return null;
  }

  @Nullable
  public OCFile getContainingOCFile() {
    PsiFile file = getContainingPsiFile();
    return file instanceof OCFile ? (OCFile)file : null;
  }

  public int getOffset() {
    return OCSymbolOffsetUtil.getTextOffset(myOffset);
  }

  public int getComplexOffset() {
    return myOffset;
  }

  @Deprecated
  public PsiElement getTargetElement() {
    return new OCSymbolHolderVirtualPsiElement(this);
  }

  @Nullable
  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public void navigate(final boolean requestFocus) {
    PsiNavigateUtil.navigate(locateDefinition());
  }

  /**
   * Repeats the full PSI search on each call.
   */
  @Override
  public boolean canNavigate() {
    return locateDefinition() != null;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }

  @Nullable
  public Icon getIcon() {
    return computeFullIcon(null);
  }

  @Nullable
  public Icon getBaseIcon() {
    return getKind().getIcon();
  }

  @Nullable
  public Icon computeFullIcon(@Nullable T element) {
    return getBaseIcon();
  }

  @Override
  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return getPresentableName();
      }

      @Override
      public String getLocationString() {
        return OCSymbol.this.getLocationString();
      }

      @Override
      public Icon getIcon(boolean unused) {
        return OCSymbol.this.getIcon();
      }
    };
  }

  public boolean isSameSymbol(@Nullable OCSymbol o) {
    return equals(o);
  }

  /**
   * Compares the same five fields as equals but does not check the runtime class; both arguments
   * are cast to OCSymbol.
   */
  @Override
  public boolean deepEqualStep(@NotNull DeepEqual.Comparator c, @NotNull Object first, @NotNull Object second) {
    OCSymbol f = (OCSymbol)first;
    OCSymbol s = (OCSymbol)second;

    if (f.myOffset != s.myOffset) return false;
    if (!f.myName.equals(s.myName)) return false;
    if (!Comparing.equal(f.myFile, s.myFile)) return false;
    if (!Comparing.equal(f.myProject, s.myProject)) return false;
    if (!f.myAttributes.equals(s.myAttributes)) return false;

    return true;
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the same runtime class, so symbols of different subclasses are never equal even
    // with identical fields.
    if (o == null || getClass() != o.getClass()) return false;

    OCSymbol ocSymbol = (OCSymbol)o;

    if (myOffset != ocSymbol.myOffset) return false;
    if (!myAttributes.equals(ocSymbol.myAttributes)) return false;
    if (myFile != null ? !myFile.equals(ocSymbol.myFile) : ocSymbol.myFile != null) return false;
    if (!myName.equals(ocSymbol.myName)) return false;
    if (myProject != null ? !myProject.equals(ocSymbol.myProject) : ocSymbol.myProject != null) return false;

    return true;
  }

  /**
   * Built from hashCodeExcludingOffset, so symbols differing only in offset share that partial
   * hash; the full value is 31 * partial + myOffset.
   */
  @Override
  public int hashCode() {
    return 31 * hashCodeExcludingOffset() + myOffset;
  }

  public int hashCodeExcludingOffset() {
    int result = myProject != null ? myProject.hashCode() : 0;
    result = 31 * result + (myFile != null ? myFile.hashCode() : 0);
    result = 31 * result + (myName != null ? myName.hashCode() : 0);
    result = 31 * result + (myAttributes != null ? myAttributes.hashCode() : 0);
    return result;
  }

  /**
   * Orders by presentable name only, so it can return 0 for symbols that equals treats as
   * different.
   */
  @Override
  public int compareTo(OCSymbol other) {
    return getPresentableName().compareTo(other.getPresentableName());
  }

  public OCType getEffectiveType() {
    return getType();
  }

  public OCType getEffectiveResolvedType() {
    return getResolvedType();
  }

  public boolean isDeprecated() {
    return hasAttribute(ATTRIBUTE_DEPRECATED);
  }

  /**
   * Example: an attribute "deprecated#\"use bar\"" makes the message end in "is deprecated: use
   * bar", with the quotes removed.
   */
  public String getDeprecatedMessage() {
    String message = getNameWithKindUppercase() + " is deprecated";
    String parameters = getAttributeParameters(ATTRIBUTE_DEPRECATED);

    if (parameters != null) {
      message += ": " + StringUtil.unquoteString(parameters);
    }

    return message;
  }

  public boolean isUnavailable() {
    // True when the bare marker is present and the first "unavailable#" parameter string is not
    // the ARC text, which includes having no parameters at all.
    return hasAttribute(ATTRIBUTE_UNAVAILABLE) && !ARC_UNAVAILABLE_PARAMETER.equals(getAttributeParameters(ATTRIBUTE_UNAVAILABLE));
  }

  public String getUnavailableMessage() {
    String message = getNameWithKindUppercase() + " is unavailable";
    String parameters = getAttributeParameters(ATTRIBUTE_UNAVAILABLE);

    if (parameters != null) {
      message += ": " + StringUtil.unquoteString(parameters);
    }

    return message;
  }

  public boolean isForbiddenByARC(@NotNull PsiElement context) {
    // The complementary case: the ARC parameter is present, and it only matters when ARC is
    // enabled for the file containing the given context.
    return hasAttribute(ATTRIBUTE_UNAVAILABLE) &&
           ARC_UNAVAILABLE_PARAMETER.equals(getAttributeParameters(ATTRIBUTE_UNAVAILABLE)) &&
           OCCompilerHelper.isArcEnabled(context.getContainingFile());
  }

  public boolean isTransparentUnion() {
    return hasAttribute(ATTRIBUTE_TRANSPARENT_UNION);
  }

  public boolean hasAttribute(String name) {
    List<String> attributes = getAttributes();
    // Matches the exact name or its "__name__" form, e.g. "deprecated" or "__deprecated__"; a
    // parameterized "deprecated#..." entry does not count here.
    return attributes.contains(name) || attributes.contains("__" + name + "__");
  }

  @Nullable
  public String getAttributeParameters(String name) {
    for (String attribute : getAttributes()) {
      // The '#' is part of the prefix, so "deprecatedX#..." does not match "deprecated"; the text
      // after the first such '#' of the first match is returned, and null if none.
      if (attribute.startsWith(name + '#')) {
        return attribute.substring(name.length() + 1);
      }
    }
    return null;
  }
}
