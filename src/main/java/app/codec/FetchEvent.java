package app.codec;

import java.net.URL;

/**
 * Told to the observers of a LinkCrawler for each address it reaches, with
 * the number of links followed to get there.
 */
class FetchEvent {
	final URL url;
	final int depth;

	FetchEvent(URL url, int depth) {
		this.url = url;
		this.depth = depth;
	}
}
