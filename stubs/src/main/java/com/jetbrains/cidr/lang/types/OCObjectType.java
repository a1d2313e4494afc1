// Stand-in for the C-family engine: an Objective-C object pointer type (a class with its interface).
package com.jetbrains.cidr.lang.types;

public class OCObjectType extends OCType {
  private final String myClassName;
  private final com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol myInterface;

  public OCObjectType(String className, com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol interfaceSymbol) {
    myClassName = className;
    myInterface = interfaceSymbol;
  }

  @Override
  public boolean isPointer() {
    return true;
  }

  public String getClassName() {
    return myClassName;
  }

  public com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol getInterface() {
    return myInterface;
  }

  /** The class symbol of the type (its interface), or null. */
  public com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol getClassSymbol() {
    return getInterface();
  }

  /** The members of the class of the given kind, until the processor returns false. */
  public <T extends com.jetbrains.cidr.lang.symbols.OCSymbol> boolean processMembers(Class<T> kind, com.intellij.util.Processor<? super T> processor) {
    com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol symbol = getInterface();
    return symbol == null || symbol.processMembers(null, member -> !kind.isInstance(member) || processor.process(kind.cast(member)));
  }

  @Override
  public String getName() {
    return myClassName + " *";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitObjectType(this);
  }

  /** The superclass's type, or null for a root class or an unknown interface. */
  public OCObjectType getSuperType() {
    com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol symbol = getInterface();
    OCType superType = symbol == null ? null : symbol.getSuperType();
    return superType instanceof OCObjectType && !"".equals(((OCObjectType)superType).getClassName()) ? (OCObjectType)superType : null;
  }

  /** The instance and class members of the class with the name (all when null) of the given kind. */
  public <T extends com.jetbrains.cidr.lang.symbols.OCSymbol> boolean processMembers(String name, Class<T> kind, com.intellij.util.Processor<? super T> processor) {
    return processMembers(name, kind, processor, true, true);
  }

  /**
   * The members of the class (its interface and all its categories, whichever of them the type was reached from) and of its
   * superclasses (the class interface's) with the name (all when null) of the given kind, until the processor returns false.
   */
  public <T extends com.jetbrains.cidr.lang.symbols.OCSymbol> boolean processMembers(String name, Class<T> kind, com.intellij.util.Processor<? super T> processor,
                                                                                    boolean instanceMembers, boolean classMembers) {
    java.util.Set<String> seen = new java.util.HashSet<>();
    for (com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol symbol = getInterface(); symbol != null && seen.add(symbol.getName()); ) {
      java.util.List<com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol> parts =
        classParts(OCReferenceType.fromText(symbol.getName()).getReference(), symbol.getContainingFile());
      if (parts.isEmpty()) parts.add(symbol);
      for (com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol part : parts) {
        if (!part.processMembers(name, member -> !kind.isInstance(member) ||
                                                 (member.isStatic() ? !classMembers : !instanceMembers) ||
                                                 processor.process(kind.cast(member)))) {
          return false;
        }
      }
      symbol = superInterface(parts.get(0));
    }
    return true;
  }

  /**
   * The interface of the superclass the class's symbol gives: an object type's own, or for a superclass named by a
   * reference (as the Objective-C view of a Swift class gives it) the class of that name; null for a root class or an
   * unknown superclass.
   */
  private static com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol superInterface(com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol symbol) {
    OCType superType = symbol.getSuperType();
    if (superType instanceof OCObjectType) return ((OCObjectType)superType).getInterface();
    if (!(superType instanceof OCReferenceType) || superType.getName() == null || superType.getName().isEmpty()) return null;
    java.util.List<com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol> parts =
      classParts(((OCReferenceType)superType).getReference(), symbol.getContainingFile());
    return parts.isEmpty() || parts.get(0).getCategoryName() != null ? null : parts.get(0);
  }

  /**
   * The full definitions the reference names among the symbols of the open project holding the file: the class interface
   * first, then the categories (a Swift class's extensions); empty when there are none.
   */
  private static java.util.List<com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol> classParts(com.jetbrains.cidr.lang.symbols.OCSymbolReference reference,
                                                                                                   com.intellij.openapi.vfs.VirtualFile file) {
    java.util.List<com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol> parts = new java.util.ArrayList<>();
    for (com.intellij.openapi.project.Project project : com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()) {
      String base = project.getBasePath();
      if (file != null && base != null && !file.getPath().startsWith(base)) continue;
      com.jetbrains.cidr.lang.symbols.OCResolveContext context = new com.jetbrains.cidr.lang.symbols.OCResolveContext(project, null);
      for (com.jetbrains.cidr.lang.symbols.OCSymbol candidate : reference.resolveToSymbols(context)) {
        if (candidate instanceof com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol && !candidate.isPredefinition()) {
          com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol part = (com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol)candidate;
          parts.add(part.getCategoryName() == null ? 0 : parts.size(), part);
        }
      }
      if (!parts.isEmpty()) return parts;
    }
    return parts;
  }
}
