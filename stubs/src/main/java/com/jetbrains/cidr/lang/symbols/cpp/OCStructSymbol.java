// Stand-in for the C-family engine: a C struct, union or enum, that really holds its members.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OCStructSymbol implements OCMembersContainer<OCSymbol>, OCSymbolWithQualifiedName {
  protected VirtualFile myFile;
  protected long myComplexOffset;
  protected OCSymbolWithQualifiedName myParent;
  protected OCQualifiedName myQualifiedName;
  protected List<String> myAttributes = Collections.emptyList();
  protected OCSymbolKind myKind;
  protected List<?> myTemplateParameters = Collections.emptyList();
  protected List<?> myBaseClasses = Collections.emptyList();
  protected List<OCSymbol> myMembers = new ArrayList<>();
  protected MostlySingularMultiMap<String, OCSymbol> myMembersByName = new MostlySingularMultiMap<>();
  protected boolean myPredeclaration;
  protected OCTypeSubstitution mySubstitution = OCTypeSubstitution.ID;

  /** For the persister: fields are filled after this constructor. */
  protected OCStructSymbol() {
  }

  /**
   * @param specialization, scope, visibility, properties, declaratorAttributes engine details of C++ structs that C and
   *                        Objective-C structs leave empty
   */
  public OCStructSymbol(VirtualFile file, long complexOffset, OCSymbolWithQualifiedName parent, OCQualifiedName name,
                        List<String> attributes, OCSymbolKind kind, List<?> templateParameters, List<?> baseClasses,
                        Object specialization, List<OCSymbol> members, MostlySingularMultiMap<String, OCSymbol> membersByName,
                        Object scope, Object visibility, int properties, int declaratorAttributes, boolean isPredeclaration) {
    myFile = file;
    myComplexOffset = complexOffset;
    myParent = parent;
    myQualifiedName = name;
    myAttributes = attributes;
    myKind = kind;
    myTemplateParameters = templateParameters;
    myBaseClasses = baseClasses;
    myMembers = members != null ? members : new ArrayList<>();
    myMembersByName = membersByName != null ? membersByName : new MostlySingularMultiMap<>();
    myPredeclaration = isPredeclaration;
  }

  /** A copy of origin seen through a substitution of its template parameters, under a new parent; it shares the members. */
  protected OCStructSymbol(OCStructSymbol origin, OCTypeSubstitution substitution, OCSymbolWithQualifiedName parent) {
    myFile = origin.myFile;
    myComplexOffset = origin.myComplexOffset;
    myParent = parent;
    myQualifiedName = origin.myQualifiedName;
    myAttributes = origin.myAttributes;
    myKind = origin.myKind;
    myTemplateParameters = origin.myTemplateParameters;
    myBaseClasses = origin.myBaseClasses;
    myMembers = origin.myMembers;
    myMembersByName = origin.myMembersByName;
    myPredeclaration = origin.myPredeclaration;
    mySubstitution = substitution;
  }

  public OCStructSymbol cloneWithSubstitution(OCTypeSubstitution substitution, OCSymbolWithQualifiedName parent) {
    return new OCStructSymbol(this, substitution, parent);
  }

  /** Adds a member (an enum constant, a field), found then by its name. */
  public void addMember(OCSymbol member) {
    myMembers.add(member);
    myMembersByName.add(member.getName(), member);
  }

  @Override
  public List<OCSymbol> getMembers() {
    return myMembers;
  }

  @Override
  public boolean processMembers(String name, Processor<? super OCSymbol> processor) {
    return name == null ? myMembers.stream().allMatch(processor::process) : myMembersByName.processForKey(name, processor);
  }

  /** The fields (members declared as fields), until the processor returns false. */
  public boolean processFields(Processor<? super OCDeclaratorSymbol> processor) {
    for (OCSymbol member : myMembers) {
      if (member instanceof OCDeclaratorSymbol
          && (member.getKind() == OCSymbolKind.FIELD || member.getKind() == OCSymbolKind.STRUCT_FIELD)
          && !processor.process((OCDeclaratorSymbol)member)) {
        return false;
      }
    }
    return true;
  }

  /** The types of the base classes (C++). */
  public List<OCType> getBaseCppClasses(com.jetbrains.cidr.lang.symbols.OCResolveContext context) {
    return Collections.emptyList();
  }

  /** The qualified name with aliases resolved; no aliases are resolved here. */
  public OCQualifiedName getResolvedQualifiedName() {
    return getQualifiedName();
  }

  public OCQualifiedName getResolvedQualifiedName(boolean withArguments) {
    return getResolvedQualifiedName();
  }

  @Override
  public OCQualifiedName getQualifiedName() {
    return myQualifiedName != null ? myQualifiedName : OCQualifiedName.with(getName());
  }

  @Override
  public String getName() {
    return myQualifiedName != null ? myQualifiedName.getName() : null;
  }

  @Override
  public OCSymbolKind getKind() {
    return myKind;
  }

  @Override
  public OCType getType() {
    return new OCStructType(this);
  }

  @Override
  public VirtualFile getContainingFile() {
    return myFile;
  }

  @Override
  public long getComplexOffset() {
    return myComplexOffset;
  }

  @Override
  public OCSymbolWithQualifiedName getParent() {
    return myParent;
  }

  public List<String> getAttributes() {
    return myAttributes;
  }

  @Override
  public boolean hasAttribute(String attribute) {
    return myAttributes != null && myAttributes.contains(attribute);
  }

  @Override
  public boolean isPredeclaration() {
    return myPredeclaration;
  }

  public boolean isUnion() {
    return getKind() == OCSymbolKind.UNION;
  }

  public boolean isEnum() {
    return getKind() == OCSymbolKind.ENUM;
  }

  /** The kind of source element that declares the symbol. */
  public Class<? extends PsiElement> getPsiElementClass() {
    return PsiElement.class;
  }

  public Language getLanguage() {
    return null;
  }

  @Override
  public String toString() {
    return myKind + " " + getName();
  }

  /** The initializer text of one of the enum's constants, null when none is written (none is kept here). */
  public String getEnumInitializer(OCDeclaratorSymbol enumConst) {
    return null;
  }
}
