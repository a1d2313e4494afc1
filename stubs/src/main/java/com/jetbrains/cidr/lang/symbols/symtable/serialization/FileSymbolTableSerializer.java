// Stand-in for the C-family engine: the Kryo-based writer and reader of symbol tables, bound to a project.
package com.jetbrains.cidr.lang.symbols.symtable.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.intellij.openapi.project.Project;

public class FileSymbolTableSerializer {
  private final Kryo myKryo;
  private final Project myProject;

  public FileSymbolTableSerializer(Kryo kryo, Project project) {
    myKryo = kryo;
    myProject = project;
  }

  public Kryo getKryo() {
    return myKryo;
  }

  public Project getProject() {
    return myProject;
  }
}
