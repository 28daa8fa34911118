/*
 * Stand-in for host behaviour: Android's default SAX parser, which processes namespaces.
 *
 * On Android, SAXParserFactory.newInstance().newSAXParser() gives a parser that reports the
 * element's localName to the handlers. Under Robolectric the JDK's built-in factory is used
 * instead, and it is not namespace-aware by default, so localName arrives as "" and every
 * handler of the app that compares localName (DataInfoHandler, DataImageHandler,
 * ScheduleInfoHandler, DataSystemHandler, DataObserveHandler, SaxFeedParser) reads nothing.
 *
 * This factory delegates to the JDK's built-in factory (SAXParserFactory.newDefaultInstance())
 * with namespace processing turned on. It is selected for the tests by
 * -Djavax.xml.parsers.SAXParserFactory=stubs.sax.NamespaceAwareSAXParserFactory in surefire's
 * argLine (pom.xml). The handlers stay as they are.
 */
package stubs.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

	/** The JDK's built-in factory that does the work. */
	private final SAXParserFactory mDelegate;

	public NamespaceAwareSAXParserFactory() {
		super();
		mDelegate = SAXParserFactory.newDefaultInstance();
		// As on Android: namespace processing on, so handlers get localName.
		mDelegate.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return mDelegate.newSAXParser();
	}

	@Override
	public void setNamespaceAware(boolean awareness) {
		mDelegate.setNamespaceAware(awareness);
	}

	@Override
	public boolean isNamespaceAware() {
		return mDelegate.isNamespaceAware();
	}

	@Override
	public void setValidating(boolean validating) {
		mDelegate.setValidating(validating);
	}

	@Override
	public boolean isValidating() {
		return mDelegate.isValidating();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		mDelegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mDelegate.getFeature(name);
	}

	@Override
	public Schema getSchema() {
		return mDelegate.getSchema();
	}

	@Override
	public void setSchema(Schema schema) {
		mDelegate.setSchema(schema);
	}

	@Override
	public void setXIncludeAware(boolean state) {
		mDelegate.setXIncludeAware(state);
	}

	@Override
	public boolean isXIncludeAware() {
		return mDelegate.isXIncludeAware();
	}
}
