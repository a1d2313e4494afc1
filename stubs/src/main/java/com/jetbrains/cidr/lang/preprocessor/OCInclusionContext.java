// Stand-in for the C-family engine: the preprocessor state while files are included; here the language kind a
// file is parsed in, its resolve configuration and the project.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

import java.util.Objects;

public class OCInclusionContext {
  private final OCResolveConfiguration myConfiguration;
  private final OCLanguageKind myLanguageKind;
  private final Project myProject;
  private final PsiFile myRootFile;
  private final boolean mySurrogate;
  private com.jetbrains.cidr.lang.symbols.symtable.OCContextSignatureBuilder mySignatureBuilder;

  protected OCInclusionContext(OCResolveConfiguration configuration, OCLanguageKind languageKind, Project project, PsiFile rootFile,
                               boolean surrogate) {
    myConfiguration = configuration;
    myLanguageKind = languageKind;
    myProject = project;
    myRootFile = rootFile;
    mySurrogate = surrogate;
  }

  public OCInclusionContext() {
    this(null, null, null, null, false);
  }

  /** The context of parsing a source file of a configuration in the given language. */
  public static OCInclusionContext sourceParsingContext(OCResolveConfiguration configuration, OCLanguageKind languageKind, PsiFile file) {
    Project project = configuration != null ? configuration.getProject() : file != null ? file.getProject() : null;
    return new OCInclusionContext(configuration, languageKind, project, file, false);
  }

  /** A context without a configuration. */
  public static OCInclusionContext empty(OCLanguageKind languageKind, PsiFile file) {
    return new OCInclusionContext(null, languageKind, file != null ? file.getProject() : null, file, false);
  }

  /** The context a file starts with: its own language, no configuration known here. */
  public static OCInclusionContext initialForFile(com.jetbrains.cidr.lang.psi.OCFile file, boolean surrogate) {
    return new OCInclusionContext(null, file.getKind(), file.getProject(), file, surrogate);
  }

  /** The macro of that name defined at this point; none are recorded here. */
  public com.jetbrains.cidr.lang.symbols.cpp.OCMacroSymbol getDefinition(String name) {
    return null;
  }

  public OCInclusionContext deriveWithLanguageKind(OCLanguageKind languageKind) {
    return new OCInclusionContext(myConfiguration, languageKind, myProject, myRootFile, mySurrogate);
  }

  public OCInclusionContext deriveButDontCopyTypes(boolean surrogate) {
    return new OCInclusionContext(myConfiguration, myLanguageKind, myProject, myRootFile, surrogate);
  }

  public OCLanguageKind getLanguageKind() {
    return myLanguageKind;
  }

  public OCResolveConfiguration getConfiguration() {
    return myConfiguration;
  }

  public OCResolveConfiguration getResolveConfiguration() {
    return myConfiguration;
  }

  public Project getProject() {
    return myProject;
  }

  /** Whether a macro (a conditional-compilation flag) is defined; no macro is defined in this stand-in. */
  public boolean isDefined(String name) {
    return false;
  }

  public PsiFile getRootFile() {
    return myRootFile;
  }

  /** The namespace symbols are declared in (C++); null at the top level. */
  public Object getCurrentNamespace() {
    return null;
  }

  /** Where building in this context records what the built table depends on; null when nothing records. */
  public com.jetbrains.cidr.lang.symbols.symtable.OCContextSignatureBuilder getSignatureBuilder() {
    return mySignatureBuilder;
  }

  public void setSignatureBuilder(com.jetbrains.cidr.lang.symbols.symtable.OCContextSignatureBuilder builder) {
    mySignatureBuilder = builder;
  }

  public boolean isSurrogate() {
    return mySurrogate;
  }

  /**
   * What a symbol table built in this context depends on: tables are cached per file and signature. As no
   * configuration here has defines or include paths of its own, that is the language and whether a configuration is
   * known, not which one: a file seen from several configurations (a library module's interface) has one table.
   */
  public String getSignature() {
    return (myLanguageKind != null ? myLanguageKind.getDisplayName() : "") + "|" + (myConfiguration != null ? "configuration" : "");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof OCInclusionContext)) return false;
    OCInclusionContext other = (OCInclusionContext)o;
    return Objects.equals(myConfiguration, other.myConfiguration) && Objects.equals(myLanguageKind, other.myLanguageKind) &&
           mySurrogate == other.mySurrogate;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myConfiguration, myLanguageKind, mySurrogate);
  }
}
