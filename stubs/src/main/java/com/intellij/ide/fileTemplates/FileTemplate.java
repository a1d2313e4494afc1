// Stand-in for the IDE platform: a file or code template, a Velocity template text rendered with properties.
package com.intellij.ide.fileTemplates;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

public class FileTemplate {
  private static final VelocityEngine ENGINE = new VelocityEngine();

  static {
    ENGINE.init();
  }

  private final String myName;
  private String myText;

  public FileTemplate(String name, String text) {
    myName = name;
    myText = text;
  }

  public String getName() {
    return myName;
  }

  public String getText() {
    return myText;
  }

  public void setText(String text) {
    myText = text;
  }

  /** Renders the template text with the given properties (Velocity variables). */
  public String getText(Map<?, ?> attributes) throws IOException {
    VelocityContext context = new VelocityContext();
    for (Map.Entry<?, ?> entry : attributes.entrySet()) context.put(String.valueOf(entry.getKey()), entry.getValue());
    StringWriter writer = new StringWriter();
    try {
      ENGINE.evaluate(context, writer, myName, myText);
    }
    catch (RuntimeException e) {
      throw new IOException("Cannot render template '" + myName + "'", e);
    }
    return writer.toString();
  }
}
