/*
 * Stores text lines for each section, keyed by an integer language, with the lines in insertion
 * order. The instance initializer gives every section an empty map before any constructor body
 * runs, so the add methods can fetch their section map without a null check. The add methods
 * append to the list for one language and create it on first use.
 */
package app.view.overlay;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class InfoTexts {

  /** Potential sections description. */
  public enum Section {
    TITLE, SUBTITLE, DESCRIPTION, DETAILS;
  }

  /** Sections map link sections with Texts, using a Map linking Languages with their lines. */
  public final Map<Section, Map<Integer, ArrayList<String>>> sections;

  {
    // EnumMap keeps the sections in enum order; all four are filled here.
    sections = new EnumMap<>(Section.class);
    sections.put(Section.TITLE, new HashMap<>());
    sections.put(Section.SUBTITLE, new HashMap<>());
    sections.put(Section.DESCRIPTION, new HashMap<>());
    sections.put(Section.DETAILS, new HashMap<>());
  }

  public boolean initialized;
  /** Container visibility. */
  public boolean visible;

  public String label;

  /**
   * visible starts true; initialized stays false and label null until set by a caller.
   */
  public InfoTexts() {
    visible = true;
  }

  /**
   * Example: addTitle(1, "A") then addTitle(1, "B") leaves TITLE mapped to {1: [A, B]}.
   */
  public void addTitle(int language, String title) {
    final Map<Integer, ArrayList<String>> titles = this.sections.get(Section.TITLE);
    ArrayList<String> titlesArray = titles.get(language);
    if (titlesArray == null) {
      titlesArray = new ArrayList<>();
    }
    titlesArray.add(title);
    // Only the first put for a language adds anything; later puts store the same list and map
    // objects again.
    titles.put(language, titlesArray);
    this.sections.put(Section.TITLE, titles);
  }

  public void addDescription(int language, String description) {
    final Map<Integer, ArrayList<String>> descriptions = this.sections.get(Section.DESCRIPTION);
    ArrayList<String> descriptionsArray = descriptions.get(language);
    if (descriptionsArray == null) {
      descriptionsArray = new ArrayList<>();
    }
    descriptionsArray.add(description);
    descriptions.put(language, descriptionsArray);
    this.sections.put(Section.DESCRIPTION, descriptions);
  }

  public void addDetails(int language, String details) {
    final Map<Integer, ArrayList<String>> detailsMap = this.sections.get(Section.DETAILS);
    ArrayList<String> detailsArray = detailsMap.get(language);
    if (detailsArray == null) {
      detailsArray = new ArrayList<>();
    }
    detailsArray.add(details);
    detailsMap.put(language, detailsArray);
    this.sections.put(Section.DETAILS, detailsMap);
  }
}
