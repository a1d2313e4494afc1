/*
 * Decides once whether asset catalog features are available: Xcode must be version 5 or later and
 * an AssetCatalogProvider service must be registered. The image-set lookups and the
 * change-listener factory assert that support before delegating to the provider, so callers should
 * check isSupported first. getSets scans the immediate child directories of a catalog and wraps
 * each one whose extension matches a provider image set type as an ImageSet.
 */
package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.util.SmartList;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.model.PBXReference;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetCatalogSupport {
  public static final Logger LOG = Logger.getInstance("com.jetbrains.cidr.xcode.model.xcassets.AssetCatalogSupport");

  /**
   * Computed thread-safely on the first isSupported call and cached for the session, so a later
   * Xcode change or service registration is not seen.
   */
  private static final AtomicNotNullLazyValue<Boolean> supportCheck = new AtomicNotNullLazyValue<Boolean>() {
    @NotNull
    @Override
    protected Boolean compute() {
      if (!Xcode.getInstance().getVersion().isOrGreaterThan(5)) {
        return false;
      }
      return getProvider() != null;
    }
  };

  public static boolean isSupported() {
    return supportCheck.getValue();
  }

  @Nullable
  public static ImageSetType getTypeByExtension(@Nullable String extension) {
    assertSupported();
    // Linear search over the provider's types where the first type whose extension equals the
    // argument wins, so a duplicated extension resolves to the earlier type.
    for (ImageSetType type : getProviderChecked().getImageSetTypes()) {
      if (type.getExtension().equals(extension)) {
        return type;
      }
    }
    return null;
  }

  @NotNull
  public static PsiTreeChangeAdapter changeListener(Runnable listener) {
    assertSupported();
    return getProviderChecked().changeListener(listener);
  }

  /**
   * Returns an empty list when the reference has no file or the file is invalid or not a
   * directory; only direct children are examined, so nested folders are never found. Example: a
   * child folder "Logo.ext" yields extension "ext", which is kept only if some provider type has
   * that extension.
   */
  public static List<? extends ImageSet> getSets(@NotNull PBXReference catalogRef, @NotNull Project project) {
    final VirtualFile catalog = catalogRef.findFile();
    if (catalog == null || !catalog.isValid() || !catalog.isDirectory()) {
      return Collections.emptyList();
    }
    final PsiManager psiManager = PsiManager.getInstance(project);
    final List<ImageSet> sets = new SmartList<>();
    for (VirtualFile file : catalog.getChildren()) {
      if (!file.isValid() || !file.isDirectory()) {
        continue;
      }
      final ImageSetType type = getTypeByExtension(file.getExtension());
      if (type == null) {
        continue;
      }
      // A directory with no PSI counterpart is skipped rather than failing the whole scan.
      final PsiDirectory psiDir = psiManager.findDirectory(file);
      if (psiDir == null) {
        continue;
      }
      sets.add(new ImageSet(type, psiDir));
    }
    return sets;
  }

  /**
   * Failure is reported through the logger's assertion.
   */
  private static void assertSupported() {
    LOG.assertTrue(isSupported());
  }

  @NotNull
  private static AssetCatalogProvider getProviderChecked() {
    final AssetCatalogProvider provider = getProvider();
    LOG.assertTrue(provider != null);
    return provider;
  }

  /**
   * Null when no AssetCatalogProvider implementation is registered, which makes isSupported false.
   */
  @Nullable
  private static AssetCatalogProvider getProvider() {
    return ServiceManager.getService(AssetCatalogProvider.class);
  }
}
