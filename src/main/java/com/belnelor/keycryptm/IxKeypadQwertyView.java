/*
 * A secure on-screen QWERTY keypad that draws 36 character buttons and five function keys, and
 * builds a masked, block-encoded copy of what is typed. The constructor reads the input limit from
 * the Intent and calls buildKeypad, which sizes keys from a drawable and the screen, adds views,
 * then calls toggleMode to pick the letter layout. Key presses reach inputKey through inputKeyAt
 * or inputSpace, which appends a bullet to inputBuffer, appends the listener's bytes to
 * encryptedBuffer and rewrites the target EditText. Mode, shift and orientation changes redraw
 * backgrounds and re-randomize the gaps between keys.
 */
package com.belnelor.keycryptm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.belnelor.ixSmart.device.DeviceProbe;

import java.util.Arrays;
import java.util.Locale;

public class IxKeypadQwertyView extends IxAbstractKeypadView {
	/**
	 * Display text for each typed key, normally a bullet; only the first inputLength slots count.
	 */
	String[] inputBuffer;
	int inputLength;
	/**
	 * Grows by 16 bytes per typed key and shrinks the same way on backspace, so its length stays
	 * inputLength * 16.
	 */
	byte[] encryptedBuffer = new byte[0];
	private SecurityUtil util;
	private DeviceProbe deviceProbe;
	private RelativeLayout keyContainer;
	private EditText targetEditText;
	private Button[] keyButtons;
	private Button remapButton, spaceButton, backspaceButton, modeButton, shiftButton;
	/**
	 * keyOffset is half a key width and is the gap applyKeyMargins inserts; totalHeight is five
	 * key rows.
	 */
	private int keyWidth, keyHeight, keyOffset, totalHeight;
	private ImageView background;
	private boolean lowerCaseEnabled = false;

	private final String[][] defaultKeys = new String[][] {
		{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
		{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
		{"a", "s", "d", "f", "g", "h", "j", "k", "l"},
		{"z", "x", "c", "v", "b", "n", "m"}
	};
	private final String[][] shiftedKeys = new String[][] {
		{"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"},
		{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
		{"A", "S", "D", "F", "G", "H", "J", "K", "L"},
		{"Z", "X", "C", "V", "B", "N", "M"}
	};
	private final String[][] symbolKeys = new String[][] {
		{"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"},
		{"`", "~", "_", "-", "+", "=", "{", "}", "[", "]"},
		{"\\", "|", ":", ";", "\"", "'", "<", ">", ","},
		{".", "?", "/", "₩", "!", "@", "#"}
	};

	/**
	 * How many random gaps applyKeyMargins places in each of the four character rows, indexed by
	 * row.
	 */
	private final int[] rowShuffleCounts = new int[] {2, 2, 4, 4};

	boolean shifted;
	int mode;
	private int lastMode;
	private AccessibilityManager accessibilityManager;
	private SymbolTranslator symbolTranslator;

	// mode 112 is the letter layout, mode 113 the symbol layout
	final String[][] getKeys() {
		if (mode == 112)
			return shifted ? shiftedKeys : defaultKeys;
		else if (mode == 113)
			return symbolKeys;
		else
			return defaultKeys;
	}

	Handler keyHandler = new QwertyKeypadHandler(this);
	Handler delayHandler = new Handler();
	Runnable updater = new QwertyKeypadUpdater(this);

	/**
	 * Building the keypad needs the maximum input length first, because inputBuffer is sized from
	 * it before buildKeypad runs.
	 */
	public IxKeypadQwertyView(Context c, Intent intent) {
		super(c);
		util = new SecurityUtil(c);
		util.intent = intent;

		keyButtons = new Button[36];
		targetEditText = null;
		lowerCaseEnabled = false;
		// Starting at -1 makes the toggleMode call at the end of buildKeypad land on the letter
		// layout, mode 112.
		mode = -1;
		lastMode = -1;
		shifted = false;
		inputLength = 0;
		accessibilityManager = (AccessibilityManager)util.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		symbolTranslator = new SymbolTranslator(util.getContext());
		util.packageName = util.getContext().getPackageName();
		util.resources = util.getContext().getResources();

		if (util.intent != null) {
			try {
				// A missing "len" extra or a non-numeric one throws here and falls back to 120.
				util.maxInputLength = Integer.parseInt(util.intent.getStringExtra("len"));
			} catch (Exception e) {
				util.maxInputLength = 120;
			}
			if (util.maxInputLength <= 0)
				util.maxInputLength = 120;

			inputBuffer = new String[util.maxInputLength];
		} else {
			util.maxInputLength = 120;
			inputBuffer = new String[util.maxInputLength];
		}

		// Lower-case key images are used only if such a drawable exists in the package.
		if (getResourceId("zix_qw_lo_a") > 0)
			lowerCaseEnabled = true;

		buildKeypad();
	}

	private int getResourceId(String id) {
		return util.resources.getIdentifier(id, "drawable", util.packageName);
	}

	private Drawable getDrawableByName(String id) {
		return util.resources.getDrawable(util.resources.getIdentifier(id, "drawable", util.packageName));
	}

	private void buildKeypad() {
		deviceProbe = new DeviceProbe(util.getContext());

		Log.i("KeyCryptM", String.valueOf(deviceProbe));

		Drawable d = getDrawableByName("zix_qw_up_0");
		if (d == null) {
			Log.e("KeyCryptM", "Did not load a resource file !!");
		} else {
			// The width is split into eleven key widths: a 1080 pixel screen and a 90 pixel
			// drawable give a ratio of about 1.09 and keys of 98 pixels.
			float widthRatio = (float)deviceProbe.getWidth() / (float)(d.getIntrinsicWidth() * 11);

			// When orientation is 1, height scales by the width ratio; otherwise five rows are
			// fitted into 65% of the screen height, e.g. height 720 and a 100 pixel drawable give
			// ratio 0.936 and keys 93 pixels high.
			if (deviceProbe.getOrientation() == 1) {
				keyWidth = (int)(d.getIntrinsicWidth() * widthRatio);
				keyHeight = (int)(d.getIntrinsicHeight() * widthRatio);
				keyOffset = (int)(keyWidth * 0.5F);
			} else {
				float heightRatio = (int)((float)deviceProbe.getHeight() * 0.65F) / (float)(d.getIntrinsicHeight() * 5);
				keyWidth = (int)(d.getIntrinsicWidth() * widthRatio);
				keyHeight = (int)(d.getIntrinsicHeight() * heightRatio);
				keyOffset = (int)(keyWidth * 0.5F);
			}
			// If the drawable is missing, all sizes stay 0 and getKeyViewHeight reports 0.
			totalHeight = keyHeight * 5;
		}

		RelativeLayout rlBase = new RelativeLayout(util.getContext());
		rlBase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// Only the 36 character buttons are created here; they are placed later by layoutKeys once
		// the rows they refer to exist.
		createKeyButtons(getKeys());

		shiftButton = new Button(util.getContext());
		shiftButton.setLayoutParams(new TableRow.LayoutParams(keyWidth + (keyWidth / 2), keyHeight));
		// Id 101 is what the first key of the bottom character row is placed to the right of.
		shiftButton.setId(101);
		shiftButton.setOnClickListener(new QwertyShiftClickListener(this));

		backspaceButton = new Button(util.getContext());
		backspaceButton.setLayoutParams(new TableRow.LayoutParams(keyWidth + (keyWidth / 2), keyHeight));
		backspaceButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_back"));
		setKeyLabel(backspaceButton, "zix_funckey_backspace");
		backspaceButton.setId(102);
		backspaceButton.setOnClickListener(new QwertyClearClickListener(this));
		backspaceButton.setOnLongClickListener(new QwertyKeypadLongClickListener(this));
		backspaceButton.setOnTouchListener(new QwertyKeypadTouchListener(this));

		remapButton = new Button(util.getContext());
		remapButton.setLayoutParams(new TableRow.LayoutParams(keyWidth * 3, keyHeight));
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
			remapButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_remap"));
		} else {
			remapButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_remap_en"));
		}
		remapButton.setOnClickListener(new QwertyRemapClickListener(this));
		setKeyLabel(remapButton, "zix_funckey_remap");

		spaceButton = new Button(util.getContext());
		spaceButton.setLayoutParams(new TableRow.LayoutParams(keyWidth * 5, keyHeight));
		spaceButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_space"));
		setKeyLabel(spaceButton, "zix_funckey_space");
		spaceButton.setOnClickListener(new QwertySpaceClickListener(this));

		modeButton = new Button(util.getContext());
		modeButton.setLayoutParams(new TableRow.LayoutParams(deviceProbe.getWidth() / 6, keyHeight));
		// This second call replaces the width just set, so the mode key ends up two keys wide.
		modeButton.setLayoutParams(new TableRow.LayoutParams(keyWidth << 1, keyHeight));
		// mode is still -1 on a first build, so neither image is set here; toggleMode sets it.
		if (mode == 112)
			modeButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_mode_alp"));
		else if (mode == 113)
			modeButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_mode_sp"));
		modeButton.setOnClickListener(new QwertyModeClickListener(this));

		// Content descriptions are only given when accessibility is on; otherwise they are
		// cleared.
		if (isAccessibilityEnabled()) {
			remapButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_remap"));
			spaceButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_space"));
			backspaceButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_backspace"));
			modeButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_change_mode"));
			shiftButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_shift"));
		} else {
			remapButton.setContentDescription(null);
			spaceButton.setContentDescription(null);
			backspaceButton.setContentDescription(null);
			modeButton.setContentDescription(null);
			shiftButton.setContentDescription(null);
		}

		background = new ImageView(util.getContext());
		background.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, keyHeight * 5));
		background.setBackgroundDrawable(getDrawableByName("zix_background"));
		background.setId(300);

		keyContainer = new RelativeLayout(util.getContext());
		keyContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, keyHeight * 5);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		keyContainer.addView(background, rlp);

		TableRow row4 = new TableRow(util.getContext());
		row4.setOrientation(TableRow.HORIZONTAL);
		row4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, keyHeight));
		row4.setGravity(Gravity.LEFT);
		// Id 100 lets shift and backspace be placed directly above this bottom row.
		row4.setId(100);
		row4.addView(remapButton);
		row4.addView(modeButton);
		row4.addView(spaceButton);

		RelativeLayout.LayoutParams row4Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, keyHeight);
		row4Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		keyContainer.addView(row4, row4Params);


		RelativeLayout.LayoutParams shiftParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		shiftParams.addRule(RelativeLayout.ABOVE, 100);
		shiftParams.addRule(RelativeLayout.ALIGN_LEFT, 100);
		keyContainer.addView(shiftButton, shiftParams);

		RelativeLayout.LayoutParams bsParams = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
		bsParams.addRule(RelativeLayout.ABOVE, 100);
		bsParams.addRule(RelativeLayout.ALIGN_RIGHT, 100);
		keyContainer.addView(backspaceButton, bsParams);

		// layoutKeys must run before toggleMode, because applyKeyMargins casts each key's layout
		// params to RelativeLayout.LayoutParams, which only layoutKeys installs.
		layoutKeys(getKeys());
		toggleMode();

		RelativeLayout.LayoutParams rlKeyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rlKeyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlBase.addView(keyContainer, rlKeyParams);

		addView(rlBase);
	}

	// the word on a function key, small enough for a one-key-wide key
	private void setKeyLabel(Button button, String name) {
		button.setAllCaps(false);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight / 3.5F);
		button.setText(symbolTranslator.getStringByName(util.getContext(), name));
	}

	private boolean isAccessibilityEnabled() {
		return accessibilityManager == null ? false : accessibilityManager.isEnabled();
	}

	final void updateShiftDescription() {
		if (isAccessibilityEnabled()) {
			if (shifted)
				shiftButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_shift_on"));
			else
				shiftButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_shift_off"));
		} else {
			shiftButton.setContentDescription(null);
		}
	}

	/**
	 * Background drawable names come from defaultKeys even when shifted; the shifted look comes
	 * from the "up" prefix.
	 */
	final void updateKeyBackgrounds() {
		String[][] keys = getKeys();

		try {
			if (shifted)
				shiftButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_shift_on"));
			else
				shiftButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_shift"));
		} catch (Exception e) {}

		int keyIndex = 0;

		for (int row = 0; row < keys.length; row++) {
			for (int col = 0; col < keys[row].length; col++) {
				try {
					String key = null;
					if (mode == 112) {
						// In the letter layout the digit row shows number images unshifted and
						// upper images shifted, while letter rows use lower-case images only when
						// they exist and shift is off.
						if (row == 0)
							key = (shifted) ? "zix_sel_qw_up_" + defaultKeys[row][col] : "zix_sel_qw_num_" + defaultKeys[row][col];
						else
							key = (shifted || !lowerCaseEnabled) ? "zix_sel_qw_up_" + defaultKeys[row][col] : "zix_sel_qw_lo_" + defaultKeys[row][col];
					} else if (mode == 113) {
						// Symbol images are named by flat index: row 2, column 3 gives 10 + 10 + 3
						// = 23.
						int idx = 0;
						for (int i = 0; i < row; i++)
							idx += symbolKeys[i].length;

						key = "zix_sel_qw_sp_" + (idx + col);
					}

					int id = getResourceId(key);
					// When no drawable matches the name, the button keeps its previous background
					// and description.
					if (id > 0) {
						keyButtons[keyIndex].setBackgroundDrawable(util.resources.getDrawable(id));

						String desc = null;
						if (mode == 112)
							desc = shifted ? shiftedKeys[row][col] : defaultKeys[row][col];
						else if (mode == 113)
							desc = symbolKeys[row][col];

						if (isAccessibilityEnabled() && desc != null) {
							// Spoken descriptions go through symbolTranslator only when
							// accessibility is on, so a sighted user's keys carry no description.
							desc = symbolTranslator.translate(util.getContext(), desc).toString();
							keyButtons[keyIndex].setContentDescription(desc);
						} else {
							keyButtons[keyIndex].setContentDescription(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				keyIndex++;
			}
		}
	}

	/**
	 * Requires layout params already set by layoutKeys; replacing both margins resets any gap from
	 * a previous shuffle.
	 */
	private void setKeyMargins(int keyIndex, int left, int right) {
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)keyButtons[keyIndex].getLayoutParams();
		rlp.leftMargin = left;
		rlp.rightMargin = right;
		keyButtons[keyIndex].setLayoutParams(rlp);
	}

	/**
	 * Rewrites the target with the stored display text only, so every character appears masked.
	 */
	final void refreshTargetText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < inputLength; i++)
			sb.append(inputBuffer[i]);

		if (targetEditText == null)
			return;

		targetEditText.getText().replace(0, targetEditText.length(), sb);
	}

	final void inputKey(String key) {
		// When the limit is reached the key is dropped entirely: no bullet, no bytes, no text
		// change.
		if (util.maxInputLength != 0 && inputLength >= util.maxInputLength)
			return;

		inputBuffer[inputLength] = "\u2022";
		inputLength++;

		// each key is stored encrypted in a 16-byte block
		if (listener != null) {
			byte[] encrypted = listener.parseBytes(key);
			// Each call builds a fresh array of inputLength * 16 bytes, e.g. the third key makes
			// 48 bytes, with earlier blocks first and the new one appended.
			byte[] buffer = new byte[inputLength << 4];
			System.arraycopy(encryptedBuffer, 0, buffer, 0, encryptedBuffer.length);
			System.arraycopy(encrypted, 0, buffer, encryptedBuffer.length, encrypted.length);
			encryptedBuffer = buffer;
			listener.setBytes(encryptedBuffer);
		}

		if (targetEditText != null) {
			// The earlier characters are written as bullets, then the new key is inserted at the
			// cursor, in plain form unless accessibility is on.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < inputLength - 1; i++)
				sb.append(inputBuffer[i]);

			targetEditText.getText().replace(0, targetEditText.length(), sb);
			if (!isAccessibilityEnabled())
				targetEditText.getText().insert(targetEditText.getSelectionStart(), key);
			else
				targetEditText.getText().insert(targetEditText.getSelectionStart(), "\u2022");
		}

		// Any pending updater run is cancelled and a new one scheduled one second later, so quick
		// typing leaves only one pending run.
		if (!isAccessibilityEnabled()) {
			delayHandler.removeCallbacks(updater);
			delayHandler.postDelayed(updater, 1000L);
		}
	}

	// inserts random gaps between the keys of each row
	final void applyKeyMargins() {
		// For each row, margins are first cleared, then a few keys get a half-key gap on one side.
		String[][] keys = getKeys();
		int offset = 0;

		for (int row = 0; row < keys.length; row++) {
			for (int col = 0; col < keys[row].length; col++)
				setKeyMargins(offset + col, 0, 0);

			int[] shuffles = SecurityUtil.getRandomPermutation(114, rowShuffleCounts[row]);
			// If no random values are returned, this and the remaining rows keep their previous
			// margins.
			if (shuffles == null)
				return;

			int rowLen = getKeys()[row].length;

			int idx = 0;
			for (int i = 0; i < row; i++)
				idx += getKeys()[i].length;

			int[] values = new int[shuffles.length];
			// Values are summed and reduced modulo twice the row length; for a 10 key row,
			// shuffles 7 and 15 give 7 and 22 mod 20 = 2. Rows that draw four values always start
			// with 0, putting a gap left of their first key.
			for (int i = 0; i < shuffles.length; i++) {
				if (shuffles.length >= 4 && i == 0) {
					values[i] = 0;
				} else {
					values[i] = shuffles[i];
					if (i != 0)
						values[i] += values[i - 1];

					values[i] %= rowLen << 1;
				}
			}

			for (int i = 0; i < values.length; i++) {
				// value / 2 picks the key and its parity the side: 7 puts a right gap after the
				// fourth key, 2 a left gap before the second.
				int pos = idx + values[i] / 2;
				if (values[i] % 2 == 0)
					setKeyMargins(pos, keyOffset, 0);
				else
					setKeyMargins(pos, 0, keyOffset);
			}

			offset += keys[row].length;
		}
	}

	/**
	 * Flips between layouts 112 and 113, any other value going to 112, and always clears shift.
	 */
	final void toggleMode() {
		if (mode == 112)
			mode = 113;
		else
			mode = 112;

		shifted = false;
		updateKeyBackgrounds();

		// Gaps are re-randomized and the mode key relabeled only when the layout actually changed,
		// which is always true after lastMode is reset to -1.
		if (lastMode != mode) {
			applyKeyMargins();

			if (mode == 112)
				modeButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_mode_alp"));
			else if (mode == 113)
				modeButton.setBackgroundDrawable(getDrawableByName("zix_sel_qw_func_mode_sp"));
			// The label names the layout the key switches to, not the current one.
			setKeyLabel(modeButton, mode == 112 ? "zix_funckey_change_sym" : "zix_funckey_change_eng");
		}

		lastMode = mode;

		if (isAccessibilityEnabled()) {
			if (mode == 112) {
				modeButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_change_sym"));
				updateShiftDescription();
			} else {
				modeButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_change_eng"));
				shiftButton.setContentDescription(symbolTranslator.getStringByName(util.getContext(), "zix_funckey_shift"));
			}
		} else {
			modeButton.setContentDescription(null);
			shiftButton.setContentDescription(null);
		}
	}

	/**
	 * Each row's first key hangs from the background (id 300) or from the first key of the row
	 * above; other keys sit right of their predecessor. The bottom row starts right of the shift
	 * key, id 101.
	 */
	private void layoutKeys(String[][] keys) {
		int idx = 0;

		for (int row = 0; row < keys.length; row++) {
			for (int col = 0; col < keys[row].length; col++) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);

				if (col == 0) {
					if (row == 0) {
						params.addRule(RelativeLayout.ALIGN_LEFT, 300);
						params.addRule(RelativeLayout.ALIGN_TOP, 300);
					} else if (row == 1) {
						params.addRule(RelativeLayout.BELOW, keyButtons[0].getId());
						params.addRule(RelativeLayout.ALIGN_LEFT, 300);
					} else if (row == 2) {
						params.addRule(RelativeLayout.BELOW, keyButtons[keys[0].length].getId());
						params.addRule(RelativeLayout.ALIGN_LEFT, 300);
					} else if (row == 3) {
						params.addRule(RelativeLayout.BELOW, keyButtons[keys[0].length + keys[1].length].getId());
						params.addRule(RelativeLayout.RIGHT_OF, 101);
						params.addRule(RelativeLayout.ALIGN_TOP, 101);
					}
				} else {
					params.addRule(RelativeLayout.RIGHT_OF, keyButtons[idx - 1].getId());
					params.addRule(RelativeLayout.ALIGN_TOP, keyButtons[idx - 1].getId());
				}

				keyContainer.addView(keyButtons[idx], params);
				idx++;
			}
		}
	}

	/**
	 * Counts keys across rows (10 + 10 + 9 + 7 = 36, matching the array size) and gives button i
	 * id 200 + i.
	 */
	private void createKeyButtons(String[][] keys) {
		int count = 0;
		for (int i = 0; i < keys.length; i++)
			count += keys[i].length;

		for (int i = 0; i < count; i++) {
			keyButtons[i] = new Button(util.getContext());
			keyButtons[i].setLayoutParams(new TableRow.LayoutParams(keyWidth, keyHeight));

			keyButtons[i].setId(200 + i);
			// Clicks do nothing; each button's touch listener is handed its flat index i.
			keyButtons[i].setOnClickListener(new NoOpClickListener());
			keyButtons[i].setOnTouchListener(new QwertyKeyTouchListener(this, i));
		}
	}

	@Override
	public void changeByOrient(Configuration newConfig) {
		// buildKeypad's toggleMode clears shift, so the shift state is remembered here and
		// restored after rebuilding.
		boolean wasShifted = shifted;
		removeAllViews();
		// buildKeypad's toggleMode turns back to the layout in use
		mode = (mode == 113) ? 112 : -1;
		// Resetting lastMode forces new gaps and a relabeled mode key after the rebuild.
		lastMode = -1;
		buildKeypad();
		if (wasShifted)
			toggleShift(this);
	}

	@Override
	public void setTargetEditText(EditText target) {
		// A null target is not an instance of EditText, so it is ignored and the previous target
		// kept.
		if (!(target instanceof EditText))
			return;

		targetEditText = target;
	}

	@Override
	public void setMaxInputLength(int len) {
		// Values of zero or less are ignored, and the buffer only ever grows; a smaller limit
		// keeps the larger array.
		if (len > 0) {
			util.maxInputLength = len;

			if (len > inputBuffer.length)
				inputBuffer = Arrays.copyOf(inputBuffer, len);
		}
	}

	@Override
	public final int getKeyViewHeight() {
		return totalHeight;
	}

	/**
	 * Backspace: cancels the pending updater, drops the last display slot and cuts encryptedBuffer
	 * to inputLength * 16 bytes (48 to 32 for three keys).
	 */
	static void removeLastInput(IxKeypadQwertyView view) {
		if (view.inputLength > 0) {
			view.delayHandler.removeCallbacks(view.updater);
			view.inputLength--;
			for (int i = view.inputLength; i < view.inputBuffer.length; i++)
				view.inputBuffer[i] = "";

			if (view.listener != null) {
				byte[] buffer = new byte[view.inputLength << 4];
				System.arraycopy(view.encryptedBuffer, 0, buffer, 0, view.inputLength << 4);
				view.encryptedBuffer = buffer;
				view.listener.setBytes(view.encryptedBuffer);
			}

			view.refreshTargetText();
		}
	}

	static void inputSpace(IxKeypadQwertyView view) {
		view.inputKey(" ");
	}

	/**
	 * Maps a flat button index to row and column: index 22 minus 10 and minus 10 gives row 2,
	 * column 2, which is "d" in the letter layout.
	 */
	static void inputKeyAt(IxKeypadQwertyView view, int keyIndex) {
		String[][] keys = view.getKeys();
		int row = 0;
		while (row < keys.length && keyIndex >= keys[row].length) {
			keyIndex -= keys[row].length;
			row++;
		}
		view.inputKey(keys[row][keyIndex]);
	}

	/**
	 * Shift has no effect in the symbol layout.
	 */
	static void toggleShift(IxKeypadQwertyView view) {
		if (view.mode != 113) {
			view.shifted = !view.shifted;
			view.updateKeyBackgrounds();
			view.updateShiftDescription();
		}
	}
}
