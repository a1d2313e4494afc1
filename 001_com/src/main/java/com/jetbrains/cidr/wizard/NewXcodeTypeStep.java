/*
 * Base wizard step for picking an Xcode template together with its platform, leaving the template
 * source, the saved-state keys and the handling of the selection to subclasses. The UI component
 * is built lazily on the first getComponent call, with a producer that groups templates per base
 * platform. _commit reads the selection from that component and hands it to
 * setTemplateAndPlatform. dispose saves the component's state and drops it, so
 * getPreferredFocusedComponent and _commit rely on getComponent having run and dispose not yet.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Pair;
import com.intellij.util.NotNullProducer;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.wizard.XcodeTemplateTypeComponent.CategoryWrapper;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.templates.XcodeTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplatesManager;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class NewXcodeTypeStep<T extends XcodeTemplate> extends NewXcodeStepAdapter {
  private XcodeTemplateTypeComponent<T> templateComponent;

  public NewXcodeTypeStep(@NotNull Disposable parent) {
    super(parent);
  }

  public JComponent getComponent() {
    if (templateComponent == null) {
      // Built once; later calls return the same instance until dispose clears it.
      templateComponent = new XcodeTemplateTypeComponent<T>(new NotNullProducer<List<CategoryWrapper>>() {
        @NotNull
        @Override
        public List<CategoryWrapper> produce() {
          final List<CategoryWrapper> items = new ArrayList<CategoryWrapper>();
          final Map<String, List<T>> templates = getTemplates();

          final AppleSdkManager sdkManager = AppleSdkManager.getInstance();
          final Set<ApplePlatform> dedupPlatforms = new THashSet<ApplePlatform>();

          // For each distinct base platform, in SDK manager order, one entry marked true holds all
          // its filtered templates, followed by one entry per category keyed "<platform
          // name>.<category>".
          for (final ApplePlatform platform : sdkManager.getPlatforms()) {
            final ApplePlatform basePlatform = platform.getBasePlatform();

            // Set.add returns false for a base platform already seen, so platforms sharing a base
            // are listed once.
            if (!dedupPlatforms.add(basePlatform)) {
              continue;
            }

            final Map<String, List<T>> filteredTemplates = XcodeTemplatesManager.getPlatformTemplates(templates, new XcodeTemplate.TemplatePlatform.Platforms(Collections.singleton(basePlatform)), true);
            final List<String> categories = new ArrayList<String>(filteredTemplates.keySet());
            // Categories are sorted in natural String order.
            Collections.sort(categories);

            items.add(new CategoryWrapper(basePlatform.getDisplayName(),
                                          basePlatform.getDisplayName(), basePlatform, ContainerUtil.flatten(filteredTemplates.values()),
                                          true));

            for (String category : categories) {
              items
                .add(new CategoryWrapper(category, basePlatform.getDisplayName() + "." + category, basePlatform, filteredTemplates.get(
                  category), false));
            }
          }

          return items;
        }
      }) {
        @NotNull
        @Override
        protected String getLeftStateKey() {
          // Both state keys are delegated so each subclass keeps its own saved selection.
          return NewXcodeTypeStep.this.getLeftStateKey();
        }

        @NotNull
        @Override
        protected String getRightStateKey() {
          return NewXcodeTypeStep.this.getRightStateKey();
        }
      };
    }

    return templateComponent;
  }

  protected abstract Map<String, List<T>> getTemplates();

  @NotNull
  protected abstract String getLeftStateKey();

  @NotNull
  protected abstract String getRightStateKey();

  @Override
  public boolean canFinish() {
    // This step never blocks finishing.
    return true;
  }

  @Override
  public void dispose() {
    if (templateComponent != null) {
      // The state is saved before the reference is cleared, and a later getComponent call builds a
      // fresh component.
      templateComponent.storeState();
      templateComponent = null;
    }
    super.dispose();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return templateComponent.getTemplatesComponent();
  }

  protected abstract void setTemplateAndPlatform(@NotNull Pair<T, ApplePlatform> templateAndPlatform);

  @Override
  public void _commit(boolean finishChosen) throws CommitStepException {
    Pair<T, ApplePlatform> selectedTemplateAndPlatform = templateComponent.getSelectedTemplateAndPlatform();
    // With no selection the commit stops here with this message and nothing is handed on.
    if (selectedTemplateAndPlatform == null) {
      throw new CommitStepException("Please select a template");
    }

    // The selection is passed on before the base commit runs.
    setTemplateAndPlatform(selectedTemplateAndPlatform);
    super._commit(finishChosen);
  }
}
