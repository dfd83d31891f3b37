// Stand-in for the host IDE API: a JSON file; its top-level value is the first value in it.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface JsonFile extends PsiFile {
  @Nullable JsonValue getTopLevelValue();

  @NotNull List<JsonValue> getAllTopLevelValues();
}
