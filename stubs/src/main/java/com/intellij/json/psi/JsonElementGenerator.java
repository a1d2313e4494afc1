// Stand-in for the platform's JSON plug-in: makes JSON PSI from text (parsed by the stand-in JSON parser in a file of
// its own, from which the PSI to add or replace is copied).
package com.intellij.json.psi;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.JsonLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;

public class JsonElementGenerator {
  private final Project myProject;

  public JsonElementGenerator(Project project) {
    myProject = project;
  }

  private JsonFile createDummyFile(String content) {
    return (JsonFile)PsiFileFactory.getInstance(myProject).createFileFromText("dummy.json", JsonLanguage.INSTANCE, content);
  }

  /** The value of the JSON text. */
  @SuppressWarnings("unchecked")
  public <T extends JsonValue> T createValue(String content) {
    return (T)createDummyFile(content).getTopLevelValue();
  }

  /** A property "name": value, the value given as JSON text. */
  public JsonProperty createProperty(String name, String value) {
    return ((JsonObject)createValue("{\"" + name + "\": " + value + "}")).getPropertyList().get(0);
  }

  public PsiElement createComma() {
    JsonArray array = createValue("[1, 2]");
    PsiElement comma = array.getValueList().get(0).getNextSibling();
    if (comma == null || comma.getNode().getElementType() != JsonElementTypes.COMMA) throw new IllegalStateException("no comma in " + array.getText());
    return comma;
  }
}
