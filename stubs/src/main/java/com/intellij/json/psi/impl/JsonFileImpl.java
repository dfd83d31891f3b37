// Stand-in for the host IDE API: the PSI file of JSON text.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.json.JsonFileType;
import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class JsonFileImpl extends PsiFileBase implements JsonFile {
  public JsonFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, JsonLanguage.INSTANCE);
  }

  @Override
  public @NotNull FileType getFileType() {
    return JsonFileType.INSTANCE;
  }

  @Override
  public @Nullable JsonValue getTopLevelValue() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JsonValue value) return value;
    }
    return null;
  }

  @Override
  public @NotNull List<JsonValue> getAllTopLevelValues() {
    List<JsonValue> values = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JsonValue value) values.add(value);
    }
    return values;
  }
}
