/*
 * Kotlin one-argument lambdas that read a single feature flag from a server Version object, so a
 * flag can be passed around as a function value. Each of the nineteen shared instances holds an
 * index from 0 to 18, and invoke switches on it to pick the matching Boolean field. The static
 * block runs when the class is first loaded, so every constant is ready before any of them is
 * used.
 */
package unnamed;

import com.talrerel.osmose.core.model.objects.server.Version;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class VersionFlagGetter extends Lambda implements Function1 {
  public static final VersionFlagGetter DISPLAY_PROJECTS;
  public static final VersionFlagGetter DISPLAY_SECONDARY_BUTTON;
  public static final VersionFlagGetter DISPLAY_WEB_LINK_IN_3D;
  public static final VersionFlagGetter DISPLAY_WIP;
  public static final VersionFlagGetter ENABLE_AR_ON_ROOMS;
  public static final VersionFlagGetter ENABLE_DEFAULT_SHADE_CATEGORY;
  public static final VersionFlagGetter ENABLE_I3DB_VERSION;
  public static final VersionFlagGetter ENABLE_INTERACTIVE_MENU;
  public static final VersionFlagGetter ENABLE_MULTIMEUBLE;
  public static final VersionFlagGetter ENABLE_MULTIMEUBLE_WITHOUT_ROOM;
  public static final VersionFlagGetter ENABLE_POI_HIDING;
  public static final VersionFlagGetter ENABLE_PRO_APP;
  public static final VersionFlagGetter ENABLE_USER_CAPTURES;
  public static final VersionFlagGetter DISPLAY_ADVANCED_SETTINGS;
  public static final VersionFlagGetter DISPLAY_CART;
  public static final VersionFlagGetter DISPLAY_MAIN_CATEGORIES;
  public static final VersionFlagGetter DISPLAY_POIC;
  public static final VersionFlagGetter DISPLAY_POII;
  public static final VersionFlagGetter DISPLAY_PRIMARY_BUTTON;

  /**
   * Index of the Version field to read; it must match both the constant's position in the static
   * block and the case label in invoke.
   */
  public final int mode;

  @Override
  public final Object invoke(Object o) {
    // The argument must be a Version, or the cast throws ClassCastException before the flag is
    // read.
    Version version = (Version) o;
    Boolean b;
    // The cases are listed from 18 down to 0, but order does not matter in a switch; each case
    // returns at once, so there is no fall-through between flags.
    switch (mode) {
      default:
        throw null;
      case 18:
        // Case 18 reads displayPrimaryButton, matching DISPLAY_PRIMARY_BUTTON = new
        // VersionFlagGetter(18). Adding a flag needs both a new case here and a new constant with
        // the next free index, 19.
        b = version.displayPrimaryButton;
        return b;
      case 17:
        b = version.displayPoii;
        return b;
      case 16:
        b = version.displayPoic;
        return b;
      case 15:
        b = version.displayMainCategories;
        return b;
      case 14:
        b = version.displayCart;
        return b;
      case 13:
        b = version.displayAdvancedSettings;
        return b;
      case 12:
        b = version.enableUserCaptures;
        return b;
      case 11:
        b = version.enableProApp;
        return b;
      case 10:
        b = version.enablePoiHiding;
        return b;
      case 9:
        b = version.enableMultimeubleWithoutRoom;
        return b;
      case 8:
        b = version.enableMultimeuble;
        return b;
      case 7:
        b = version.enableInteractiveMenu;
        return b;
      case 6:
        b = version.enableI3dbVersion;
        return b;
      case 5:
        b = version.enableDefaultShadeCategory;
        return b;
      case 4:
        b = version.enableArOnRooms;
        return b;
      case 3:
        b = version.displayWip;
        return b;
      case 2:
        b = version.displayWebLinkIn3d;
        return b;
      case 1:
        b = version.displaySecondaryButton;
        return b;
      case 0:
        b = version.displayProjects;
        return b;
    }
  }

  public VersionFlagGetter(int mode) {
    // The arity 1 tells the Kotlin Lambda base class that this function takes one argument.
    super(1);
    this.mode = mode;
  }

  static {
    // Indices are assigned in declaration order, so ENABLE_USER_CAPTURES holds 12 and reads
    // version.enableUserCaptures.
    DISPLAY_PROJECTS = new VersionFlagGetter(0);
    DISPLAY_SECONDARY_BUTTON = new VersionFlagGetter(1);
    DISPLAY_WEB_LINK_IN_3D = new VersionFlagGetter(2);
    DISPLAY_WIP = new VersionFlagGetter(3);
    ENABLE_AR_ON_ROOMS = new VersionFlagGetter(4);
    ENABLE_DEFAULT_SHADE_CATEGORY = new VersionFlagGetter(5);
    ENABLE_I3DB_VERSION = new VersionFlagGetter(6);
    ENABLE_INTERACTIVE_MENU = new VersionFlagGetter(7);
    ENABLE_MULTIMEUBLE = new VersionFlagGetter(8);
    ENABLE_MULTIMEUBLE_WITHOUT_ROOM = new VersionFlagGetter(9);
    ENABLE_POI_HIDING = new VersionFlagGetter(10);
    ENABLE_PRO_APP = new VersionFlagGetter(11);
    ENABLE_USER_CAPTURES = new VersionFlagGetter(12);
    DISPLAY_ADVANCED_SETTINGS = new VersionFlagGetter(13);
    DISPLAY_CART = new VersionFlagGetter(14);
    DISPLAY_MAIN_CATEGORIES = new VersionFlagGetter(15);
    DISPLAY_POIC = new VersionFlagGetter(16);
    DISPLAY_POII = new VersionFlagGetter(17);
    DISPLAY_PRIMARY_BUTTON = new VersionFlagGetter(18);
  }
}
