/*
 * Crawls from a start URL to a given depth and gathers every URL the crawler reports. The
 * constructor does all the work: it opens an optional log writer, registers itself as observer of
 * a LinkCrawler, blocks until the crawler's worker thread ends, then closes the log. update runs
 * for each fetch event, echoing it when verbose, writing it to the log, and appending it to the
 * vector that getNames later returns in reverse.
 */
package app.codec;

import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class ListingCollector implements Observer {
  /**
   * URL strings in the order update received them; Vector methods are synchronized.
   */
  Vector collected;
  SearchOptions options;
  FileWriter logWriter;
  boolean closed;

  public ListingCollector(String urlText, int depth, SearchOptions options) {
    this.collected = new Vector();
    this.logWriter = null;
    this.closed = false;

    try {
      this.options = options;
      URL start = new URL(LinkCrawler.normalizeUrl(urlText));
      if (this.options.logFileName != null) {
        try {
          this.logWriter = new FileWriter(this.options.logFileName);
        } catch (IOException openError) {
          Logger.logMessage(_xorDecode(""));
        }
      }
      LinkCrawler crawler = new LinkCrawler(start, depth, this.options);
      crawler.addObserver(this);
      // Blocks until crawling ends, so the collected list is complete once the constructor
      // returns; an interruption is logged and leaves the list as gathered so far.
      crawler.worker.join();
      if (this.logWriter != null) {
        try {
          this.logWriter.close();
        } catch (IOException closeError) {
          Logger.logMessage(_xorDecode(""));
        }
      }
    } catch (MalformedURLException badUrl) {
      // A malformed start URL fails before any crawl starts, so it is logged and the collector
      // stays empty instead of throwing.
      Logger.logMessage(_xorDecode(""));
    } catch (InterruptedException interrupted) {
      Logger.logMessage(_xorDecode(""));
    }
  }

  Vector reverseVector(Vector source) {
    Vector reversed = new Vector();
    int i = source.size() - 1;
    while (i >= 0) {
      reversed.addElement(source.elementAt(i));
      i--;
    }
    return reversed;
  }

  /**
   * The newest reported URL comes first, because the arrival order is reversed.
   */
  public String[] getNames() {
    Vector ordered = reverseVector(this.collected);
    String[] names = new String[ordered.size()];
    ordered.copyInto(names);
    return names;
  }

  /**
   * Receives one FetchEvent per crawled URL; the event's depth sets how many indent units precede
   * the URL on the console and in the log.
   */
  public void update(Observable observable, Object arg) {
    FetchEvent event = (FetchEvent)arg;
    String urlText = event.url.toString();
    if (this.options.verbose) {
      int level = 0;
      while (level < event.depth) {
        Logger.logError(_xorDecode(""));
        level++;
      }
      Logger.logMessage(event.url.toString());
    }
    if (this.logWriter != null) {
      try {
        int level = 0;
        while (level < event.depth) {
          this.logWriter.write("");
          level++;
        }
        String linePrefix = _xorDecode("");
        this.logWriter.write(new StringBuffer(String.valueOf(linePrefix)).append(urlText).append("").append(_xorDecode("")).toString());
        this.logWriter.write(urlText);
        this.logWriter.write(_xorDecode(""));
      } catch (IOException writeError) {
        Logger.logMessage(_xorDecode(""));
      }
    }
    this.collected.addElement(urlText);
  }

  // Decodes an obfuscated string literal.
  private static String _xorDecode(String s) {
    char[] key = "X|Kx\u001b".toCharArray();
    char[] data = s.toCharArray();
    for (int i = 0; i < data.length; i++) {
      data[i] = (char)(data[i] ^ key[i % key.length]);
    }
    return new String(data);
  }
}
