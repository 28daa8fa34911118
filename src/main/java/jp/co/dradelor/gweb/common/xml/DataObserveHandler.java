/*
 * SAX handler that builds a list of DataObserve objects. Each GWEBOBSERVE start tag begins a new
 * object. Each child element's text is matched by name against DataObserve.PROPERTY_NAMES and
 * written through a setter found by reflection. The GWEBOBSERVE end tag adds the object to the
 * list. Text is collected in one buffer that is cleared at every start and end tag, so the setter
 * receives only the text since the last tag.
 */
package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataObserve;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * チェックリスト情報(OBSERVE.DAT)の読み込みハンドラ
 * DataImageHandler と同じ方法で GWEBOBSERVE 要素を DataObserve に読み込む。
 */
public class DataObserveHandler extends DefaultHandler {

	private List<DataObserve> datalist;
	private DataObserve currentData;
	private StringBuilder mElementContent;

    /**
     * 読み込んだチェックリスト情報のリストを取得する
     * @return チェックリスト情報のリスト（読み込み前は null）
     */
    public List<DataObserve> getMessages(){
        return datalist;
    }
 
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // A parser may deliver one element's text over several calls, so the pieces are appended,
        // not replaced.
        mElementContent.append(ch,start,length);
    }
 
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        //ここで初期化
        datalist = new ArrayList<DataObserve>();
        mElementContent = new StringBuilder();
    }
 
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if(localName.equalsIgnoreCase(DataObserve.XML_ELEMENT)) {
            currentData = new DataObserve();
        }
        mElementContent.setLength(0);
    }
 
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
    	super.endElement(uri, localName, name);
        // Child elements seen before the first GWEBOBSERVE are ignored.
        if(currentData == null) {
        	return;
        }
        if(!localName.equalsIgnoreCase(DataObserve.XML_ELEMENT)){
        	for(int i=0;i<DataObserve.PROPERTY_NAMES.length;i++) {
        		if(localName.equalsIgnoreCase(DataObserve.PROPERTY_NAMES[i])){
        	        try{
	        			// The setter name is msetMethodProfix plus the property name.
	        			// PROPERTY_TYPES picks how the text is parsed; for example, an int
	        			// property with text "12" calls the setter with 12. Types other than
	        			// String, int and float are skipped.
	        			if(DataObserve.PROPERTY_TYPES[i] == String.class) { 
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataObserve.PROPERTY_NAMES[i], String.class);
	        				method.invoke(currentData, mElementContent.toString());
	        			}else if(DataObserve.PROPERTY_TYPES[i] == int.class){
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataObserve.PROPERTY_NAMES[i], int.class);
	        				method.invoke(currentData, Integer.parseInt(mElementContent.toString()));
	        			}else if(DataObserve.PROPERTY_TYPES[i] == float.class){	 
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataObserve.PROPERTY_NAMES[i], float.class);      
	        				method.invoke(currentData, Float.parseFloat(mElementContent.toString()));
	        			}
        	        } catch (Exception e) {
        	            e.printStackTrace();
        	        }
        	        // Stops at the first name that matches, ignoring case.
        	        break;
        		}
        	}
        }else{
        	datalist.add(currentData);
        }
        // Cleared so whitespace between sibling tags is not prefixed to the next element's text.
        mElementContent.setLength(0);
    }
}
