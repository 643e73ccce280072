/*
 * Holds the settings for one input field: the EditText, the keypad and shuffle types, length
 * limits, input policy bits, an optional mixed pattern, a resource prefix and two gap-image
 * switches. The field is either passed in directly or looked up by resource ID in an activity, and
 * only the lookup path records the ID. Setters store values as given, with no checks.
 */
package com.belnelor.keycryptm;

import android.app.Activity;
import android.widget.EditText;

public class IxConfigureInputItem {
	private EditText	InputBox;
	private int			inputType;
	private int			shuffleType;
	private int			minLength;
	private int			maxLength;
	private int			inputPolicy;
	/**
	 * Stays -1 when the item was built from an EditText, which tells the two construction paths
	 * apart.
	 */
	private int			rscId = -1;
	private String		mixedPattern;
	private String		resPrefixName;
	/**
	 * Both gap switches start true, so gap images stay on unless turned off.
	 */
	private boolean		enableGapBackgroundImage = true;
	private boolean		enableGapImage = true;	
	
	/// View type constructor
	public IxConfigureInputItem(EditText inputBox, int inputType) {
		this(inputBox, inputType, Defines.SHUFFLE_TYPE_EXTEND);
	}
	
	/// View type constructor
	public IxConfigureInputItem(EditText inputBox, int inputType, int shuffleType) {
		InputBox = inputBox;
		this.inputType = inputType;
		this.shuffleType = shuffleType;
		// mixedPattern is null after either constructor path until setMixedPattern is called.
		this.mixedPattern = null;
	}

	/// Resource ID type constructor
	public IxConfigureInputItem(Activity activity, int rscId, int inputType) {
		this(activity, rscId, inputType, Defines.SHUFFLE_TYPE_EXTEND);
	}
	
	/// Resource ID type constructor
	public IxConfigureInputItem(Activity activity, int rscId, int inputType, int shuffleType) {
		this.rscId = rscId;
		// findViewById returns null when the ID is not in the activity's content view, so build
		// the item after setContentView. A view that is not an EditText fails the cast.
		this.InputBox = (EditText)activity.findViewById(rscId);
		this.inputType = inputType;
		this.shuffleType = shuffleType;
	}

	public int getRscId() {
		return rscId;
	}
	
	public void setRscId(int id) {
		rscId = id;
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
	
	public String getMixedPattern() {
		return mixedPattern;
	}
 
	public void setMixedPattern(String mixedPattern) {
		this.mixedPattern = mixedPattern;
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
	 * Changes only the gap-image switch; the background switch keeps its value.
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
