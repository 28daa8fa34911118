package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * クラス名 : 画面遷移時の呼び出し状態
 *
 * 遷移方向、呼び出し元の状態（4:変更あり 5:変更なし）、呼び出し元クラスを保持し、
 * インテントに付加して次画面に渡す。
 */
public class DataCalledCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 遷移方向
	 */
	public enum TransitionDirection {
		/** 次画面へ（起動時を含む） */
		Forward,
		/** 前画面へ */
		Previous
	}

	/** 遷移方向 */
	private final TransitionDirection mDirection;

	/** 呼び出し元の状態 */
	private final int mResultStatus;

	/** 呼び出し元クラス */
	private final Class<?> mCallerClass;

	/**
	 * コンストラクタ（起動時：Forward、状態 -1、呼び出し元なし）
	 */
	public DataCalledCondition() {
		this(TransitionDirection.Forward, -1, null);
	}

	/**
	 * コンストラクタ
	 * @param pDirection 遷移方向
	 * @param pOwnerStatus 呼び出し元の状態
	 * @param pCallerClass 呼び出し元クラス
	 */
	public DataCalledCondition(TransitionDirection pDirection, int pOwnerStatus, Class<?> pCallerClass) {
		mDirection = pDirection;
		mResultStatus = pOwnerStatus;
		mCallerClass = pCallerClass;
	}

	/**
	 * 遷移方向を取得します。
	 * @return 遷移方向
	 */
	public TransitionDirection getDirection() {
		return mDirection;
	}

	/**
	 * 呼び出し元の状態を取得します。
	 * @return 呼び出し元の状態（起動時は -1）
	 */
	public int getResultStatus() {
		return mResultStatus;
	}

	/**
	 * 呼び出し元クラスを取得します。
	 * @return 呼び出し元クラス（起動時は null）
	 */
	public Class<?> getCallerClass() {
		return mCallerClass;
	}

	/**
	 * 呼び出し元が指定クラスかどうかを判定します。
	 * @param pClass クラス
	 * @return 指定クラスから呼び出された場合 true
	 */
	public boolean isCallerClass(Class<?> pClass) {
		return mCallerClass != null && mCallerClass.equals(pClass);
	}
}
