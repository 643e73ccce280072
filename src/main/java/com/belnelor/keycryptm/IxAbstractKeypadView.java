package com.belnelor.keycryptm;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.LinearLayout;

public abstract class IxAbstractKeypadView extends LinearLayout {

    /**
     * Stays null until setListener is called, so subclasses may see null here.
     */
    ByteConverter listener;

	public IxAbstractKeypadView(Context context) {
		super(context);
	}

	/**
	 * Replaces any earlier listener. Passing null clears it.
	 */
	public final void setListener( ByteConverter listener ) {
		this.listener = listener;
	}
	
	public abstract void changeByOrient( Configuration configuration );

	/**
	 * 보안키패드 입력 텍스트 박스를 설정합니다. 
	 * 
	 * @param editText
	 */
	public abstract void setTargetEditText(EditText editText);

	/** 
	 * 최대 입력할 수 있는 글자 수를 지정합니다.
	 * 
	 * @param length 입력할 수 있는 최대 문자열 길이
	 */
	public abstract void setMaxInputLength(int length);

	/**
	 * 보안키패드의 높이를 얻습니다.
	 * @return 보안키패드의 높이
	 */
	public abstract int getKeyViewHeight();
}
