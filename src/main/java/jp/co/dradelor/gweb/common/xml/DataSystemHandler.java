/*
 * Reads each SETTING element of the system settings XML into a DataSystem through SAX callbacks.
 * Child elements are matched by name against DataSystem.PROPERTY_NAMES, and their text is passed
 * to setter methods found by reflection. startDocument must run first, because it creates the
 * result list and the text buffer that characters, startElement and endElement all use. A
 * DataSystem is created at the SETTING start tag, filled as each matching child closes, and added
 * to the list when SETTING closes; getMessages then returns that list.
 */
package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataSystem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * システム設定(GWEB.Setting)の読み込みハンドラ
 * DataInfoHandler と同じ方法で SETTING 要素を DataSystem に読み込む。
 */
public class DataSystemHandler extends DefaultHandler {

	private List<DataSystem> datalist;
	/**
	 * Object being filled. It stays null until the first SETTING start tag, and until then every
	 * end tag is ignored.
	 */
	private DataSystem currentData;
	/**
	 * Text seen since the last start or end tag. Both kinds of tag clear it, so at a child's end
	 * tag it holds only that child's text.
	 */
	private StringBuilder mElementContent;

    /**
     * 読み込んだシステム設定のリストを取得する
     * @return システム設定のリスト（読み込み前は null）
     */
    public List<DataSystem> getMessages(){
        return datalist;
    }
 
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one text node in several calls, so the pieces are appended rather than
        // replacing each other.
        mElementContent.append(ch,start,length);
    }
 
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        //ここで初期化
        datalist = new ArrayList<DataSystem>();
        mElementContent = new StringBuilder();
    }
 
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if(localName.equalsIgnoreCase(DataSystem.XML_ELEMENT)) {
            currentData = new DataSystem();
        }
        mElementContent.setLength(0);
    }
 
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if(currentData == null)
        	return;

        // Any end tag other than SETTING is treated as a property. PROPERTY_NAMES and
        // PROPERTY_TYPES are read as parallel arrays, so index i gives both the name and the
        // parameter type of its setter.
        if(!localName.equalsIgnoreCase(DataSystem.XML_ELEMENT)){
        	for(int i=0;i<DataSystem.PROPERTY_NAMES.length;i++){
        		if(localName.equalsIgnoreCase(DataSystem.PROPERTY_NAMES[i])){
        	        try{
	        			if(String.class.equals(DataSystem.PROPERTY_TYPES[i])) {
	        				// The setter name is the prefix plus the name exactly as written in
	        				// PROPERTY_NAMES. The tag's case may differ from that name, but the
	        				// method's case may not.
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataSystem.PROPERTY_NAMES[i], String.class);
	        				method.invoke(currentData, mElementContent.toString());
	        			}else if(int.class.equals(DataSystem.PROPERTY_TYPES[i])){
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataSystem.PROPERTY_NAMES[i], int.class);
	        				// Text that is not a valid int, such as "12a", throws
	        				// NumberFormatException. The catch below prints it and the property is
	        				// left unchanged.
	        				method.invoke(currentData, Integer.parseInt(mElementContent.toString()));
	        			}else if(float.class.equals(DataSystem.PROPERTY_TYPES[i])){
	        				Method method = currentData.getClass().getMethod(currentData.msetMethodProfix+DataSystem.PROPERTY_NAMES[i], float.class);
	        				method.invoke(currentData, Float.parseFloat(mElementContent.toString()));
	        			}
        	        }catch(NoSuchMethodException e){
        	        	// SETメソッドの無い属性(TANTOFILE, PointLoadPath, SIGN_PATH)は読み飛ばす
        	        }catch(Exception e){
        	            e.printStackTrace();
        	        }
        	        // Stops at the first matching name, so at most one setter runs per end tag.
        	        break;
        		}
        	}
        }else{
        	datalist.add(currentData);
        }
        mElementContent.setLength(0);
    }
}
