// Stand-in for the host IDE API: the data context of a component: what the component and its parents answer as data
// providers, else the open project and, for a file they name, its PSI file.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import host.HostProject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

public class DataManager {
  private static final DataManager INSTANCE = new DataManager();

  public static @NotNull DataManager getInstance() {
    return INSTANCE;
  }

  public @NotNull DataContext getDataContext(@Nullable Component component) {
    return new DataContext() {
      @Override
      public @Nullable Object getData(@NotNull String dataId) {
        for (Component c = component; c != null; c = c.getParent()) {
          if (c instanceof DataProvider provider) {
            Object data = provider.getData(dataId);
            if (data != null) return data;
          }
        }
        if (CommonDataKeys.PROJECT.is(dataId)) return HostProject.getCurrent();
        if (CommonDataKeys.PSI_FILE.is(dataId) && HostProject.getCurrent() != null && getData(CommonDataKeys.VIRTUAL_FILE.getName()) instanceof VirtualFile file) {
          return PsiManager.getInstance(HostProject.getCurrent()).findFile(file);
        }
        return null;
      }
    };
  }
}
