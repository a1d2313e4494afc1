/*
 * Finds Ruby class, module or method declarations by their fully qualified name path.
 * findContainersByFQN looks up the last path segment in name indexes, separately over library and
 * project-content scopes, and keeps only hits whose whole container path matches. It caches that
 * library/content pair per FQN string, then filters the hits by type and by whether their file is
 * among the files processed for a given base element. It sorts multiple survivors by load-path
 * processing order. Library hits can also pass through implicit gem requires, while content hits
 * must sit in a processed file.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.google.common.collect.Lists;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.codeInsight.cache.FQNCache;
import org.jetbrains.plugins.ruby.rails.codeInsight.cache.FileRequireCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.RubyProcessedFilesMap;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyMethodNameIndex;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * Work with fqn - finds classes and modules by their full qualified name (filtered by processed files and $LOAD_PATH order)
 *
 */
public class RubyFQNUtil {
  private static final Logger logger = Logger.getInstance(RubyFQNUtil.class);

  private RubyFQNUtil() {
  }

  /**
   * Same lookup, but the given container itself is left out of the answer.
   */
  public static Collection<RContainer> getFQNBasedPartialDeclarations(@NotNull final RContainer classOrModule, @Nullable  PsiElement processedFilesBasePsiElement) {
    return getFQNBasedPartialDeclarations(classOrModule, false, processedFilesBasePsiElement);
  }

  /**
   * try to find by class/module names all declarations and open/close class/module declarations based on fqn of given classOrModule,
   * take only available from processedFile (it is considered in filtration on gem path)
   *
   *
   * @param classOrModule class or module which open/close declarations should be searched
   * @param processedFilesBasePsiElement psi element which processing files are used, if null then no filtering is applied.
   * @param includeSelf include given classOrModule in answer or not
   * @return collection of open/close declrations
   */
  public static Collection<RContainer> getFQNBasedPartialDeclarations(@NotNull final RContainer classOrModule, final boolean includeSelf, @Nullable  PsiElement processedFilesBasePsiElement) {
    TypeSet types;

    // Anything that is not an RClass is searched as a module, so only declarations of the same
    // kind count as partial declarations.
    if (classOrModule instanceof RClass)  {
      types = Type.CLASS.asSet();
    } else {
      types = Type.MODULE.asSet();
    }

    final List<RContainer> result = new ArrayList<RContainer>();
    // This is the same path form that collectContainersByPath compares against, so only containers
    // nested identically match.
    final List<String> fullQualifiedName = RContainerPresentationUtil.getContainerPath(classOrModule);
    for (final RContainer container : findContainersByFQN(classOrModule.getProject(), types, fullQualifiedName, processedFilesBasePsiElement)) {
      // The check uses reference identity, so only this exact PSI object is skipped; other
      // declarations at the same path are kept.
      if (!includeSelf && classOrModule == container)
        continue;
      result.add(container);
    }
    return result;
  }

  /**
   *
   * @param project - project
   * @param types types of result
   * @param path path of container
   * @param processedFilesBasePsiElement psi element which processing files are used, if null then no filtering is applied.
   * @return containers
   */
  public static Collection<RContainer> findContainersByFQN(@NotNull final Project project,
                                                 final TypeSet types, @NotNull final List<String>                path,
                                                 @Nullable  final PsiElement   processedFilesBasePsiElement) {
    // An empty path yields nothing; this also keeps findContainersByShortName from reading
    // path.get(-1).
    if (path.size() == 0)
      return Collections.emptyList();

    final String fqn = RNameUtil.getFullQualifiedNameByPath(path);

    // The cached pair holds library matches first and content matches second. It does not depend
    // on processedFilesBasePsiElement, because processed-file filtering happens below, after the
    // cache lookup.
    final Pair<Collection<RContainer>, Collection<RContainer>> resolvedContainers = FQNCache.getInstance(project).get(fqn, new Computable<Pair<Collection<RContainer>, Collection<RContainer>>>() {
      @Override
      public Pair<Collection<RContainer>, Collection<RContainer>> compute() {
        final GlobalSearchScope librariesScope = ProjectScope.getLibrariesScope(project);
        final GlobalSearchScope contentScope = ProjectScope.getContentScope(project);
        final Collection<? extends RContainer> librariesDeclarations;
        final Collection<? extends RContainer> contentDeclarations;
        try {
          librariesDeclarations = findContainersByShortName(librariesScope, types, project, path);
          contentDeclarations = findContainersByShortName(contentScope, types, project, path);
        } catch (IndexNotReadyException e) {
          logger.warn(e);
          return Pair.empty();
        }
        if (librariesDeclarations.isEmpty() && contentDeclarations.isEmpty())
          return Pair.empty();
        // The index is keyed by short name only, so candidates with the same last segment but a
        // different nesting are dropped here.
        return Pair.create(collectContainersByPath(path, librariesDeclarations),
                           collectContainersByPath(path, contentDeclarations));
      }
    });


    // An empty pair means the index was not ready or the short name had no hits at all.
    if (resolvedContainers.equals(Pair.empty()))
        return Collections.emptyList();

    final Collection<RContainer> librariesDeclarations = resolvedContainers.getFirst();
    final Collection<RContainer> contentDeclarations = resolvedContainers.getSecond();

    // Both lists can still be empty when short-name hits existed but none had the full path.
    if (librariesDeclarations.isEmpty() && contentDeclarations.isEmpty())
      return Collections.emptyList();

    // With no base element, module stays null and isInProcessedFiles2 accepts every container, so
    // no filtering is applied.
    final Module module = processedFilesBasePsiElement != null ? ModuleUtilCore.findModuleForPsiElement(processedFilesBasePsiElement) : null;
    final RFile processedFilesFile = processedFilesBasePsiElement != null ? RubyPsiUtil.getInstance().getRFile(processedFilesBasePsiElement) : null;
    // No map gives filterContainersForFQN an empty processing set, so only the implicit-require
    // path can admit library hits.
    final RubyProcessedFilesMap processedFilesMap = processedFilesFile != null ? FileRequireCache.getInstance(project).getProcessedFilesMap(processedFilesFile) : null;
    final List<RContainer> result = Lists.newArrayList();
    // Library hits go in first and may pass through implicit gem requires; content hits are added
    // after and must be in a processed file.
    filterContainersForFQN(result, project, module, types, librariesDeclarations, processedFilesMap, true);
    filterContainersForFQN(result, project, module, types, contentDeclarations, processedFilesMap, false);
    if (result.isEmpty())
      return Collections.emptyList();

    // A single hit needs no ordering and is returned as is.
    if (result.size() == 1)
      return result;
    // Several declarations of one FQN are ordered as the processed files would load them.
    return LoadPathUtil.sortByProcessingOrder(result, processedFilesMap);
  }
  private static void filterContainersForFQN(@NotNull final List<RContainer> result,
                                             @NotNull final Project                  project,
                                             @Nullable  final Module                 module,
                                             @NotNull  final TypeSet                types,
                                             @NotNull  final Collection<RContainer> containersForFQN,
                                             @Nullable final RubyProcessedFilesMap   processedFileMap,
                                                   final boolean                     checkImplicitRequires) {
    for (final RContainer theContainer : containersForFQN) {
      final Collection<VirtualFile> processingFiles = processedFileMap != null ? processedFileMap.getFiles() : Collections.<VirtualFile>emptySet();
      // The type check matters because the index lookup may return containers of another kind with
      // the same short name.
      if (types.contains(theContainer.getSymbolType()) && isInProcessedFiles2(project, theContainer, module, processingFiles, checkImplicitRequires)) {
        result.add(theContainer);
      }
    }
  }

  /**
   * Keeps only containers whose full path list equals the requested one, preserving input order.
   */
  private static Collection<RContainer> collectContainersByPath(final List<String> path, final Collection<? extends RContainer> containers) {
    final Collection<RContainer> result = new ArrayList<RContainer>();
    for (final RContainer container : containers) {
      if (!path.equals(RContainerPresentationUtil.getContainerPath(container)))
        continue;
      result.add(container);
    }
    return result;
  }

  private static Collection<? extends RContainer> findContainersByShortName(final GlobalSearchScope contentScope,
                                                                            final TypeSet types, final Project project,
                                                                            final List<String> path) {
    Collection<? extends RContainer> declarations = Collections.emptyList();
    // Class and module types share one index and method types use another; any other type set
    // yields an empty list.
    if (types.contains(Type.CLASS) || types.contains(Type.MODULE)) {
      // Only the last path segment is looked up, for example the last name of a nested path; the
      // full path is checked later.
      declarations = RubyClassModuleNameIndex.find(project, path.get(path.size() - 1), contentScope);
    } else if (types.contains(Type.INSTANCE_METHOD) || types.contains(Type.CLASS_METHOD)) {
      declarations = RubyMethodNameIndex.find(project, path.get(path.size() - 1), contentScope);
    }
    return declarations;
  }

  /**
   * Accepts the element when it is either in the processing files or admitted through implicit gem
   * requires.
   */
  public static <T extends RPsiElement> boolean isInProcessedFiles(@NotNull final Project project, T element, @Nullable Module module, Collection<VirtualFile> processingFiles) {
    return isInProcessedFiles2(project, element, module, processingFiles, false) || isInProcessedFiles2(project, element, module, processingFiles, true);
  }

  /**
   * The checks run in a fixed order: no module accepts everything, an invalid element is rejected,
   * a file-less element is accepted, membership in the processing files accepts, and only then are
   * implicit gem requires considered.
   */
  private static <T extends RPsiElement> boolean isInProcessedFiles2(@NotNull final Project project, T element, @Nullable Module module, Collection<VirtualFile> processingFiles, boolean checkImplicitGemRequires) {
    if (module == null) {
      return true;
    }

    // Validity is checked before touching the containing file, which an invalid element should not
    // be asked for.
    if (!element.isValid()) {
      return false;
    }
    final VirtualFile file = element.getContainingFile().getVirtualFile();

    if (file == null) {
      // no need to analyze in memory elements
      return true;
    }

    // check by processing file
    if (processingFiles.contains(file)) {
      return true;
    }

    // check implicit gem requires
    if (!checkImplicitGemRequires) {
      return false;
    }

    // Any single provider that suppresses gem auto-require for this file rejects the element, even
    // if the module has gems.
    for (ImplicitRequireProvider provider : ImplicitRequireProvider.EP_NAME.getExtensions()) {
      if (provider.gemAutoRequireSuppressedFor(project, file)) {
        return false;
      }
    }
    // Otherwise the element counts as implicitly required whenever the module has at least one
    // gem.
    if (!GemManager.getAllGems(module).isEmpty()) {
      return true;
    }
    return false;
  }
}
