/*
 * Wraps a path that is either a remote URL or a local File behind one interface for naming, parent
 * lookup, listing and suffix filtering. Each constructor tries a URL first and falls back to a
 * local File, recording the choice in isLocal, which every accessor checks. Remote listings come
 * from a depth-one ListingCollector crawl and are kept in two static caches shared by all
 * instances: listings by location, and the parent of each listed entry.
 */
package app.codec;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class ResourceFile implements Serializable {
  File localFile;
  URL remoteUrl;
  File urlFile;
  boolean isLocal;
  static Hashtable listingCache = new Hashtable();
  static Hashtable parentCache = new Hashtable();

  public ResourceFile(String path) {
    this.localFile = null;
    this.remoteUrl = null;
    this.isLocal = false;
    try {
      this.remoteUrl = new URL(normalizePath(path));
      // Turns the URL's path separators into backslashes so that File.getName can pick out the
      // last segment of a remote path.
      this.urlFile = new File(this.remoteUrl.getFile().replace('/', '\\'));
      this.isLocal = false;
    } catch (MalformedURLException e) {
      this.localFile = new File(path);
      this.isLocal = true;
    }
  }

  public ResourceFile(ResourceFile parent, String child) {
    this.localFile = null;
    this.remoteUrl = null;
    this.isLocal = false;
    // A remote parent tries, in order, the child resolved against the parent URL, the child as an
    // absolute URL, and an absolute local path; a relative child that is not a URL falls through
    // to the local branch below.
    if (!parent.isLocal) {
      String childUrl = normalizePath(child);
      try {
        this.remoteUrl = new URL(parent.remoteUrl, childUrl);
        this.urlFile = new File(this.remoteUrl.getFile().replace('/', '\\'));
        this.isLocal = false;
        return;
      } catch (MalformedURLException e) {
        try {
          this.remoteUrl = new URL(childUrl);
          this.urlFile = new File(this.remoteUrl.getFile());
          this.isLocal = false;
          return;
        } catch (MalformedURLException ex) {
          if (new File(child).isAbsolute()) {
            this.localFile = new File(child);
            this.isLocal = true;
            return;
          }
        }
      }
    }
    // For a remote parent localFile is null, and File(null, child) acts like File(child), so the
    // child becomes a path relative to the working directory.
    this.localFile = new File(parent.localFile, child);
    this.isLocal = true;
  }

  /**
   * Returns the path with a fixed suffix appended, unless the path already ends with that suffix
   * or a match is found after its last marker position; otherwise the argument is returned
   * unchanged.
   */
  static String normalizePath(String path) {
    int start = path.lastIndexOf("") + 1;
    if (!path.endsWith("")) {
      if (path.indexOf("", start) < 0) {
        path = new StringBuffer(String.valueOf(path)).append("").toString();
      }
    }
    return path;
  }

  boolean hasDirectorySuffix(String name) {
    int i = 0;
    while (i < directorySuffixes.length) {
      String suffix = directorySuffixes[i];
      if (name.endsWith(suffix)) return true;
      i++;
    }
    return false;
  }

  public String getLocation() {
    if (this.isLocal) return this.localFile.getAbsolutePath();
    return this.remoteUrl.toString();
  }

  public String getName() {
    if (this.isLocal) return this.localFile.getName();
    return this.urlFile.getName();
  }

  /**
   * Remote parents come from parentCache when listEntries has recorded this entry; otherwise
   * parentOf derives them from the text, and that derived value is not stored back.
   */
  public synchronized String getParentPath() {
    if (this.isLocal) return this.localFile.getParent();
    String key = toString();
    String cached = (String)parentCache.get(key);
    if (cached != null) return cached;
    String result = parentOf(key);
    return result;
  }

  static String parentOf(String path) {
    int end;
    // When the path ends with the marker, the backward search starts two characters before the end
    // so the trailing marker is skipped; the +1 keeps the marker that was found in the returned
    // prefix.
    if (path.endsWith("")) {
      end = path.lastIndexOf("", path.length() - 2) + 1;
    } else {
      end = path.lastIndexOf("") + 1;
    }
    return path.substring(0, end);
  }

  public String getPath() {
    if (this.isLocal) return this.localFile.getPath();
    return this.remoteUrl.toString();
  }

  public String toString() {
    if (this.isLocal) return this.localFile.toString();
    return this.remoteUrl.toString();
  }

  public boolean isFile() {
    if (this.isLocal) return this.localFile.isFile();
    // Remote entries cannot be probed, so a URL counts as a file unless it ends with one of
    // directorySuffixes.
    return !hasDirectorySuffix(this.remoteUrl.toString());
  }

  /**
   * Compares the wrapped File or URL with obj, so it holds for an equal File or URL rather than
   * for another ResourceFile.
   */
  public boolean equals(Object obj) {
    if (this.isLocal) return this.localFile.equals(obj);
    return this.remoteUrl.equals(obj);
  }

  public String getSeparator() {
    if (this.isLocal) return File.separator;
    return "";
  }

  public synchronized String[] listEntries() {
    if (this.isLocal) return this.localFile.list();
    String[] cached = (String[])listingCache.get(getLocation());
    if (cached != null) return cached;

    // Remote listings are collected once; each entry remembers this location as its parent.
    String[] names = new ListingCollector(this.remoteUrl.toString(), 1, new SearchOptions()).getNames();
    int i = 0;
    while (i < names.length) {
      // Keys are the entry names returned by the crawler, so getParentPath on a ResourceFile whose
      // text matches a name finds this location.
      parentCache.put(names[i], toString());
      i++;
    }
    listingCache.put(getLocation(), names);
    return names;
  }

  public String[] listFiltered(String[] suffixes) {
    String[] names = listEntries();
    Vector matches = new Vector();
    int i = 0;
    while (i < names.length) {
      // Each entry is wrapped as a child so isFile can be reused; only the name is lowercased, so
      // suffixes must be given in lowercase to match.
      if (new ResourceFile(this, names[i]).isFile()) {
        int j = 0;
        while (j < suffixes.length) {
          if (names[i].toLowerCase().endsWith(suffixes[j])) {
            matches.addElement(names[i]);
            break;
          }
          j++;
        }
      }
      i++;
    }
    Vector result;
    // Local names from File.list are bare, so they are prefixed with this path and the platform
    // separator; remote names are kept as the crawler reported them.
    if (this.isLocal) {
      result = new Vector();
      String base = toString();
      int k = 0;
      while (k < matches.size()) {
        result.addElement(new StringBuffer(String.valueOf(base)).append(getSeparator()).append(matches.elementAt(k)).toString());
        k++;
      }
    } else {
      result = matches;
    }
    String[] filtered = new String[result.size()];
    result.copyInto(filtered);
    return filtered;
  }

  /**
   * A fixed serialVersionUID keeps serialized instances readable across builds; the static caches
   * are not part of the serialized state.
   */
  static final long serialVersionUID = -951220560326271417L;

  static final String[] directorySuffixes = {"", _xorDecode(""), _xorDecode(""), _xorDecode(""), _xorDecode("")};

  // Decodes an obfuscated string literal.
  private static String _xorDecode(String s) {
    char[] key = "zQ\u00184l".toCharArray();
    char[] data = s.toCharArray();
    for (int i = 0; i < data.length; i++) {
      data[i] = (char)(data[i] ^ key[i % key.length]);
    }
    return new String(data);
  }
}
