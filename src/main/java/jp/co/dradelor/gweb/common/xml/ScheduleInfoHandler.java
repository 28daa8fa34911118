/*
 * SAX handler that collects SCHEDULE elements as DataInfo records, with the same reflective
 * property filling as DataInfoHandler. Empty int and float elements are skipped rather than
 * parsed. getMessages returns the list unescaped, and is null before parsing starts.
 */
package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScheduleInfoHandler extends DefaultHandler {

	private List<DataInfo> datalist;
	private DataInfo currentData;
	private final String XML_ELEMENT = "SCHEDULE";
	private StringBuilder mElementContent;
 
    /**
     * Returns the parsed list as is, with no escaping, unlike DataInfoHandler.
     */
    public List<DataInfo> getMessages() {
        return datalist;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        mElementContent.append(ch, start, length);
    }
 
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        //ここで初期化
        datalist = new ArrayList<DataInfo>();
        mElementContent = new StringBuilder();
    }
 
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // The match ignores case, so both "schedule" and "SCHEDULE" start a new record.
        if(localName.equalsIgnoreCase(XML_ELEMENT)) {
            currentData = new DataInfo();
        }
        mElementContent.setLength(0);
    }
 
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if(currentData == null) {
			return;
		}
		if(!localName.equalsIgnoreCase(XML_ELEMENT)) {
			for(int i = 0; i < DataInfo.PROPERTY_NAMES.length; i++) {
				//タグが一致するかチェック
				if(localName.equalsIgnoreCase(DataInfo.PROPERTY_NAMES[i])) {
					try {
						if(String.class.equals(DataInfo.PROPERTY_TYPES[i])) {
							Method method = currentData.getClass().getMethod(currentData.msetMethodProfix + DataInfo.PROPERTY_NAMES[i], String.class);
							method.invoke(currentData, mElementContent.toString());
						} else if(int.class.equals(DataInfo.PROPERTY_TYPES[i])){
							// Skipping empty text avoids parseInt(""), which throws, so an empty
							// int element leaves the field at its previous value.
							if(mElementContent.length() > 0) {
								Method method = currentData.getClass().getMethod(currentData.msetMethodProfix + DataInfo.PROPERTY_NAMES[i], int.class);
								method.invoke(currentData, Integer.parseInt(mElementContent.toString()));
							}
						} else if(float.class.equals(DataInfo.PROPERTY_TYPES[i])) {
							if(mElementContent.length() > 0) {
								Method method = currentData.getClass().getMethod(currentData.msetMethodProfix + DataInfo.PROPERTY_NAMES[i], float.class);      
								method.invoke(currentData, Float.parseFloat(mElementContent.toString()));
							}
						}
						// Stops at the first name match, so if a name appeared twice in
						// PROPERTY_NAMES only its first entry would be used.
						break;
					} catch (Exception e){
						e.printStackTrace();
						break;
					}
				}
			}
		} else {
        	// Each closing SCHEDULE tag adds one record, so N SCHEDULE elements give a list of
        	// size N.
        	datalist.add(currentData);
        }
		mElementContent.setLength(0);
    }
}
