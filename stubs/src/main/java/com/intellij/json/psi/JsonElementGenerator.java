// Stand-in for the host IDE API: makes JSON PSI from text, in a non-physical dummy.json file.
package com.intellij.json.psi;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.JsonLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.annotations.NotNull;

public class JsonElementGenerator {
  private final Project myProject;

  public JsonElementGenerator(@NotNull Project project) {
    myProject = project;
  }

  public @NotNull JsonFile createDummyFile(@NotNull String content) {
    return (JsonFile)PsiFileFactory.getInstance(myProject).createFileFromText("dummy.json", JsonLanguage.INSTANCE, content);
  }

  /** The top-level value of a dummy file with this text; the caller names the expected class. */
  @SuppressWarnings("unchecked")
  public <T extends JsonValue> @NotNull T createValue(@NotNull String content) {
    JsonValue value = createDummyFile(content).getTopLevelValue();
    if (value == null) throw new IllegalArgumentException("Not a JSON value: " + content);
    return (T)value;
  }

  /** An object with the given text between its braces, e.g. createObject("\"a\": 1"). */
  public @NotNull JsonObject createObject(@NotNull String content) {
    return createValue("{" + content + "}");
  }

  public @NotNull PsiElement createComma() {
    JsonArray array = createValue("[1, 2]");
    for (PsiElement child = array.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == JsonElementTypes.COMMA) return child;
    }
    throw new IllegalStateException("No comma in " + array.getText());
  }
}
