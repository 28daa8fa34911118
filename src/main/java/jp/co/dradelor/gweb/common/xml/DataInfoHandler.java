/*
 * SAX handler that reads GWEBINFO elements into DataInfo objects. Each child element whose name
 * matches a DataInfo.PROPERTY_NAMES entry, ignoring case, sets that property through a reflected
 * setter, with the text converted to String, int or float. startDocument must run before the other
 * callbacks. getMessages then escapes the text fields of the first record.
 */
package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DataInfoHandler extends DefaultHandler {

	private List<DataInfo> datalist;
	private DataInfo currentData;
	private StringBuilder mElementContent;

    /**
     * Needs at least one GWEBINFO record: get(0) throws on an empty list. Only the first record's
     * five text fields go through SecurityElementEscape, and repeated calls escape them again.
     */
    public List<DataInfo> getMessages(){
    	DataInfo di = datalist.get(0);
    	di.setSYOZOKUNAME(DataXmlBase.SecurityElementEscape(di.getSYOZOKUNAME(), 1));
    	di.setPROJECT_NM(DataXmlBase.SecurityElementEscape(di.getPROJECT_NM(), 1));
    	di.setPROJECT_ADDRESS(DataXmlBase.SecurityElementEscape(di.getPROJECT_ADDRESS(), 1));
    	di.setIMAGESET_USERNM(DataXmlBase.SecurityElementEscape(di.getIMAGESET_USERNM(), 1));
    	di.setIMAGESET_NM(DataXmlBase.SecurityElementEscape(di.getIMAGESET_NM(), 1));
    	datalist.set(0, di);
        return datalist;
    }
 
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Text is accumulated because a single element's content can arrive over several calls.
        mElementContent.append(ch,start,length);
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
        if(localName.equalsIgnoreCase("GWEBINFO")) {
            currentData = new DataInfo();
        }
        mElementContent.setLength(0);
    }
 
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // currentData stays null until the first GWEBINFO opens, so any fields before it are
        // dropped.
        if(currentData == null)
        	return;

        if(!localName.equalsIgnoreCase("GWEBINFO")){
        	for(int i=0;i<DataInfo.PROPERTY_NAMES.length;i++){
        		if(localName.equalsIgnoreCase(DataInfo.PROPERTY_NAMES[i])){
        	        try{
	        			// Class objects are unique per type, so equals here behaves like the ==
	        			// test in DataImageHandler.
	        			if(String.class.equals(DataInfo.PROPERTY_TYPES[i])) {
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataInfo.PROPERTY_NAMES[i], String.class);
	        				method.invoke(currentData, mElementContent.toString());
	        			}else if(int.class.equals(DataInfo.PROPERTY_TYPES[i])){
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataInfo.PROPERTY_NAMES[i], int.class);
	        				method.invoke(currentData, Integer.parseInt(mElementContent.toString()));
	        			}else if(float.class.equals(DataInfo.PROPERTY_TYPES[i])){	 
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataInfo.PROPERTY_NAMES[i], float.class);      
	        				method.invoke(currentData, Float.parseFloat(mElementContent.toString()));
	        			}
        	        }catch(Exception e){
        	            e.printStackTrace();
        	        }
        	        break;
        		}
        	}
        }else{
        	// The closing record tag appends the object that its child elements filled.
        	datalist.add(currentData);
        }
        mElementContent.setLength(0);
    }
}
