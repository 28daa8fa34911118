/*
 * Groups three lists of black board entries (version, panel and output text) taken from a map
 * keyed by lower-case element names. The constructor keeps the map's own list reference for each
 * key that is present and leaves the others null. Callers must therefore null-check each getter's
 * result, and changes to a list show through both the map and this object.
 */
package jp.co.dradelor.gweb.data.dedicated;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

public class DataBlackBoardXml implements Serializable {
	
	/**
	 * シリアルバージョンUID
	 */
	private static final long		serialVersionUID	= 1L;

	/** コンテナの要素名 */
	private final String BLACKBOARD_OUTPUT_TEXT = "outputtext";
	private final String BLACKBOARD_PANEL = "blackboardpanel";
	private final String BLACKBOARD_VERSION = "blackboardversion";

	/** 黒板の要素リスト */
	private LinkedList<Object> mBlackBoardVersion ;
	private LinkedList<Object> mBlackBoardPanel ;
	private LinkedList<Object> mBlackBoardOutputText;

	/**
	 * コンストラクタ
	 * @param map インスタンスを生成する元になるmap
	 */
	public DataBlackBoardXml( HashMap<?,?> map ) {
		
		super();
		
		mBlackBoardVersion = null;
		mBlackBoardPanel = null;
		mBlackBoardOutputText = null;

		// A null map, or a map without a given key, leaves that list null rather than empty.
		if ( map != null )	{

			if (map.containsKey(BLACKBOARD_VERSION) ){
				// The cast is unchecked. A value that is not a LinkedList throws
				// ClassCastException here, but a LinkedList holding any element type passes and is
				// only checked when its elements are used.
				mBlackBoardVersion =
						(LinkedList<Object>) map.get(BLACKBOARD_VERSION);
			}

			if (map.containsKey(BLACKBOARD_PANEL) ){
				mBlackBoardPanel =
						(LinkedList<Object>) map.get(BLACKBOARD_PANEL);
			}

			if (map.containsKey(BLACKBOARD_OUTPUT_TEXT) ){
				mBlackBoardOutputText =
						(LinkedList<Object>) map.get(BLACKBOARD_OUTPUT_TEXT);
			}

		}
	}
	
	/**
	 * BlackBoardVersion(LinkedList)を取得します.
	 * @return
	 */
	public LinkedList<Object> getBlackBoardVersion() {
		return mBlackBoardVersion;
	}
	
	/**
	 * BlackBoardVersion(LinkedList)を設定します.
	 * @param pBlackBoardVersion
	 */
	public void setmCheckGroupList( LinkedList<Object> pBlackBoardVersion){
		// setmCheckGroupList replaces the version list, the same field that getBlackBoardVersion
		// returns.
		mBlackBoardVersion = pBlackBoardVersion;
	}
	
	
	/**
	 * BlackBoardPanel(LinkedList)を取得します.
	 * @return
	 */
	public LinkedList<Object> getBlackBoardPanel() {
		return mBlackBoardPanel;
	}
	
	/**
	 * BlackBoardPanel(LinkedList)
	 * @param pBlackBoardPanel
	 */
	public void setBlackBoardPanel( LinkedList<Object> pBlackBoardPanel){
		mBlackBoardPanel =  pBlackBoardPanel;
	}

	/**
	 * BlackBoardOutputText(LinkedList)を取得します.
	 * @return
	 */
	public LinkedList<Object> getBlackBoardOutputText() {
		return mBlackBoardOutputText;
	}

	/**
	 * BlackBoardOutputText(LinkedList)
	 * @param pBlackBoardOutputText
	 */
	public void setBlackBoardOutputText( LinkedList<Object> pBlackBoardOutputText){
		mBlackBoardOutputText = pBlackBoardOutputText;
	}
}
