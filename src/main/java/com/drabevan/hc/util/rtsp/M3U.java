/*
 * Turns a URL into a list of channels. getDataAndParse clears the list first, then either wraps a
 * non-playlist URL as the single channel or downloads and parses the playlist line by line.
 * getChannelList returns that same list, filled by the last parse.
 */
package com.drabevan.hc.util.rtsp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A play list: an .m3u / .m3u8 URL is read and parsed (#EXTINF titles before each entry); any
 * other URL is kept as the only channel.
 */
public class M3U {

    public static class M3UChannel {
        public String url;
        public String title;

        public M3UChannel(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }

    private final List<M3UChannel> channels = new ArrayList<M3UChannel>();

    public void getDataAndParse(String url) throws IOException {
        channels.clear();
        String path = url.toLowerCase();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (!path.endsWith(".m3u") && !path.endsWith(".m3u8")) {
            channels.add(new M3UChannel(url, url));
            return;
        }
        // The download runs on the calling thread. The finally block closes the stream even when
        // reading or URL resolution throws.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
        try {
            String title = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    int comma = line.indexOf(',');
                    // The title is the text after the first comma: "#EXTINF:-1,Gate" gives "Gate".
                    // A tag with no comma gives no title.
                    title = comma >= 0 ? line.substring(comma + 1).trim() : null;
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    // A relative entry is taken relative to the list's own URL.
                    String entry = line.contains("://") ? line : new URL(new URL(url), line).toString();
                    channels.add(new M3UChannel(entry, title != null ? title : entry));
                    title = null;
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * This is the internal list itself, not a copy. The next getDataAndParse clears it in place.
     */
    public List<M3UChannel> getChannelList() {
        return channels;
    }
}
