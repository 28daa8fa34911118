/*
 * SAX handler that turns each GWEBIMAGE element into a DataImage whose properties are filled by
 * reflection from child element text. startDocument resets the list and text buffer, characters
 * gathers text, and endElement either sets one property or, at the closing GWEBIMAGE tag, appends
 * the record. Read getMessages after parsing.
 */
package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DataImageHandler extends DefaultHandler {

	private List<DataImage> datalist;
	private DataImage currentData;
	private StringBuilder mElementContent;

    /**
     * Needs a completed parse, since datalist is null until startDocument runs. Each call runs
     * IMAGE_NM through SecurityElementEscape in place, so a second call processes the names again.
     */
    public List<DataImage> getMessages(){
		if(datalist.size() > 0) {
			for(int i=0;i<datalist.size();i++) {
				DataImage di = datalist.get(i);
				di.setIMAGE_NM(DataXmlBase.SecurityElementEscape(di.getIMAGE_NM(), 1));
				datalist.set(i, di);
			}
		}
        return datalist;
    }
 
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one text node into chunks, for example "ab" as "a" then "b", so text is
        // appended.
        mElementContent.append(ch,start,length);
    }
 
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        //ここで初期化
        datalist = new ArrayList<DataImage>();
        mElementContent = new StringBuilder();
    }
 
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if(localName.equalsIgnoreCase("GWEBIMAGE")) {
            currentData = new DataImage();
        }
        // Clearing on every start tag keeps only the innermost element's text for endElement.
        mElementContent.setLength(0);
    }
 
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
    	super.endElement(uri, localName, name);
        if(currentData == null) {
        	return;
        }
        if(!localName.equalsIgnoreCase("GWEBIMAGE")){
        	for(int i=0;i<DataImage.PROPERTY_NAMES.length;i++) {
        		if(localName.equalsIgnoreCase(DataImage.PROPERTY_NAMES[i])){
        	        try{
	        			if(DataImage.PROPERTY_TYPES[i] == String.class) { 
	        				// The setter name is msetMethodProfix plus the property name, and its
	        				// parameter type comes from PROPERTY_TYPES at the same index.
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataImage.PROPERTY_NAMES[i], String.class);
	        				method.invoke(currentData, mElementContent.toString());
	        			}else if(DataImage.PROPERTY_TYPES[i] == int.class){
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataImage.PROPERTY_NAMES[i], int.class);
	        				method.invoke(currentData, Integer.parseInt(mElementContent.toString()));
	        			}else if(DataImage.PROPERTY_TYPES[i] == float.class){	 
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataImage.PROPERTY_NAMES[i], float.class);      
	        				method.invoke(currentData, Float.parseFloat(mElementContent.toString()));
	        			}
        	        } catch (Exception e) {
        	            e.printStackTrace();
        	        }
        	        break;
        		}
        	}
        }else{
        	datalist.add(currentData);
        }
        mElementContent.setLength(0);
    }
}
