// Stand-in for the host IDE API: the host's icon set; every icon is a blank placeholder from IconLoader.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Only a handful of icons in five groups are declared here. The IntelliJ Platform's AllIcons has
 * many more icons in each group and many more groups.
 */
public final class AllIcons {
  public static final class Actions {
    public static final Icon IntentionBulb = IconLoader.getIcon("/actions/intentionBulb.svg", AllIcons.class);
    public static final Icon RealIntentionBulb = IconLoader.getIcon("/actions/realIntentionBulb.svg", AllIcons.class);
    public static final Icon Checked = IconLoader.getIcon("/actions/checked.svg", AllIcons.class);
    public static final Icon Edit = IconLoader.getIcon("/actions/edit.svg", AllIcons.class);
    public static final Icon Close = IconLoader.getIcon("/actions/close.svg", AllIcons.class);
    public static final Icon CloseHovered = IconLoader.getIcon("/actions/closeHovered.svg", AllIcons.class);
  }

  public static final class FileTypes {
    public static final Icon Json = IconLoader.getIcon("/fileTypes/json.svg", AllIcons.class);
  }

  public static final class General {
    public static final Icon Add = IconLoader.getIcon("/general/add.svg", AllIcons.class);
  }

  public static final class Ide {
    public static final Icon Gift = IconLoader.getIcon("/ide/gift.svg", AllIcons.class);
  }

  public static final class Gutter {
    public static final Icon OverridingMethod = IconLoader.getIcon("/gutter/overridingMethod.svg", AllIcons.class);
  }
}
