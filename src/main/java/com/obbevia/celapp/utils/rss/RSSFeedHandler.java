/*
 * Builds a Feed and its Items from RSS XML as a SAX parser reports elements. An rss start tag
 * creates the feed, and each item start tag creates an Item and adds it. Text gathered between
 * tags is assigned when its element closes: to the current item if one is open, otherwise to the
 * feed. The static create methods set up a parser, parse a URL's stream or a local file with a new
 * handler and return it. getFeed then gives the result.
 */
package com.obbevia.celapp.utils.rss;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RSSFeedHandler extends DefaultHandler
{

    private Feed feed = null;
    /**
     * Set only between an item's start and end tags; decides whether a value goes to the item or
     * to the feed.
     */
    private Item currentItem = null;
    /**
     * Text seen since the last start or end tag, or null if there was none.
     */
    private String currentData = null;

    @Override
    public void startElement(String uri, String name, String qName,
                             Attributes atts)
    {
        String s = name.trim();
        if (s.equals("rss"))
        {
            feed = new Feed();
        }
        else if (s.equals("item"))
        {
            // feed is created only by an rss start tag, so items must appear inside rss.
            currentItem = new Item();
            feed.addItem(currentItem);
        }
        // Reset on every start tag, so an element with child elements keeps only the text after
        // its last child.
        currentData = null;
    }

    @Override
    public void endElement(String uri, String name, String qName)
    {
        String s = name.trim();
        if (s.equals("item"))
        {
            currentItem = null;
        }
        else if (s.equals("title"))
        {
            if (currentItem != null)
            {
                currentItem.setTitle(currentData);
            }
            else
            {
                // Any title outside an item, including one nested in another channel element, sets
                // the feed title; the last one seen wins.
                feed.setTitle(currentData);
            }
        }
        else if (s.equals("link"))
        {
            if (currentItem != null)
            {
                currentItem.setLink(currentData);
            }
            else
            {
                feed.setLink(currentData);
            }
        }
        else if (s.equals("description"))
        {
            // item descriptions must not replace the channel description
            if (currentItem == null)
            {
                feed.setDescription(currentData);
            }
        }
        else if (s.equals("comments"))
        {
            // comments expects to be inside an item, since currentItem is null elsewhere.
            currentItem.setComments(currentData);
        }
        else if (s.equals("lastBuildDate"))
        {
            // Day and month names are matched in English, as RSS writes them. Unparseable or absent
            // text stores a null date.
            SimpleDateFormat f = new SimpleDateFormat(
                    "EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
            try
            {
                Date d = f.parse(currentData);
                feed.setLastBuildDate(d);
            }
            catch (Exception e)
            {
                feed.setLastBuildDate(null);
            }
        }
        else if (s.equals("pubDate") && currentItem != null)
        {
            // The channel's own pubDate has no place in the feed.
            SimpleDateFormat f = new SimpleDateFormat(
                    "EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
            try
            {
                Date d = f.parse(currentData);
                currentItem.setPubDate(d);
            }
            catch (Exception e)
            {
                currentItem.setPubDate(null);
            }
        }
        // Cleared after each end tag so a closed child's text is not taken as its parent's value.
        currentData = null;
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // A parser may deliver one text run in several chunks, so the chunks are appended until
        // the next tag resets them.
        String chars = (new String(ch)).substring(start, start + length);
        if (currentData == null)
            currentData = chars;
        else
            currentData += chars;
    }
    public Feed getFeed()
    {
        return feed;
    }

    /**
     * Opens a connection to the URL and parses its stream; the stream is closed even when parsing
     * throws, and parse errors reach the caller.
     */
    public static RSSFeedHandler create(String url) throws Exception
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // do not resolve external entities
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        RSSFeedHandler handler = new RSSFeedHandler();
        xr.setContentHandler(handler);

        URL u = new URL(url);
        InputStream is = u.openConnection().getInputStream();
        try
        {
            xr.parse(new InputSource(is));
        }
        finally
        {
            is.close();
        }
        return handler;
    }

    /**
     * Same as the URL version but reads a local file, again closing the stream whether or not
     * parsing succeeds.
     */
    public static RSSFeedHandler create(File feed) throws Exception
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // do not resolve external entities
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        RSSFeedHandler handler = new RSSFeedHandler();
        xr.setContentHandler(handler);

        InputStream is = new FileInputStream(feed);
        try
        {
            xr.parse(new InputSource(is));
        }
        finally
        {
            is.close();
        }
        return handler;
    }
}
