/*
 * Settings for a keypad that has no existing on-screen field: the constructor makes a fresh
 * EditText in the given activity to receive the input. The other settings match
 * IxConfigureInputItem, minus the resource ID and mixed pattern, and are stored as given.
 */
package com.belnelor.keycryptm;

import android.app.Activity;
import android.widget.EditText;

public class IxConfigureKeypadItem {
	private EditText	InputBox;
	private int			inputType;
	private int			shuffleType;
	private int 		minLength;
	private int 		maxLength;
	private int			inputPolicy;
	private String		resPrefixName;
	private boolean		enableGapBackgroundImage = true;
	/**
	 * Both gap switches start true, so gap images stay on unless turned off.
	 */
	private boolean		enableGapImage = true;
	
	public IxConfigureKeypadItem(Activity activity, int inputType) {
		this(activity,inputType, Defines.SHUFFLE_TYPE_EXTEND);
	}
	
	public IxConfigureKeypadItem(Activity activity, int inputType, int shuffleType) {
		// The new EditText is not added to any layout here; callers reach it through getInputBox.
		InputBox = new EditText(activity);
		this.inputType = inputType;
		this.shuffleType = shuffleType;
	}

	public EditText getInputBox() {
		return InputBox;
	}
	
	public int getInputType() {
		return inputType;
	}
	
	public int getShuffleType() {
		return shuffleType;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getInputPolicy() {
		return inputPolicy;
	}

	public void setInputPolicy(int inputPolicy) {
		this.inputPolicy = inputPolicy;
	}

	public void setCustomResourcePrefix(String prefixName) {
		resPrefixName = prefixName;
	}

	public String getCustomResourcePrefix() {
		return resPrefixName;
	}

	public void enableGapBackgroundImage(boolean _enableGapBackgroundImage){
		enableGapBackgroundImage = _enableGapBackgroundImage;
	}
	/**
	 * Changes only the gap-image switch; the two-argument overload sets both switches.
	 */
	public void enableGapResources(boolean _enableGapResource) {
		enableGapImage = _enableGapResource;
	}

	public void enableGapResources(boolean _enableGap_gapResource,
								   boolean _enableGap_bgResource) {
		enableGapImage = _enableGap_gapResource;
		enableGapBackgroundImage = _enableGap_bgResource;
	}

	public boolean getEnableGapBackgroundImage() {
		return enableGapBackgroundImage;
	}
	public boolean getEnableGapImage() {
		return enableGapImage;
	}
}
