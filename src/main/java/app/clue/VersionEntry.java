/*
 * Holds a version number and label together with a code; the code is stored but has no getter, and
 * there are no setters.
 */
package app.clue;

/**
 * Version entry.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class VersionEntry {
  private Integer version;
  @SuppressWarnings("unused")
  private Integer code;
  private String label;

  public VersionEntry(Integer code, Integer version, String label) {
    this.code = code;
    this.version = version;
    this.label = label;
  }

  public Integer getVersion() {
    return version;
  }

  public String getLabel() {
    return label;
  }
}
