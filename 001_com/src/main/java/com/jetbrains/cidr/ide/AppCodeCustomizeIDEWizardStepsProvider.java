/*
 * Customises the first-run wizard by replacing the theme step with one whose entries also set a
 * keymap, an editor scheme and an auto-scroll-to-source flag. It also extends the inherited lists
 * of bundled tools and featured plugins. Each theme entry is a local subclass whose apply() first
 * runs the normal look-and-feel apply and then pushes its extra settings into WelcomeWizardUtil.
 */
package com.jetbrains.cidr.ide;

import com.intellij.CommonBundle;
import com.intellij.ide.WelcomeWizardUtil;
import com.intellij.ide.customize.AbstractCustomizeWizardStep;
import com.intellij.ide.customize.CustomizeUIThemeStepPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AppCodeCustomizeIDEWizardStepsProvider extends CidrCustomizeIDEWizardStepsProvider {
    @Override
    protected void themeStep(List<AbstractCustomizeWizardStep> steps) {
        // An anonymous theme step whose title, header and footer text mention behavior as well as
        // theme, because choosing an entry also changes the keymap and editor scheme.
        steps.add(new CustomizeUIThemeStepPanel() {
            @Override
            public String getTitle() {
                return "Themes and behavior";
            }

            @Override
            public String getHTMLHeader() {
                return "<html><body><h2>Select theme and behavior</h2>&nbsp;</body></html>";
            }

            @Override
            public String getHTMLFooter() {
                return "Theme and behavior can be changed later in " + CommonBundle.settingsTitle();
            }

            @Override
            protected void initThemes(Collection<ThemeInfo> themes) {
                // Pairs a look-and-feel with a keymap name, an editor colour scheme name and an
                // auto-scroll flag. All three are fixed at construction and applied together.
                class ThemeAndBehaviorInfo extends ThemeInfo {
                    private final String keymap;
                    private final String editorScheme;
                    private final boolean autoScrollToSource;

                    public ThemeAndBehaviorInfo(String name,
                                                String previewFileName,
                                                String laf,
                                                String keymap,
                                                String editorScheme,
                                                boolean autoScrollToSource) {
                        super(name, previewFileName, laf);
                        this.keymap = keymap;
                        this.editorScheme = editorScheme;
                        this.autoScrollToSource = autoScrollToSource;
                    }

                    @Override
                    public void apply() {
                        // The base apply() runs first, so the look-and-feel is set before the
                        // keymap and scheme are recorded.
                        super.apply();

                        WelcomeWizardUtil.setWizardEditorScheme(editorScheme);
                        WelcomeWizardUtil.setWizardKeymap(keymap);
                        // A false flag is passed as null rather than Boolean.FALSE. Of the three
                        // entries below, only the Xcode one passes a non-null value.
                        WelcomeWizardUtil.setAutoScrollToSource(autoScrollToSource ? true : null);
                    }
                }

                // Built-in Aqua and Darcula keep their own name, preview and look-and-feel. They
                // differ only in editor scheme and share the same keymap.
                themes.add(new ThemeAndBehaviorInfo(
                        AQUA.name, AQUA.previewFileName, AQUA.laf,
                        "Mac OS X 10.5+",
                        "Default",
                        false
                ));

                themes.add(new ThemeAndBehaviorInfo(
                        DARCULA.name, DARCULA.previewFileName, DARCULA.laf,
                        "Mac OS X 10.5+",
                        "Darcula",
                        false
                ));

                // The Xcode entry reuses the Aqua look-and-feel but uses its own name, preview
                // file, keymap and scheme. It is the only entry that turns auto-scroll to source
                // on.
                themes.add(new ThemeAndBehaviorInfo(
                        "Xcode", "Xcode", AQUA.laf,
                        "Xcode",
                        "Xcode",
                        true
                ));
            }
        });
    }

    @Override
    protected List<String> getBundledTools() {
        List<String> result = new ArrayList<String>();
        // Added before the inherited tools so it appears first. The entry is a colon-separated
        // display name and plugin id.
        result.add("Reveal:org.jetbrains.appcode-reveal");
        result.addAll(super.getBundledTools());
        return result;
    }

    @Override
    protected void addFeaturedToolsPlugins(Map<String, String> result) {
        // The superclass fills the map first, so the put below replaces any inherited entry with
        // the same key.
        super.addFeaturedToolsPlugins(result);

        // The value packs a category, a description and a plugin id separated by colons.
        result.put("Injection for AppCode", "Tools Integration:Injection plugin allows you to make changes into a running application:com.injectionforxcode.injection.plugin.id");
    }
}
