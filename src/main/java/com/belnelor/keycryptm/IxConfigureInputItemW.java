/*
 * Extends the input item with a title and a hint, held as given and returned unchanged; the field,
 * input type and shuffle type go to the parent constructor.
 */
package com.belnelor.keycryptm;

import android.widget.EditText;

/**
 * 입력 액티비티(FLAG_USE_INPUT_ACTIVITY)에 보일 제목과 힌트를 함께 가진 입력 항목
 */
public class IxConfigureInputItemW extends IxConfigureInputItem {
	private String title;
	private String hint;

	public IxConfigureInputItemW(EditText inputBox, int inputType, int shuffleType, String title, String hint) {
		super(inputBox, inputType, shuffleType);
		this.title = title;
		this.hint = hint;
	}

	public String getTitle() {
		return title;
	}

	public String getHint() {
		return hint;
	}
}
