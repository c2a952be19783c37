/*
 * Parses a feed with SAX and returns the ParsedFeed that a FeedContentHandler builds during the
 * parse. Each call to parse makes a new factory and parser. Namespace processing is switched off,
 * and external general entities, external parameter entities and external DTD loading are disabled
 * wherever the implementation accepts those features. parse then hands the parser and reader to
 * parseFeed, which attaches a handler built from the stored options and runs the parse.
 * Configuration, SAX and IO failures are logged and rethrown as FeedParseException, so callers see
 * no checked exceptions.
 */
package cn.nortaro.newsreader.rss;

import java.io.BufferedReader;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import cn.nortaro.newsreader.util.AppUtils;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * A RSS parser that uses SAX parser
 * 
 */

class SaxFeedParser implements FeedParser {

    /**
     * Read-only options passed to every content handler this parser creates.
     */
    private final ParserOptions settings;

    SaxFeedParser(ParserOptions settings) {
        this.settings = settings;
    }

    /**
     * The critical piece where the RSS XML is parsed and loaded into a
     * {@link ParsedFeed} object.
     * 
     * @param parser
     * @param reader
     * @return
     * @throws IOException
     * @throws SAXException
     */
    private ParsedFeed parseFeed(SAXParser parser, BufferedReader reader)
            throws IOException, SAXException {
        // Both checks run before any parsing, so a null argument fails with
        // IllegalArgumentException and is not wrapped as a parse error.
        if (parser == null) {
            throw new IllegalArgumentException("RSS parser must not be null.");
        }

        if (reader == null) {
            throw new IllegalArgumentException("RSS feed must not be null.");
        }

        InputSource inSource = new InputSource(reader);

        XMLReader xmlReader = parser.getXMLReader();

        // Sets our custom content handler
        FeedContentHandler contentHandler = new FeedContentHandler(settings);
        // The handler must be attached before parse is called, because parse drives its callbacks
        // synchronously.
        xmlReader.setContentHandler(contentHandler);

        // Parse the RSS feed content
        xmlReader.parse(inSource);

        // The result is whatever the handler assembled from the callbacks of the parse that just
        // finished.
        return contentHandler.getFeed();
    }

    @Override
    public ParsedFeed parse(BufferedReader reader) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // With namespaces off, the handler receives raw qualified names such as prefixed
            // element names. With namespace-prefixes on, xmlns declarations arrive as ordinary
            // attributes. If either call fails, the whole parse fails.
            spf.setFeature("http://xml.org/sax/features/namespaces", false);
            spf.setFeature("http://xml.org/sax/features/namespace-prefixes",
                    true);
            // These three features go through disableFeature, so a parser that does not recognise
            // or support one still parses instead of failing.
            disableFeature(spf,
                    "http://xml.org/sax/features/external-general-entities");
            disableFeature(spf,
                    "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(spf,
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            // Creating a new parser on every call means no parser state carries over between
            // feeds.
            SAXParser parser = spf.newSAXParser();
            return parseFeed(parser, reader);
        } catch (ParserConfigurationException e) {
            // All three catch blocks log the failure with its category, then wrap the cause in
            // FeedParseException.
            AppUtils.logError("parse rss feed(Configuration issue)", e);
            throw new FeedParseException(e);
        } catch (SAXException e) {
            AppUtils.logError("parse rss feed (SAX issue)", e);
            throw new FeedParseException(e);
        } catch (IOException e) {
            AppUtils.logError("parse rss feed (IO issue)", e);
            throw new FeedParseException(e);
        }
    }

    /**
     * Swallows only the "not recognised" and "not supported" SAX exceptions. A
     * ParserConfigurationException still propagates to parse.
     */
    private static void disableFeature(SAXParserFactory spf, String feature)
            throws ParserConfigurationException {
        try {
            spf.setFeature(feature, false);
        } catch (SAXNotRecognizedException e) {
            // feature not known to this parser implementation
        } catch (SAXNotSupportedException e) {
            // feature not supported by this parser implementation
        }
    }

}
