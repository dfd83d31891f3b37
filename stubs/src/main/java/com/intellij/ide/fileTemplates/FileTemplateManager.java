// Stand-in for the host IDE API: the file templates; an internal template NAME is the resource
// `fileTemplates/internal/NAME.ft` of the plug-in.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileTemplateManager {
  private static final FileTemplateManager INSTANCE = new FileTemplateManager();

  /**
   * Ignores the project and returns one shared instance; the IDE keeps one manager per project.
   */
  public static @NotNull FileTemplateManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public @NotNull FileTemplate getInternalTemplate(@NotNull String templateName) {
    try (InputStream stream = FileTemplateManager.class.getResourceAsStream("/fileTemplates/internal/" + templateName + ".ft")) {
      if (stream == null) throw new IllegalStateException("No internal file template " + templateName);
      return new FileTemplate(templateName, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
