/*
 * Holds the crawl and filter flags that ListingCollector reads, with defaults set in the
 * constructor. addDefaultTypes turns the include flags into entries of selectedTypes, which
 * containsType then searches without regard to case; hasKnownSuffix checks a name against the
 * static suffixes table.
 */
package app.codec;

import java.util.Vector;

class SearchOptions {
  boolean verbose;
  boolean followLinks;
  boolean showHidden;
  /**
   * Read by ListingCollector: when it is non-null, a log file of that name is opened for the
   * crawl.
   */
  String logFileName;

  boolean recursive;
  boolean caseSensitive;
  boolean skipDirs;

  boolean includeImages, includeAudio, includeVideo, includeDocs;
  boolean includeArchives, includeText, includeCode, includeSheets, includeEbooks, includeOther;

  Vector selectedTypes;
  static String[] suffixes = {"", _xorDecode(""), _xorDecode(""), _xorDecode(""), _xorDecode("")};

  // Decodes an obfuscated string literal.
  private static String _xorDecode(String s) {
    char[] key = "qkQ\u0015b".toCharArray();
    char[] data = s.toCharArray();
    for (int i = 0; i < data.length; i++) {
      data[i] = (char)(data[i] ^ key[i % key.length]);
    }
    return new String(data);
  }

  SearchOptions() {
    this.verbose = false;
    this.followLinks = true;
    this.showHidden = true;
    // Non-null by default, so a collector built with fresh options tries to open a log file.
    this.logFileName = _xorDecode("");
    this.recursive = true;
    this.caseSensitive = true;
    this.skipDirs = false;
    this.includeImages = true;
    this.includeAudio = false;
    this.includeVideo = false;
    this.includeDocs = true;
    this.includeArchives = false;
    this.includeText = false;
    this.includeCode = false;
    this.includeSheets = false;
    this.includeEbooks = false;
    this.includeOther = false;
    this.selectedTypes = new Vector();
  }

  /**
   * Appends one entry per enabled include flag, in a fixed order; entries are never cleared, so a
   * second call adds duplicates, which containsType tolerates.
   */
  void addDefaultTypes() {
    if (this.includeImages)   this.selectedTypes.addElement(_xorDecode(""));
    if (this.includeAudio)    this.selectedTypes.addElement(_xorDecode(""));
    if (this.includeVideo)    this.selectedTypes.addElement(_xorDecode(""));
    if (this.includeDocs)     this.selectedTypes.addElement(_xorDecode(""));
    if (this.includeArchives) this.selectedTypes.addElement(_xorDecode(""));
    if (this.includeText)     this.selectedTypes.addElement(_xorDecode(""));
    if (this.includeCode)     this.selectedTypes.addElement(_xorDecode(""));
    if (this.includeSheets)   this.selectedTypes.addElement(_xorDecode(""));
    if (this.includeEbooks)   this.selectedTypes.addElement(_xorDecode(""));
    if (this.includeOther)    this.selectedTypes.addElement(_xorDecode(""));
  }

  boolean containsType(String type) {
    int i = 0;
    while (i < this.selectedTypes.size()) {
      String candidate = (String)this.selectedTypes.elementAt(i);
      if (type.equalsIgnoreCase(candidate)) return true;
      i++;
    }
    return false;
  }

  /**
   * Case-sensitive, unlike containsType; returns true at the first suffix the name ends with.
   */
  boolean hasKnownSuffix(String name) {
    int i = 0;
    while (i < suffixes.length) {
      String suffix = suffixes[i];
      if (name.endsWith(suffix)) return true;
      i++;
    }
    return false;
  }
}
