// Stand-in for the IDE platform: the project's file and code templates. Code templates are read from the class path
// (fileTemplates/code/<name>.ft, as plug-ins ship them), internal (new-file) templates from fileTemplates/internal/<name>.ft;
// a template no plug-in ships is empty.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class FileTemplateManager {
  private static final Map<Project, FileTemplateManager> INSTANCES = new ConcurrentHashMap<>();
  private final Project myProject;
  private final Map<String, FileTemplate> myCodeTemplates = new ConcurrentHashMap<>();
  private final Map<String, FileTemplate> myInternalTemplates = new ConcurrentHashMap<>();

  protected FileTemplateManager(Project project) {
    myProject = project;
  }

  public static FileTemplateManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, FileTemplateManager::new);
  }

  public FileTemplate getCodeTemplate(String templateName) {
    return myCodeTemplates.computeIfAbsent(templateName, name -> new FileTemplate(name, readTemplate("fileTemplates/code/" + name + ".ft")));
  }

  public FileTemplate getInternalTemplate(String templateName) {
    return myInternalTemplates.computeIfAbsent(templateName, name -> new FileTemplate(name, readTemplate("fileTemplates/internal/" + name + ".ft")));
  }

  /** The properties every template sees: user name, project name, date and time parts. */
  public Properties getDefaultProperties() {
    Properties properties = new Properties();
    Calendar now = Calendar.getInstance();
    properties.setProperty("USER", System.getProperty("user.name", ""));
    if (myProject != null && myProject.getName() != null) properties.setProperty("PROJECT_NAME", myProject.getName());
    properties.setProperty("YEAR", String.valueOf(now.get(Calendar.YEAR)));
    properties.setProperty("MONTH", String.format("%02d", now.get(Calendar.MONTH) + 1));
    properties.setProperty("DAY", String.format("%02d", now.get(Calendar.DAY_OF_MONTH)));
    properties.setProperty("DATE", String.format("%1$td/%1$tm/%1$tY", now));
    properties.setProperty("TIME", String.format("%1$tH:%1$tM", now));
    return properties;
  }

  /** The name shown to the user for an internal template: its name without the extension. */
  public String internalTemplateToSubject(String templateName) {
    int dot = templateName.lastIndexOf('.');
    return dot > 0 ? templateName.substring(0, dot) : templateName;
  }

  private static String readTemplate(String path) {
    try (InputStream in = FileTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
      return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }
}
