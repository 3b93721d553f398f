/*
 * SAX handler that builds a StatisticFiles from a Statisticfiles root element with a Date
 * attribute and File children with UUID, Year, Month and Estimated attributes. While a part reader
 * is set, start and end tags go to it rather than to the built-in handling. Readers form a stack:
 * the one returned by read is pushed, and a reader is popped when isTerminator accepts an end tag.
 * After parsing, callers check isStatFilesCorrect and then take getStatFiles.
 */
package com.calrovik.app;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatisticFilesParser extends XmlParser {
  public interface StatisticFilesPartReader {
    /**
     * Returns the reader to push for this element; null keeps the current reader.
     */
    public StatisticFilesPartReader read(String name, Attributes attributes);
    public boolean isTerminator(String name);
    public void setTerminator(String sterminator);
  }

  private StatisticFilesPartReader statFilesPartReader = null;
  private List<StatisticFilesPartReader> statFilesPartReaders =
      new ArrayList<StatisticFilesPartReader>();
  /**
   * Set only when the Statisticfiles end tag is seen.
   */
  private boolean hasRootNode;

  private StatisticFiles statFiles;

  private StatisticFile currentStatFile;

  public StatisticFilesParser(String configData) {
    super(configData);
  }

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
  }

  @Override
  public void startElement(String uri, String localName, String qName,
                           Attributes attributes) throws SAXException {

    super.startElement(uri, localName, qName, attributes);

    if(statFilesPartReader != null) {
      pushReader(statFilesPartReader.read(localName, attributes));
    } else if(localName.equals("Statisticfiles")) {
      // A missing Date attribute leaves the date null, since SAX getValue returns null for an
      // absent attribute.
      statFiles = new StatisticFiles();
      statFiles.setStatisticsFileDate(attributes.getValue("Date"));
    } else if( localName.equals("File") ) {
      currentStatFile = new StatisticFile();

      currentStatFile.setFileUuid(attributes.getValue("UUID"));
      // Integer.parseInt throws NumberFormatException when Year, Month or Estimated is missing or
      // not numeric.
      currentStatFile.setFileYear(Integer.parseInt(attributes.getValue("Year")));
      currentStatFile.setFileMonth(Integer.parseInt(attributes.getValue("Month")));
      currentStatFile.setEstimated(Integer.parseInt(attributes.getValue("Estimated")));
    }
  }

  @Override
  public void characters(char[] ch, int start, int length)
      throws SAXException {
    super.characters(ch, start, length);
  }

  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException {

    super.endElement(uri, localName, qName);

    if(statFilesPartReader != null) {
      if(statFilesPartReader.isTerminator(localName)) {
        popReader();
      }
    } else if(localName.equals("Statisticfiles")) {
      hasRootNode = true;
    } else if( localName.equals("File") ) {
      // File elements must lie inside Statisticfiles, because statFiles is created only when the
      // root element opens.
      statFiles.addStatisticFile(currentStatFile);
      currentStatFile = null;
    }
  }

  @Override
  public void endDocument() throws SAXException {
    super.endDocument();
  }

  public boolean isStatFilesCorrect() {
    return hasRootNode;
  }

  public StatisticFiles getStatFiles() {
    return statFiles;
  }

  private void pushReader(StatisticFilesPartReader reader) {
    if(reader != null) {
      // Index 0 is the top of the stack.
      statFilesPartReaders.add(0, reader);
      statFilesPartReader = reader;
    }
  }
  private void popReader() {
    if(statFilesPartReaders.size() > 0) {
      statFilesPartReaders.remove(0);
      // After the top reader is removed, the next one becomes current, or null when the stack is
      // empty.
      statFilesPartReader = null;

      if(statFilesPartReaders.size() > 0) {
        statFilesPartReader = statFilesPartReaders.get(0);
      }
    }
  }
}
