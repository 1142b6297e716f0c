package app.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the page at an address and reports every address it links to, as a
 * FetchEvent to its observers; with the options' followLinks set it reads
 * the linked folders too, down to the given number of links. The reading
 * runs in the worker thread, which starts when the first observer is added.
 */
class LinkCrawler extends Observable implements Runnable {

	static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']?([^\"' >]+)", Pattern.CASE_INSENSITIVE);

	final URL start;
	final int maxDepth;
	final SearchOptions options;
	final Thread worker;
	final Vector visited = new Vector();

	LinkCrawler(URL start, int depth, SearchOptions options) {
		this.start = start;
		this.maxDepth = depth;
		this.options = options;
		this.worker = new Thread(this);
	}

	/**
	 * Makes a folder address end with a slash, so that the links of its page
	 * resolve inside it; an address whose last part names a file is kept.
	 */
	static String normalizeUrl(String urlText) {
		String text = urlText.trim();
		if (text.endsWith("/")) return text;
		int last = text.lastIndexOf('/') + 1;
		if (text.indexOf('.', last) < 0) return text + "/";
		return text;
	}

	public synchronized void addObserver(Observer o) {
		super.addObserver(o);
		if (!worker.isAlive() && visited.isEmpty()) {
			visited.addElement(start.toString());
			worker.start();
		}
	}

	public void run() {
		crawl(start, 0);
	}

	void crawl(URL page, int depth) {
		String text;
		try {
			text = read(page);
		} catch (IOException e) {
			Logger.logMessage(e.toString());
			return;
		}
		if (text == null) return;
		String base = page.toString();
		Matcher m = HREF.matcher(text);
		while (m.find()) {
			String link = m.group(1);
			if (link.startsWith("?") || link.startsWith("#")) continue;
			URL target;
			try {
				target = new URL(page, link);
			} catch (MalformedURLException e) {
				continue;
			}
			String address = target.toString();
			// only what lies below the page: no parent folders, no other sites
			if (!address.startsWith(base) || address.equals(base)) continue;
			if (visited.contains(address)) continue;
			visited.addElement(address);
			String name = address.substring(base.length());
			if (!options.showHidden && name.startsWith(".")) continue;
			boolean folder = address.endsWith("/");
			if (folder ? options.skipDirs : !options.hasKnownSuffix(name)) continue;
			setChanged();
			notifyObservers(new FetchEvent(target, depth + 1));
			if (folder && options.followLinks && options.recursive && depth + 1 < maxDepth)
				crawl(target, depth + 1);
		}
	}

	/** The text of a page, or null when the address holds no text page. */
	static String read(URL page) throws IOException {
		URLConnection connection = page.openConnection();
		String type = connection.getContentType();
		if (type != null && !type.startsWith("text/")) return null;
		StringBuffer text = new StringBuffer();
		InputStream in = connection.getInputStream();
		try {
			Reader reader = new InputStreamReader(in);
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) > 0)
				text.append(buffer, 0, n);
		} finally {
			in.close();
		}
		return text.toString();
	}
}
