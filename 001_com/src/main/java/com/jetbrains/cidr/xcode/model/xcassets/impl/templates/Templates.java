/*
 * Builds and caches, per image set type, the variant templates and target relationships described
 * by a bundled Contents.json resource. forType checks the cache, then loads and refreshes the
 * resource, parses it in a read action through readTypeInfo, and stores the result. readTypeInfo
 * turns each JSON image spec into a template of property rules. It groups the templates by display
 * name into variants and by target name into targets, and links each target with its aliases in
 * both directions.
 */
package com.jetbrains.cidr.xcode.model.xcassets.impl.templates;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.LinkedMultiMap;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetTypeInfo;
import com.jetbrains.cidr.xcode.model.xcassets.ImageTarget;
import com.jetbrains.cidr.xcode.model.xcassets.impl.AssetCatalogUtils;
import com.jetbrains.cidr.xcode.model.xcassets.impl.JsonImageSpec;
import com.jetbrains.cidr.xcode.model.xcassets.templates.ExactPropertyTemplate;
import com.jetbrains.cidr.xcode.model.xcassets.templates.ImageSpecTemplate;
import com.jetbrains.cidr.xcode.model.xcassets.templates.ImageVariantTemplate;
import com.jetbrains.cidr.xcode.model.xcassets.templates.NoPropertyTemplate;
import com.jetbrains.cidr.lang.OCLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Templates {
  @NotNull
  private static final Map<ImageSetType, ImageSetTypeInfo> typeInfoCache = new HashMap<>();

  @NotNull
  public static ImageSetTypeInfo forType(@NotNull final ImageSetType type, @NotNull final Project project) {
    ImageSetTypeInfo result;
    synchronized (typeInfoCache) {
      result = typeInfoCache.get(type);
      if (result != null) {
        return result;
      }
    }
    // The resource path is the type's extension followed by /Contents.json, resolved relative to
    // this class's package; a missing resource trips the assertion.
    final URL url = Templates.class.getResource(type.getExtension() + "/Contents.json");
    OCLog.LOG.assertTrue(url != null);
    final VirtualFile file = VfsUtil.findFileByURL(url);
    OCLog.LOG.assertTrue(file != null);
    // A synchronous, non-recursive refresh, so the virtual file matches the resource before PSI
    // parses it.
    file.refresh(false, false);
    // PSI may only be read inside a read action; the cache is filled after it returns, outside the
    // lock.
    result = ApplicationManager.getApplication().runReadAction(new Computable<ImageSetTypeInfo>() {
      @Override
      public ImageSetTypeInfo compute() {
        return readTypeInfo(project, type, file);
      }
    });
    synchronized (typeInfoCache) {
      typeInfoCache.put(type, result);
    }
    return result;
  }

  @NotNull
  private static ImageSetTypeInfo readTypeInfo(@NotNull final Project project, @NotNull final ImageSetType type, @NotNull final VirtualFile file) {
    final List<JsonImageSpec> specs = AssetCatalogUtils.readSpecs(type, PsiManager.getInstance(project).findFile(file));
    OCLog.LOG.assertTrue(specs != null);

    final MultiMap<String, ImageSpecTemplate> targetNameToSpecs = new LinkedMultiMap<>();
    final MultiMap<String, ImageSpecTemplate> targetNameToOlderSpecs = new LinkedMultiMap<>();
    final MultiMap<String, String> targetNameToAliases = new LinkedMultiMap<>();

    for (final JsonImageSpec spec: specs) {
      final ArrayList propertyTemplates = new ArrayList<>();
      final ArrayList<String> targetNames = new ArrayList<>();
      for (final String prop: spec.getAllProperties()) {
        final String value = spec.getString(prop);
        OCLog.LOG.assertTrue(value != null);
        // A property whose value is the marker AppCode.NO_VALUE becomes a NoPropertyTemplate
        // instead of an exact-value rule. This check runs first, so an AppCode.target property
        // with that value is handled the same way and adds no targets.
        if ("AppCode.NO_VALUE".equals(value)) {
          propertyTemplates.add(new NoPropertyTemplate(prop));
        }
        else if ("AppCode.target".equals(prop)) {
          // "name^alias^alias|name..." lists target names with their aliases
          for (final String target: value.split("\\|")) {
            // For the value "iphone^old|ipad" this adds the targets iphone and ipad and records
            // old as an alias of iphone; each name and alias is trimmed.
            final String[] nameAndAliases = target.split("\\^");
            final String targetName = nameAndAliases[0].trim();
            targetNames.add(targetName);
            for (int i = 1; i < nameAndAliases.length; i++) {
              targetNameToAliases.putValue(targetName, nameAndAliases[i].trim());
            }
          }
        }
        else {
          // Every other property must match its value exactly; AppCode.target itself never becomes
          // a property template.
          propertyTemplates.add(new ExactPropertyTemplate(prop, value));
        }
      }
      final String variantName = type.getDisplayName(spec);
      final ImageSpecTemplate specTemplate = new ImageSpecTemplate(propertyTemplates);
      // Variants are keyed by display name, so specs that share a display name join one variant,
      // kept in first-seen order by the linked map.
      targetNameToSpecs.putValue(variantName, specTemplate);
      // A spec without any listed targets falls back to its display name as its only target.
      if (targetNames.isEmpty()) {
        targetNames.add(variantName);
      }
      for (final String targetName: targetNames) {
        targetNameToOlderSpecs.putValue(targetName.trim(), specTemplate);
      }
    }

    // Each target name becomes one ImageTarget holding every spec template listed under it. The
    // targets map gives each target a related-target list that starts empty.
    Map<String, ImageTarget> targetsByName = new LinkedHashMap<>();
    final LinkedMultiMap<ImageTarget, ImageTarget> targets = new LinkedMultiMap<>();
    for (Map.Entry<String, Collection<ImageSpecTemplate>> targetNameSpecs: targetNameToOlderSpecs.entrySet()) {
      final String targetName = targetNameSpecs.getKey();
      final ImageTarget target = new ImageTarget(type, targetName, targetNameSpecs.getValue());
      targetsByName.put(targetName, target);
      targets.put(target, new ArrayList<ImageTarget>());
    }
    for (final ImageTarget target: targets.keySet()) {
      // Every alias must name an existing target, otherwise the assertion fires. The link is
      // stored both ways, so if a lists alias b, then b appears under a and a appears under b.
      for (final String olderTargetName: targetNameToAliases.get(target.getName())) {
        final ImageTarget olderTarget = targetsByName.get(olderTargetName);
        OCLog.LOG.assertTrue(olderTarget != null);
        targets.putValue(target, olderTarget);
        targets.putValue(olderTarget, target);
      }
    }

    final List<ImageVariantTemplate> templates = new ArrayList<>();
    for (final Map.Entry<String, Collection<ImageSpecTemplate>> templatesForVariant: targetNameToSpecs.entrySet()) {
      // Each variant receives its own copy of the template collection.
      templates.add(new ImageVariantTemplate(templatesForVariant.getKey(), new ArrayList<>(templatesForVariant.getValue())));
    }

    return new ImageSetTypeInfo(templates, targets);
  }
}
