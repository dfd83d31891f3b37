// Stand-in for the host IDE API: the live templates, read from the descriptor's `<defaultLiveTemplates file>` sets
// (`<templateSet group><template name value><variable name expression defaultValue alwaysStopAt/>`).
package com.intellij.codeInsight.template.impl;

import host.Descriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TemplateSettings {
  private static final TemplateSettings INSTANCE = new TemplateSettings();
  private List<TemplateImpl> myTemplates;

  public static @NotNull TemplateSettings getInstance() {
    return INSTANCE;
  }

  public synchronized @Nullable TemplateImpl getTemplate(@NotNull String key, @NotNull String group) {
    if (myTemplates == null) myTemplates = load();
    return myTemplates.stream().filter(t -> t.getKey().equals(key) && t.getGroupName().equals(group)).findFirst().orElse(null);
  }

  /**
   * Only the template sets named by the descriptor are read, once, on first lookup. A set file not
   * found as a resource is skipped. Templates the user adds or edits are never loaded, and nor are
   * context options, though the IDE applies both.
   */
  private static List<TemplateImpl> load() {
    List<TemplateImpl> result = new ArrayList<>();
    for (var bean : Descriptor.INSTANCE.beans("com.intellij.defaultLiveTemplates")) {
      String file = bean.getAttributes().get("file");
      try (InputStream stream = TemplateSettings.class.getResourceAsStream(file.startsWith("/") ? file : "/" + file)) {
        if (stream == null) continue;
        Element set = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
        NodeList templates = set.getElementsByTagName("template");
        for (int i = 0; i < templates.getLength(); i++) {
          Element element = (Element)templates.item(i);
          TemplateImpl template = new TemplateImpl(element.getAttribute("name"), set.getAttribute("group"));
          template.setString(element.getAttribute("value"));
          NodeList variables = element.getElementsByTagName("variable");
          for (int j = 0; j < variables.getLength(); j++) {
            Element variable = (Element)variables.item(j);
            template.addVariable(variable.getAttribute("name"), variable.getAttribute("expression"), variable.getAttribute("defaultValue"),
                                 Boolean.parseBoolean(variable.getAttribute("alwaysStopAt")));
          }
          result.add(template);
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot read live templates " + file, e);
      }
    }
    return result;
  }
}
