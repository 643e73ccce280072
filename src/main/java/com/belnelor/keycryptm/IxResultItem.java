package com.belnelor.keycryptm;

/**
 * 보안키패드의 입력 결과를 담는 값 객체
 */
public class IxResultItem {
	private String key;
	private String encData;
	private int encDataLen;
	private byte[] masterKey;
	
	/**
	 * 빈 입력 결과 항목을 생성한다.
	 * @see IxKeypadManageHelper
	 */
	public IxResultItem() {
		// An empty item has null key and data, length 0 and no master key.
		this(null, null, 0, null);
	}
	
	/**
	 * 입력 결과 항목을 생성한다.
	 * @param key 키 값
	 * @param encData 암호화된 입력 결과 데이터
	 * @param encDataLen 입력 데이터의 길이
	 * @see IxKeypadManageHelper
	 */
	public IxResultItem(String key, String encData, int encDataLen) {
		this(key, encData, encDataLen, null);
	}
	
	/**
	 * 입력 결과 항목을 생성한다.
	 * @param key 키 값
	 * @param encData 암호화된 입력 결과 데이터
	 * @param encDataLen 입력 데이터의 길이
	 * @param masterKey 키패드 입력 요소의 마스터키 (복사하여 보관)
	 * @see IxKeypadManageHelper
	 */
	public IxResultItem(String key, String encData, int encDataLen, byte[] masterKey) {
		this.key = key;
		this.encData = encData;
		this.encDataLen = encDataLen;
		// A null master key leaves the field null. Otherwise the array is cloned, so later changes
		// to the caller's array do not reach this item.
		if(null != masterKey)
			this.masterKey = masterKey.clone();
	}
	
	/**
	 * 키 값을 반환한다.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 입력 결과 데이터를 반환한다.
	 */
	public String getEncData() {
		return encData;
	}

	/**
	 * 입력 데이터의 길이를 반환한다.
	 */
	public int getEncDataLen() {
		return encDataLen;
	}
	
	/**
	 * 키패드 입력 요소에서 사용된 마스터키를 반환한다.
	 * @see #IxResultItem(String, String, int, byte[])
	 */
	public byte[] getMasterKey() {
		// Returns null when the item was built without a master key.
		return masterKey;
	}	
}
