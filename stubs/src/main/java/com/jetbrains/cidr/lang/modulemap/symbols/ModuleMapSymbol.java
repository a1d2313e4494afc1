// Stand-in for the C-family engine: a module declared in a module map, with its submodules.
package com.jetbrains.cidr.lang.modulemap.symbols;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleMapSymbol {
  private final String myName;
  private final ModuleMapSymbol myParent;
  private final boolean myExplicit;
  private final boolean myFramework;
  private final VirtualFile myModuleMapFile;
  private final Map<String, ModuleMapSymbol> mySubModules = new LinkedHashMap<>();
  private final List<Requirement> myRequires = new ArrayList<>();
  private final List<VirtualFile> myHeaders = new ArrayList<>();

  public ModuleMapSymbol(String name, ModuleMapSymbol parent, boolean explicit, boolean framework, VirtualFile moduleMapFile) {
    myName = name;
    myParent = parent;
    myExplicit = explicit;
    myFramework = framework;
    myModuleMapFile = moduleMapFile;
    if (parent != null) parent.mySubModules.put(name, this);
  }

  public String getName() {
    return myName;
  }

  public ModuleMapSymbol getParent() {
    return myParent;
  }

  public boolean isExplicit() {
    return myExplicit;
  }

  public boolean isFramework() {
    return myFramework;
  }

  public VirtualFile getModuleMapFile() {
    return myModuleMapFile;
  }

  /** The dotted name, as Parent.Sub. */
  public String getQualifiedName() {
    return myParent == null ? myName : myParent.getQualifiedName() + "." + myName;
  }

  public QualifiedName getModuleName() {
    return QualifiedName.asQualifiedName(getQualifiedName());
  }

  public Map<String, ModuleMapSymbol> getSubModules() {
    return Collections.unmodifiableMap(mySubModules);
  }

  public List<Requirement> getRequires() {
    return Collections.unmodifiableList(myRequires);
  }

  public void addRequirement(String name, boolean incompatible) {
    myRequires.add(new Requirement(name, incompatible));
  }

  public List<VirtualFile> getHeaders() {
    return Collections.unmodifiableList(myHeaders);
  }

  /** The headers an import of this module includes. */
  public List<VirtualFile> getIncludeHeaders() {
    return getHeaders();
  }

  public void addHeader(VirtualFile header) {
    myHeaders.add(header);
  }

  /** The top module, or the nearest explicit module on the way up. */
  public ModuleMapSymbol getRootModuleStoppingAtExplicit() {
    ModuleMapSymbol module = this;
    while (module.myParent != null && !module.myExplicit) module = module.myParent;
    return module;
  }

  public ModuleMapSymbol getRootModule() {
    ModuleMapSymbol module = this;
    while (module.myParent != null) module = module.myParent;
    return module;
  }

  @Override
  public String toString() {
    return "module " + getQualifiedName();
  }

  /** A `requires` feature of a module; incompatible when written with `!`. */
  public static final class Requirement {
    private final String myName;
    private final boolean myIncompatible;

    public Requirement(String name, boolean incompatible) {
      myName = name;
      myIncompatible = incompatible;
    }

    public String getName() {
      return myName;
    }

    public boolean getIncompatible() {
      return myIncompatible;
    }
  }

  /** Finds the module's files (headers, API notes) by name beside its module map; null if there is no module map. */
  public PathResolver getPathResolver() {
    return myModuleMapFile == null ? null : new PathResolver(myModuleMapFile.getParent());
  }

  /** Resolves a header name against the folder of the module map. */
  public static final class PathResolver {
    private final VirtualFile myRoot;

    public PathResolver(VirtualFile root) {
      myRoot = root;
    }

    public VirtualFile resolveHeader(String name) {
      return myRoot == null ? null : myRoot.findFileByRelativePath(name);
    }
  }
}
