package app.model;

/**
 * Simple bean that allows a couple of strings to be kept together
 *
 */
public final class StringPair {

  /**
   * Either value may be null; the constructor performs no checks.
   */
  public StringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }

  private String first;

  public final String getFirst() {
    return first;
  }

  private String second;

  public final String getSecond() {
    return second;
  }

}
