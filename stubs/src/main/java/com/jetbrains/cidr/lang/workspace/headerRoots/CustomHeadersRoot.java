// Stand-in for the C-family engine: a root holding an explicit list of header files, searched as user or system headers.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CustomHeadersRoot extends HeadersSearchRoot {
  protected final Set<VirtualFile> myHeaders;
  private final HeadersSearchPath.Kind myKind;

  public CustomHeadersRoot(@NotNull Project project, @Nullable VirtualFile file, @NotNull Collection<VirtualFile> headers,
                           @NotNull HeadersSearchPath.Kind kind) {
    super(project, file, kind == HeadersSearchPath.Kind.USER);
    myHeaders = Collections.unmodifiableSet(new LinkedHashSet<>(headers));
    myKind = kind;
  }

  public @NotNull Set<VirtualFile> getHeaders() {
    return myHeaders;
  }

  @Override
  public HeadersSearchPath.Kind getKind() {
    return myKind;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && o instanceof CustomHeadersRoot && myHeaders.equals(((CustomHeadersRoot)o).myHeaders);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + myHeaders.hashCode();
  }
}
