// Stand-in for the C-family engine: the stored form of an Objective-C class-like symbol that really holds its members.
package com.jetbrains.cidr.lang.symbols.objc;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores an Objective-C class-like symbol's data in fields. It answers every member query from one
 * name-keyed multimap, and clones share that multimap. locateDefinition starts at the element at
 * the symbol's offset and walks up to the first element of getPsiElementClass(); it gives null if
 * the walk reaches the file.
 */
public abstract class OCClassSymbolImpl implements OCClassSymbol {
  protected VirtualFile myFile;
  protected long myComplexOffset;
  protected String myName;
  protected List<String> myAttributes = Collections.emptyList();
  protected String myCategoryName;
  protected MostlySingularMultiMap<String, OCMemberSymbol> myMembers;
  protected List<String> myProtocolNames = Collections.emptyList();
  protected OCReferenceType mySuperType;
  protected OCTypeSubstitution mySubstitution = OCTypeSubstitution.ID;

  /** For the persister: fields are filled after this constructor. */
  protected OCClassSymbolImpl() {
  }

  protected OCClassSymbolImpl(VirtualFile file, long complexOffset, String name, List<String> attributes, String categoryName,
                              MostlySingularMultiMap<String, OCMemberSymbol> members, List<String> protocolNames,
                              OCReferenceType superType) {
    myFile = file;
    myComplexOffset = complexOffset;
    myName = name;
    myAttributes = attributes;
    myCategoryName = categoryName;
    myMembers = members != null ? members : new MostlySingularMultiMap<>();
    myProtocolNames = protocolNames;
    mySuperType = superType;
  }

  /** A copy of origin seen through a substitution of its generic parameters; it shares the origin's members. */
  protected OCClassSymbolImpl(OCClassSymbolImpl origin, OCTypeSubstitution substitution) {
    this(origin.myFile, origin.myComplexOffset, origin.myName, origin.myAttributes, origin.myCategoryName, origin.myMembers,
         origin.myProtocolNames, origin.mySuperType);
    mySubstitution = substitution;
  }

  public abstract OCClassSymbolImpl cloneWithSubstitution(OCTypeSubstitution substitution);

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public VirtualFile getContainingFile() {
    return myFile;
  }

  @Override
  public long getComplexOffset() {
    return myComplexOffset;
  }

  public List<String> getAttributes() {
    return myAttributes;
  }

  @Override
  public boolean hasAttribute(String attribute) {
    return myAttributes != null && myAttributes.contains(attribute);
  }

  @Override
  public String getCategoryName() {
    return myCategoryName;
  }

  @Override
  public List<String> getProtocolNames() {
    return myProtocolNames;
  }

  @Override
  public OCType getSuperType() {
    // With no stored superclass, a type made from empty text stands for a root class.
    return mySuperType != null ? mySuperType : OCReferenceType.fromText("");
  }

  public OCTypeSubstitution getSubstitution() {
    return mySubstitution;
  }

  @Override
  public List<OCMemberSymbol> getMembers() {
    List<OCMemberSymbol> result = new ArrayList<>();
    processMembers(null, (Class<OCMemberSymbol>)null, member -> result.add(member));
    return result;
  }

  @Override
  public boolean processMembers(String name, Processor<? super OCMemberSymbol> processor) {
    return processMembers(name, (Class<OCMemberSymbol>)null, processor);
  }

  /** The held members with the name (all when null) of the class (any when null), until the processor returns false. */
  @Override
  @SuppressWarnings("unchecked")
  public <T extends OCMemberSymbol> boolean processMembers(String name, Class<? extends T> kind, Processor<? super T> processor) {
    if (myMembers == null) return true;
    // A null kind lets every member through. A member of another class yields true, so the walk
    // skips it and goes on.
    Processor<OCMemberSymbol> filtered = member -> kind != null && !kind.isInstance(member) || processor.process((T)member);
    return name == null ? myMembers.processAllValues(filtered) : myMembers.processForKey(name, filtered);
  }

  /** The kind of source element that declares the symbol. */
  public Class<? extends PsiElement> getPsiElementClass() {
    return PsiElement.class;
  }

  /** The declaring element: in the symbol's file, the innermost element of getPsiElementClass() at the symbol's offset. */
  @Override
  public PsiElement locateDefinition(com.intellij.openapi.project.Project project) {
    VirtualFile file = getContainingFile();
    com.intellij.psi.PsiFile psiFile = file == null || project == null ? null : com.intellij.psi.PsiManager.getInstance(project).findFile(file);
    PsiElement element = psiFile == null ? null : psiFile.findElementAt(getOffset());
    while (element != null && !(element instanceof com.intellij.psi.PsiFile) && !getPsiElementClass().isInstance(element)) {
      element = element.getParent();
    }
    return element instanceof com.intellij.psi.PsiFile ? null : element;
  }

  public Language getLanguage() {
    return null;
  }

  @Override
  public String toString() {
    return getKind() + " " + getName();
  }
}
