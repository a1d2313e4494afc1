// Stand-in for the IDE platform: reads a template variable's expression: "text" (a constant), name(arguments, ...) (a
// call of the registered liveTemplateMacro of that name); an empty expression is none.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Macro;
import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;
import java.util.ArrayList;
import java.util.List;

public final class MacroParser {
  private MacroParser() {
  }

  public static Expression parse(String text) {
    String s = text == null ? "" : text.trim();
    if (s.isEmpty()) return null;
    if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) return new ConstantNode(s.substring(1, s.length() - 1));
    int open = s.indexOf('(');
    // A bare name such as NAME, which the platform reads as a reference to another template
    // variable, throws here, as does any other text that is not a quoted constant or a call.
    if (open <= 0 || !s.endsWith(")")) throw new IllegalArgumentException("not a template expression: " + s);
    String name = s.substring(0, open).trim();
    List<Expression> arguments = new ArrayList<>();
    String inside = s.substring(open + 1, s.length() - 1).trim();
    if (!inside.isEmpty()) {
      for (String argument : inside.split(",")) arguments.add(parse(argument));
    }
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.liveTemplateMacro")) {
      Macro macro = (Macro)PluginRegistry.INSTANCE.instance(bean);
      if (macro.getName().equals(name)) return new MacroCallNode(macro, arguments.toArray(new Expression[0]));
    }
    throw new IllegalArgumentException("no live-template macro " + name);
  }
}
