/*
 * Reads flower positions from an XML asset using SAX, with the parser object acting as its own
 * handler. Each parse call starts a fresh list in startDocument, and every flower element adds a
 * Point built from its integer x and y attributes. That list is returned. Null is returned if the
 * SAX parser can't be created, the file can't be opened, or parsing throws.
 */
package by.briretor.kakuro.parser;

import android.content.res.AssetManager;
import android.graphics.Point;

import by.briretor.kakuro.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FlowersMapParser extends DefaultHandler {
  private static final String TAG = FlowersMapParser.class.getSimpleName();

  private static final String FILE = "flower_map.xml";

  private static final String FLOWER_TAG = "flower";
  private static final String X_ATTR = "x";
  private static final String Y_ATTR = "y";

  private final AssetManager manager;
  private final String basePath;

  private List<Point> points;

  public FlowersMapParser(AssetManager manager, String basePath) {
    this.basePath = basePath;
    this.manager = manager;
  }

  public List<Point> parse() {
    List<Point> result = null;

    SAXParserFactory factory = SAXParserFactory.newInstance();
    SAXParser parser = null;
    try {
      parser = factory.newSAXParser();
    } catch (Exception e) {
      Log.e(TAG, "can't create SAX parser", e);
      return result;
    }

    InputStream in = null;
    try {
      in = manager.open(basePath + FILE);
    } catch (IOException e) {
      Log.e(TAG, "can't open file", e);
      return result;
    }

    InputSource source = new InputSource(in);
    try {
      parser.parse(source, this);
    } catch (Exception e) {
      Log.e(TAG, "can't parse file", e);
      return result;
    } finally {
      // The stream is closed after both success and failure. A failing close is ignored.
      try {
        in.close();
      } catch (IOException e) {
        // nothing more to read
      }
    }

    return points;
  }

  @Override
  public void startDocument() throws SAXException {
    // A fresh list per document keeps repeated parse calls from piling up points.
    points = new ArrayList<Point>();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    if (FLOWER_TAG.equals(qName)) {
      // A missing or non-numeric attribute throws NumberFormatException. It escapes parser.parse
      // and is caught there, so parse returns null.
      int x = Integer.parseInt(attributes.getValue(X_ATTR));
      int y = Integer.parseInt(attributes.getValue(Y_ATTR));

      points.add(new Point(x, y));
    }
  }
}
