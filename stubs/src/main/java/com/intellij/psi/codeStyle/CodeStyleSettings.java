// Stand-in for the host IDE API: a project's code style: the right margin and each language's options, read from the
// project's `.idea/codeStyles/Project.xml` (`<code_scheme><option name value/><codeStyleSettings language><option name
// value/>…`, the scheme as the root or under `<component>`), else the defaults; the custom options of the descriptor's code style settings providers.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import host.Descriptor;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings {
  public int RIGHT_MARGIN = 120;
  private final Map<String, CommonCodeStyleSettings> myCommon = new HashMap<>();
  private final Map<String, Element> myStored = new HashMap<>();

  public CodeStyleSettings() {
    for (Object provider : Descriptor.INSTANCE.extensions("com.intellij.codeStyleSettingsProvider")) {
      ((CodeStyleSettingsProvider)provider).createCustomSettings(this);
    }
  }

  public static @NotNull CodeStyleSettings load(@NotNull Project project) {
    CodeStyleSettings settings = new CodeStyleSettings();
    Path file = project.getBasePath() == null ? null : Path.of(project.getBasePath(), ".idea", "codeStyles", "Project.xml");
    if (file == null || !Files.exists(file)) return settings;
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
      Element scheme = root.getTagName().equals("code_scheme") ? root : (Element)root.getElementsByTagName("code_scheme").item(0);
      if (scheme == null) return settings;
      set(settings, scheme);
      NodeList languages = scheme.getElementsByTagName("codeStyleSettings");
      for (int i = 0; i < languages.getLength(); i++) {
        Element element = (Element)languages.item(i);
        settings.myStored.put(element.getAttribute("language"), element);
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + file, e);
    }
    return settings;
  }

  public @NotNull CommonCodeStyleSettings getCommonSettings(@NotNull Language language) {
    return myCommon.computeIfAbsent(language.getID(), id -> {
      CommonCodeStyleSettings common = new CommonCodeStyleSettings();
      if (myStored.containsKey(id)) set(common, myStored.get(id));
      return common;
    });
  }

  /** Sets the fields named by the `<option name value/>` children of [element]. */
  private static void set(Object target, Element element) {
    for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof Element option) || !option.getTagName().equals("option")) continue;
      try {
        java.lang.reflect.Field field = target.getClass().getField(option.getAttribute("name"));
        String value = option.getAttribute("value");
        field.set(target, field.getType() == int.class ? (Object)Integer.parseInt(value) : (Object)Boolean.parseBoolean(value));
      }
      catch (NoSuchFieldException | IllegalAccessException ignored) {
      }
    }
  }
}
