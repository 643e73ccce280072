package com.belnelor.keycryptm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belnelor.ixSmart.cryptolite.digest.SHA256Digest;
import com.belnelor.ixSmart.util.HexUtils;
import com.belnelor.keycryptm.crypto.KeypadController;
import com.belnelor.keycryptm.crypto.SecureKeyManager;
import com.belnelor.keycryptm.ui.DebouncedClickListener;
import com.belnelor.keycryptm.ui.DebouncedTouchListener;
import com.belnelor.keycryptm.plugins.IxCryptoPlugin;
import com.belnelor.keycryptm.plugins.XecureSmartCryptoPlugin;
import com.belnelor.truemessage.CryptoOperationException;
import com.belnelor.truemessage.InvaildServerKeyException;
import com.belnelor.truemessage.IxTrueMessage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 보안키패드 모듈을 사용하기 위한 관리 도우미 클래스
 */
public class IxKeypadManageHelper implements IKeypadHelperListener {
	
	/**
	 * 사용자 입력을 처리할 컨텍스트
	 */
	private Context hostContext;
	
	/**
	 * 보안키패드의 결과를 수신하기위한 컨텍스트
	 */
	private Context inputContext;
	
	/**
	 * 보안키패드 모듈에서 발생하는 이벤트를 수신하기 위한 리스너
	 * @see SecureKeypadEventListener
	 */
	private SecureKeypadEventListener eventListener;	
	
	/**
	 * 포커스를 가진 입력 위젯
	 */
	private EditText focusedBox;
	
	/**
	 * 보안키패드가 화면에 표시되지 않는 경우, 복원 시점에서 포커스를 바로 제어하기 위해 저장하고 있는 입력 위젯 
	 */
	private EditText savedBox;	
	
	/**
	 * 일반 모드 입력을 위한 입력 위젯
	 * @see #onEnterNormalInputBox(EditText)
	 */
	private EditText normalBox;	
	
	/**
	 * 보안키패드의 확장 영역으로서 사용자뷰
	 */
	private View extraToolbar;
	
	/**
	 * 보안키패드 화면에서 확장영역의 표시 여부
	 */
	private boolean extraToolbarEnabled = false;
	
	/**
	 * 보안키패드의 하단 확장 영역으로서 사용자뷰
	 */
	private View bottomToolbar;
	
	/**
	 * 보안키패드 화면에서 하단 확장 영역의 표시 여부
	 */
	private boolean bottomToolbarEnabled = false;
	
	/**
	 * 보안키패드에서 BackPress 입력에 대한 처리 유형을 관리하는 변수
	 */
	private int backPressAction = 3;
	
	/**
	 * 완료 버튼 사용 여부
	 */
	private boolean doneButtonEnabled = true;	
	
	/**
	 * 보안키패드 진행상태의 진행바 표시를 사용할지 여부
	 */
	private boolean enableProgress;
	
	/**
	 * 입력버튼을 선택했는지 여부를 나타내는 변수. true 일 경우 vibrationDuration을 사용한다. 
	 */
	private boolean vibrationPressed = false;
	
	/**
	 * 입력버튼 선택을 구분하기 위한 값 
	 */
	private int vibrationDuration;
	
	private IxConfigureInputItem[] inputItems;
	
	/**
	 * 보안키패드의 입력 결과를 서버 레벨에서 재암호화하기 위한 시드값
	 */
	private String serverKey;
	private int uiFlags;
	private boolean autoHidden;
	private boolean autoFocusMove;
	private boolean enterFocusMove;
	/**
	 * One list per input item, in the same order as inputItems, with maxLength entries each. It
	 * holds the salted hashes written by setForInputType.
	 */
	private ArrayList digestLists;
	/**
	 * One random salt per input item, at the same index as inputItems. Salts are rebuilt every
	 * time the items are configured.
	 */
	private ArrayList salts;
	/**
	 * Request code passed to startActivityForResult. processResults compares the incoming code
	 * against it.
	 */
	private final int requestCode;
	private IxResultItem[] results;
	private IxResultItem[] cryptoResults;
	private IxCryptoPlugin cryptoPlugin;
	private SecureKeyManager keyManager;
	private KeyInputState keypadParams;
	private boolean viewMode = false;
	private KeypadController keypadController;
	private String[][] accessibilityHints;
	private String[][] accessibilityLabels;
	
	/**
	 * 보안키패드 관리자 헬퍼 도우미 클래스
	 * @param context 호스트 컨텍스트
	 */
	public IxKeypadManageHelper(Context context) {
		this(context, Defines.PROCESS_REQUEST_CODE);
	}
	
	/**
	 * 현재 버전을 반환한다.
	 * 
	 * @return 버전명
	 */
	public String getVersionString() {
		return "3.020220511";
	}
	
	/**
	 * 보안키패드 관리자 헬퍼 도우미 클래스
	 * @param context 호스트 컨텍스트
	 * @param inputCode 키패드 처리시 사용할 정수형 상수 식별자
	 */
	public IxKeypadManageHelper(Context context, int inputCode) {
		hostContext = context;
		inputContext = null;
		eventListener = null;
		focusedBox = null;
		normalBox = null;
		requestCode = inputCode;
		
		uiFlags = 0;
		autoHidden = false;
		autoFocusMove = false;
		enableProgress = true;
	}
	
	/**
	 * 전달된 입력 위젯을 키패드 모듈의 설정/상태 정보를 구성한 IxConfigureInputItem 객체를 사용하여 초기화한다.
	 * @param item EditText 객체가 포함된 설정/상태 정보 항목
	 */
	public void configureInputBox(EditText component, IxConfigureInputItem item) {
		if (null == item) {
			return;
		}
		
		// Wraps the single item in a one-element array so it goes through the same setup as
		// several boxes. The widget is reached through item.getInputBox().
		IxConfigureInputItem[] items = new IxConfigureInputItem[1];
		items[0] = item;
		
		configureInputBoxs(items);
	}	
	
	/**
	 * 전달된 입력 위젯들을 설정/상태 정보를 구성한 IxConfigureInputItem[] 객체를 사용하여 초기화한다.
	 * @param items EditText 객체가 포함된 설정/상태 정보 항목
	 * @see #configureInputBox(EditText, IxConfigureInputItem)
	 * @see #configureInputBoxAndStart(EditText, IxConfigureInputItem)
	 */
	public void configureInputBoxs(IxConfigureInputItem[] items) {
		if(items == null || 0 == items.length) {
			return;
		}
		
		inputItems = items;
		// results always matches the item count. cryptoResults is allocated only when a plugin is
		// already set; otherwise setCryptoPlugin allocates it later.
		results =  new IxResultItem[items.length];
		if(cryptoPlugin != null) {
			cryptoResults = new IxResultItem[items.length];
		}
		
		// Pre-fills each list with maxLength empty strings so setForInputType can set any position
		// below maxLength. For example, maxLength 6 gives six "" entries, and an empty entry
		// matches no digest.
		digestLists = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			ArrayList al = new ArrayList();
			for (int j = 0; j < items[i].getMaxLength(); j++) {
				al.add("");
			}
			digestLists.add(al);
		}
		
		salts = new ArrayList(items.length);
		for (int i = 0; i < items.length; i++) {
			salts.add(i, randomSalt());
		}
		
		for (int i = 0; i < items.length; i++) {
			// input type을 여기서 바꾸지 않는다면, 초기진입시에 기본 키패드가 보여질 수 있다.
			items[i].getInputBox().setInputType(InputType.TYPE_NULL);
			// Returning true consumes the touch. The keypad opens only when the touched box is not
			// already focused, so repeated touches on the same box do nothing. The host context
			// must be an Activity.
			items[i].getInputBox().setOnTouchListener(new DebouncedTouchListener() {
				@Override
				public boolean onDebouncedTouch(View view) {
					if (getFocusedInputBox() != view) {
						hideDefaultKeyboard((Activity) hostContext);
						
						openKeypad((EditText) view);
					}
					return true;
				}
			});
			// Handles clicks the same way as touches, so a click on the box also opens the keypad.
			items[i].getInputBox().setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View view) {
					if (getFocusedInputBox() != view) {
						hideDefaultKeyboard((Activity) hostContext);
						
						openKeypad((EditText) view);
					}
				}
			});
		}
	}
	
	public void configureInputBoxs(Activity owner, int[] lookupIds, int[] maxLengths) {
		configureInputBoxs(owner, lookupIds, maxLengths, null);
	}	
	
	/**
	 * 전달된 정보를 기반하여 boxes를 설정합니다.
	 * 
	 * @param lookupIds 입력 라인 식별자들(resource id)
	 * @param maxLengths 입력 라인의 최대 길이
	 * @param inputType 입력 불규칙 처리와 관련된 필드값
	 */
	public void configureInputBoxs(Activity owner, int[] lookupIds, int[] maxLengths, int inputType) {
		if(lookupIds.length <= 0) {
			return;
		}
		
		// When the array lengths differ, the method returns without configuring anything. A null
		// array throws.
		if(lookupIds.length != maxLengths.length) {
			return;
		}
		
		IxConfigureInputItem[] items = new IxConfigureInputItem[lookupIds.length];
		
		for (int i = 0; i < lookupIds.length; i++) {
			int obfuscation = 0;
			
			// Any value other than 1 yields inputType 0 with 1 as the fourth argument. A value of
			// 1 yields inputType 1 with 0. Reassigning the parameter does not change the result
			// for later items.
			if(1 != inputType) {
				obfuscation = 1;
				inputType = 0;
			}
			
			IxConfigureInputItem item = new IxConfigureInputItem(owner, lookupIds[i], inputType, obfuscation);
			item.setMaxLength(maxLengths[i]);
			
			items[i] = item;
		}		
		
		configureInputBoxs(items);
	}
	
	/**
	 * 전달된 정보를 기반하여 boxes를 설정합니다.
	 * 
	 * @param lookupIds 입력 라인 식별자들(resource id)
	 * @param maxLengths 입력 라인의 최대 길이
	 * @param shuffleVals 입력 불규칙 처리와 관련된 필드값들
	 */
	public void configureInputBoxs(Activity owner, int[] lookupIds, int[] maxLengths, int[] shuffleVals) {
		if(lookupIds.length <= 0) {
			return;
		}
		
		if(lookupIds.length != maxLengths.length) {
			return;
		}
		
		IxConfigureInputItem[] items = new IxConfigureInputItem[lookupIds.length];
		
		for (int i = 0; i < lookupIds.length; i++) {
			int obfuscation = 0;
			
			// A null array gives 0 for every box. A non-null array shorter than lookupIds throws.
			if(shuffleVals != null) {
				obfuscation = shuffleVals[i];
			}
			
			IxConfigureInputItem item = new IxConfigureInputItem(owner, lookupIds[i], obfuscation, 1);
			
			item.setMaxLength(maxLengths[i]);
			items[i] = item;
		}
		
		configureInputBoxs(items);
	}	
	
	/**
	 * 대상 위젯에 보안키패드 설정 정보를 전달하고, 즉시 실행된다.
	 * 
	 * @param component 입력 요소로 사용될 위젯
	 * @param item 설정 정보
	 * @see #configureInputBox(EditText, IxConfigureInputItem)
	 * @see #configureInputBoxs(IxConfigureInputItem[])
	 */
	public void configureInputBoxAndStart(EditText component, IxConfigureInputItem item) {
		if(component == null || item == null)
		{
			return;
		}
		
		inputItems = new IxConfigureInputItem[1];
		inputItems[0] = item;
		
		results =  new IxResultItem[1];
		if(cryptoPlugin != null) {
			cryptoResults = new IxResultItem[1];
		}
		// Must run after inputItems is replaced, because it sizes the salts and hash lists from
		// it. Without it, setForInputType and checkInputTypePolicy would use lists from an earlier
		// configuration.
		createInputTypeDigests();
		
		// Clearing the input type keeps the system keyboard from appearing on the box.
		component.setInputType(InputType.TYPE_NULL);

		openKeypad(component);		
	}	
	
	/**
	 * 단일 입력 위젯에 대해 전달된 설정으로 보안키패드를 표시한다.
	 */
	public void showKeypad(IxConfigureKeypadItem config) {
		if(null == config)
			return;
		
		// Replaces any earlier configuration with this single box.
		inputItems = new IxConfigureInputItem[1];
		
		IxConfigureInputItem item = new IxConfigureInputItem(config.getInputBox(), config.getInputType(), config.getShuffleType());
		
		item.setMaxLength(config.getMaxLength());
		item.setMinLength(config.getMinLength());
		item.setInputPolicy(config.getInputPolicy());
		item.setCustomResourcePrefix(config.getCustomResourcePrefix());
		item.enableGapResources(config.getEnableGapImage(), config.getEnableGapBackgroundImage());
		
		inputItems[0] = item;
		
		results =  new IxResultItem[1];
		if(cryptoPlugin != null) {
			cryptoResults = new IxResultItem[1];
		}
		createInputTypeDigests();
		
		config.getInputBox().setInputType(InputType.TYPE_NULL);
		openKeypad(config.getInputBox());
	}
	
	/**
	 * 주어진 문자열 키 값을 서버레벨 재암호화 처리에 사용할 시드 값으로 지정한다.
	 * 
	 * @param serverKeyText 서버 키 문자열
	 * @exception InvaildServerKeyException
	 * @see #getInputResult(int)
	 * @see #setCryptoPlugin(IxCryptoPlugin)
	 */
	public void setServerKey(String serverKeyText) throws InvaildServerKeyException, CryptoOperationException {
		// The key is stored only if validation does not throw. On failure, the previous key is
		// kept.
		IxTrueMessage.validateServerKey(serverKeyText);
		serverKey = serverKeyText;
	}
	
	/**
	 * 다크테마 또는 벡그라운드 UI모드변경으로 인한 액티비티 상태 복원을 사용자 도우미 클래스에 알린다.
	 */
	public void notifyForDarkThemeChanged(Bundle packet) {
		// Only on API 29 and later is the saved state emptied. On older versions, and for a null
		// bundle, nothing changes.
		if(Build.VERSION_CODES.Q > Build.VERSION.SDK_INT)
			return;
		if(null == packet)
			return;
		packet.clear();
	}
	
	/**
	 * IxCryptoPlugin 구현 객체를 실행 옵션으로 지정하고 이 정보를 기반하여 실행 결과 데이터의 암호화를 수행함.
	 * 미지정 상태에서는 결과 데이터 암호화를 수행하지 않음.
	 * 
	 * @param instance null이외의 IxCryptoPlugin 구현 객체
	 * @see #setCryptoPlugin(int)
	 */
	public void setCryptoPlugin(IxCryptoPlugin instance) {
		cryptoPlugin = instance;
		// Keeps cryptoResults the same length as results when the plugin is set after
		// configuration. This also runs when the instance is null.
		if(results != null) {
			cryptoResults = new IxResultItem[results.length];
		}
	}	

	/**
	 * 후처리 API를 지정한다.
	 * @param identifier 지정된 사용할 후처리 API의 상수 식별자로서 다음의 값을 지원함 2048
	 * @see #setCryptoPlugin(com.belnelor.keycryptm.plugins.IxCryptoPlugin)
	 * @see com.belnelor.keycryptm.plugins.IxCryptoPlugin
	 */
	public void setCryptoPlugin(int identifier) {
		// Only the XECURE_SMART identifier is recognised. Other values leave the current plugin
		// unchanged.
		switch(identifier) {
		case IxCryptoPlugin.CRYPTO_PLUGIN_XECURE_SMART:
			this.setCryptoPlugin(new XecureSmartCryptoPlugin());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the UI decoration flags for a visibility on keyboard to specified value.
	 * @see View#setSystemUiVisibility(int)
	 */
	public void setUiVisibility(int flags) {
		// When the inherit flag is set and the host is an Activity, bit 0x1 mirrors the host's
		// FLAG_FULLSCREEN. FLAG_UI_LIGHT_STATUS_BAR mirrors its light status bar, but only on API
		// 23 and later. Otherwise the flags are stored as given.
		if(Defines.FLAG_INHERIT_UI_VISIBILITY == (flags & Defines.FLAG_INHERIT_UI_VISIBILITY)) {
			if(hostContext instanceof Activity) {
				// 호스트 창의 전체화면 및 밝은 상태바 설정을 플래그에 반영한다.
				boolean on = WindowManager.LayoutParams.FLAG_FULLSCREEN == (((Activity)hostContext).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if(on) {
					flags |= 1;
				} else {
					flags &= ~1;
				}
				
				if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
					on = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == (((Activity)hostContext).getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					if(on) {
						flags |= Defines.FLAG_UI_LIGHT_STATUS_BAR;
					} else {
						flags &= ~Defines.FLAG_UI_LIGHT_STATUS_BAR;
					}
				}
			}
		}
		
		uiFlags = flags;
	}
	
	/**
	 * 다른 입력 위젯으로 포커스를 자동으로 이동하기 위한 실행 옵션 설정을 알린다.
	 * 
	 * @param mode 포커스 자동 이동 여부
	 */
	public void setAutoFocusMove(boolean mode) {
		autoFocusMove = mode;
	}	
	
	/**
	 * 보안키패드의 자동 숨김 여부를 설정한다. 
	 * 
	 * @param enabled 자동 숨김 여부
	 */
	public void setAutoHidden(boolean enabled) {
		autoHidden = enabled;
	}
	
	/**
	 * 보안키패드 진행상태의 진행바 표시 여부를 결정한다.
	 * @param show 진행바 표시 여부
	 */
	public void setEnableProgress(boolean show) {
		enableProgress = show;
	}	
	
	/**
	 * 한개의 입력이 완료되었을 때 다음 입력 위젯으로 포커스 이동을 위한 판단 요소
	 * 
	 * @param mode 입력 완료 시 포커스 이동 여부
	 */
	public void setEnterFocusMove(boolean mode) {
		enterFocusMove = mode;
	}
	
	/**
	 * 별도 액티비티 대신 현재 액티비티의 뷰로 보안키패드를 표시할지 설정한다.
	 */
	public void setEnableViewMode(boolean mode)
	{
		if(mode) {
			// View mode needs an Activity host. Turning the mode off keeps the existing
			// controller.
			keypadController = new KeypadController((Activity) hostContext);
		}
		
		viewMode = mode;
	}
	
	/**
	 * Lets an open keypad store its current input first, so the merge includes what was typed.
	 * Returns the results field, which stays null if no merge has ever succeeded.
	 */
	private IxResultItem[] collectResults() {
		if(inputContext != null) {
			if(inputContext instanceof IxCustomInputActivity) {
				((IxCustomInputActivity) inputContext).stopKeypad();
			} else {
				keypadController.storeCurrentResult();
			}
		}
		
		mergeResults();
		return results;
	}
	
	/**
	 * 암호화된 사용자의 입력 결과를 배열항목으로 반환한다.
	 * 
	 * @return 입력된 텍스트의 암호화된 결과
	 * @see IxResultItem
	 * @see IxConfigureInputItem
	 * @see #configureInputBoxs(IxConfigureInputItem[])
	 * @see #getInputResult(int)
	 * @see #setCryptoPlugin(IxCryptoPlugin)
	 */
	public IxResultItem[] getInputResults() {
		IxResultItem[] items = collectResults();
		if(cryptoPlugin == null) {
			return items;
		}
		
		// The plugin is reset before each batch, and every item is encrypted again on each call.
		cryptoPlugin.reset();
		
		for(int i = 0; i < items.length; i++) {
			IxResultItem enc = SecureKeyManager.encryptItemWithPlugin(items[i], cryptoPlugin);
			cryptoResults[i] = enc;
		}
		
		return cryptoResults;
	}
	
	/**
	 * 특정 위젯에 대한 암호화된 사용자의 입력 결과를 반환한다.
	 * 키패드에서 포커스를 다른 입력위젯으로 커서가 이동할때에만 최신상태를 유지할 수 있다.
	 * 
	 * @param componentId 대상 위젯의 리소스 식별자
	 * @return 입력된 텍스트의 암호화된 결과
	 * @see IxConfigureInputItem
	 * @see #getInputResults()
	 */
	public IxResultItem getInputResult(int componentId) {
		int index  = -1;
		// Negative ids return null. The method reads stored results without collecting from an
		// open keypad.
		if(componentId >= 0) {
			// 리소스 식별자로 입력 항목의 순서값을 찾는다.
			if(null != inputItems) {
				for(int i = 0; i < inputItems.length; i++) {
					if(componentId == inputItems[i].getRscId()) {
						index = i;
						break;
					}
				}
			}
		}
		
		if(index >= 0 && index < results.length) {
			if(null == cryptoPlugin) {
				return results[index];
			}
			
			return cryptoResults[index];
		}
		
		return null;
	}
	
	/**
	 * 현재 입력 컨트롤로서 사용하고 있는 위젯에 대한 반환한다.
	 * 
	 * @return 활성화된 입력 라인의 위젯
	 * @see IxKeypadManageHelper#configureInputBoxs(IxConfigureInputItem[])
	 */
	public EditText getFocusedInputBox() {
		return focusedBox;
	}	
	
	/**
	 * 보안 입력에 대하여 일반 입력으로 전환할 위젯을 수신한다.
	 * 
	 * @param inputBox 일반 위젯 객체로 전환
	 * @see #onKeypadFinish()
	 */
	public void onEnterNormalInputBox(EditText inputBox) {
		EditText focusBox = getFocusedInputBox();
		if(null == focusBox) {
			return;
		}
		
		// Does nothing unless a secure box has focus. The normal box stays TYPE_NULL until
		// scheduleFocusRestore switches it to text input after the keypad closes.
		inputBox.setInputType(InputType.TYPE_NULL);
		normalBox = inputBox;
		hideSecureKeypad();
	}
	
	/**
	 * 설정된 입력 위젯의 배열에서 기 관리하고 있는 대상 위젯의 순서값을 반환한다.
	 * 
	 * @param inputBox 대상 위젯
	 * @return 대상 위젯의 순서값
	 */
	private int indexOfInputBox(EditText inputBox) {
		if((null == inputBox) || (null == inputItems)) {
			return -1;
		}
		
		for (int i = 0; i < inputItems.length; i++) {
			// Matches by identity, not equality.
			if (inputBox == inputItems[i].getInputBox()) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * 자판의 결과를 받기 위한 컨택스트를 반환한다.
	 * @see #setCurrentInputContext(Context)
	 */
	public Context getCurrentInputContext() {
		// Falls back to the host when no keypad is open.
		if(null == inputContext) {
			return hostContext;
		}
		
		return inputContext;
	}

	/**
	 * 보안키패드를 화면에 일시적으로 가린다.
	 * @see #showSecureKeypad()
	 * @see #onEnterNormalInputBox(EditText)
	 */
	public void hideSecureKeypad() {
		if(null == inputContext) {
			return;
		}
		
		// Remembers the box so showSecureKeypad can reopen it. prepareKeypadSession clears this on
		// the next open.
		savedBox = getFocusedInputBox();
		if(inputContext instanceof IxCustomInputActivity) {
			((IxCustomInputActivity) inputContext).startKeypad();
		} else {
			keypadController.triggerConfirm();
		}
	}

	/**
	 * 보안키패드를 사용자 화면에 다시 표시한다.
	 * @see #hideSecureKeypad()
	 * @see #onEnterNormalInputBox(EditText)
	 */
	public void showSecureKeypad() {
		if(null != savedBox) {
			openKeypad(savedBox);
		}
	}
	
	public void finish() {
		if(inputContext != null) {
			if(inputContext instanceof IxCustomInputActivity) {
				((IxCustomInputActivity) inputContext).startKeypad();
				hostContext = null;
			} else {
				keypadController.triggerConfirm();
			}
		}
		
		// After this, hostContext is null, so prepareKeypadSession returns false and no keypad can
		// be opened again.
		hostContext = inputContext = null;
	}
	
	public static void hideDefaultKeyboard(Activity hostActivity) {
		if(null == hostActivity) {
			return;
		}
		
		// With no focused view, there is no window token to hide the keyboard from.
		if(null == hostActivity.getCurrentFocus()) {
			return;
		}
		
		InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(hostActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		hostActivity.getCurrentFocus().clearFocus();
	}	
	
	private void scheduleFocusRestore() {
		
		// 잠시 후 일반 입력 위젯에 포커스를 주고 기본 키보드를 띄운다.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				clearFocusState();
				
				if(null == normalBox) {
					return;
				}
				// Undoes the TYPE_NULL set in onEnterNormalInputBox so the system keyboard can
				// type into the box.
				normalBox.setInputType(InputType.TYPE_CLASS_TEXT);
				
				if(null != hostContext) {
					InputMethodManager mgr = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					normalBox.requestFocus();
					mgr.showSoftInput(normalBox, InputMethodManager.SHOW_IMPLICIT);
				}
				
				// Runs only once per onEnterNormalInputBox call.
				normalBox = null;
			}
		}, 200);
	}
	
	/**
	 * inputContext is cleared for any request code. The method returns false only when the code
	 * matches and no results exist.
	 */
	public boolean processResults(int requestCode, int resultCode, Intent data) {
		if(null != normalBox) {
			scheduleFocusRestore();
		}
		
		inputContext = null;
		
		if(this.requestCode == requestCode) {
			focusedBox = null;
			mergeResults();
			if(null == results) {
				return false;
			}
		}		
		
		return true;
	}

	private void clearFocusState() {
		inputContext = null;
		focusedBox = null;
	}

	public boolean postProcInputs() {
		hideSecureKeypad();
		if(null == getInputResults()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 키패드의 입력 결과를 가져와 현재 결과 배열에 반영한다.
	 */
	public final boolean mergeResults() {
		IxResultItem[] temp = null;
		
		temp = SecureKeyManager.getResultItems(this);
		if(null == temp) {
			return false;
		}
		
		// The first merge adopts the new array as a whole. Later merges assume temp is no longer
		// than inputItems and results.
		if(results == null) {
			results = temp;
		} else {
			for (int i = 0; i < temp.length; i++) {
				if(inputItems[i] instanceof IxConfigureInputItemW) {
					if(null == temp[i]) {
						// 새 결과가 없으면 기존 값을 유지한다.
						continue;
					}
					
					results[i] = temp[i];
					continue;
				}
				
				// An emptied box drops its stored result, even if the keypad returned one.
				if(0 == inputItems[i].getInputBox().length()) {
					results[i] = null;
					continue;
				}
				
				if(null == temp[i]) {
					// 새 결과가 없으면 기존 값을 유지한다.
					continue;
				}
				
				results[i] = temp[i];
			}
		}
		
		return true;
	}

	/**
	 * 등록된 모든 위젯에 입력 결과가 있는지 여부값을 반환한다.
	 * @return 모두 존재하는 경우 true, 비어있는 위젯이 있는 경우 false
	 */
	public boolean isExistAllInputs() {
		IxResultItem[] items = collectResults();
		
		for (int i = 0; i < items.length; i++) {
			if(null == items[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	public IxResultItem repackResultWithServerKey(EditText inputBox, String serverKey) {
		int index = indexOfInputBox(inputBox);
		// Returns null for a box this helper does not manage. The key passed in is used, not the
		// one from setServerKey.
		if(index < 0) {
			return null;
		}
		
		IxResultItem[] items  = collectResults();
		return SecureKeyManager.reencryptItem(items[index], serverKey);
	}
	
	public IxResultItem[] repackResultsWithServerKey(String serverKey) {
		IxResultItem[] items = collectResults();
		if(items == null || items.length <= 0) {
			return null;
		}
		
		IxResultItem[] target = new IxResultItem[items.length];
		for(int i = 0; i < items.length; i++) {
			if(null != items[i]) {
				// Empty slots stay null in the repacked array.
				target[i] = SecureKeyManager.reencryptItem(items[i], serverKey);
			} else {
				target[i] = null;
			}
		}
		
		return target;
	}
	
	public EditText moveToPrevInputBox() {
		int index =  indexOfInputBox(getFocusedInputBox());
		if(0 > index) {
			return null;
		}
		
		EditText prev = null;
		// Wraps around. With three boxes, moving back from index 0 goes to index 2.
		if(0 == index) {
			prev = inputItems[inputItems.length - 1].getInputBox();
		} else {
			prev = inputItems[index - 1].getInputBox();
		}
		
		openKeypad(prev);
		return prev;
	}
	
	public EditText moveToNextInputBox() {
		int index = indexOfInputBox(getFocusedInputBox());
		if(index < 0) {
			return null;
		}
		
		EditText next = null;
		// Wraps around. From the last box, it moves to index 0.
		if(inputItems.length - 1 == index) {
			next = inputItems[0].getInputBox();
		} else {
			next = inputItems[index + 1].getInputBox();
		}
		
		openKeypad(next);
		return next;
	}
	
	public void setExtraToolbar(android.view.View view, boolean visible) {
		extraToolbar = view;
		extraToolbarEnabled = visible;
	}
	
	public void setExtraBottomToolbar(android.view.View view, boolean visible) {
		bottomToolbar = view;
		bottomToolbarEnabled = visible;
	}
	
	/**
	 * 위젯의 평문을 반환한다.
	 * @return 평문
	 */
	public String getRealText(EditText widget) {
		int index = indexOfInputBox(widget);
		if(index < 0) {
			return null;
		}
		
		IxResultItem[] items  = collectResults();
		// keyManager is set only by prepareKeypadSession, so this returns null until a keypad has
		// been opened once. Results are still collected first.
		if(null == keyManager) {
			return null;
		}
		
		if(items == null) {
			return null;
		}
		
		return SecureKeyManager.decryptItem(items[index]);
	}	

	/**
	 * 요청 정보에 관련된 위젯의 평문을 반환한다.
	 * 
	 * @return 평문
	 */
	public String getRealText(Activity owner, int templateId) {
		return getRealText((EditText)owner.findViewById(templateId));
	}	
	
	public byte[] getRealTextS(EditText widget) {
		int index = indexOfInputBox(widget);
		if(index < 0) {
			return null;
		}
		
		IxResultItem[] items  = collectResults();
		if(null == keyManager) {
			return null;
		}
		
		if(items == null) {
			return null;
		}
		
		return SecureKeyManager.decryptItemBytes(items[index]);
	}
	
	// Implementation of IKeypadHelperListener
	@Override
	public void setForInputType(int whichEditText, int index, int i) {
		// Stores the hex SHA-256 of salt plus i at position index for the given box. For salt
		// "Dff1a2b" and i = 5, the input is "Dff1a2b5". The index must be below that box's
		// maxLength.
		String source = (String) salts.get(whichEditText);
		String encodedSource = HexUtils.toHexString(SHA256Digest.encode((source + i).getBytes()));
		ArrayList al = (ArrayList) digestLists.get(whichEditText);
		al.set(index, encodedSource);
	}
	
	public boolean checkInputTypePolicy(EditText box) {
		int convertType = 0;
		int index = indexOfInputBox(box);
		if(index < 0) {
			return false;
		}
		
		// Clears the allow-all bit and the continuous and duplicated rules, so only the
		// character-class bits are compared.
		final int CHECK_POLICY = ~Defines.CHECKRULE_ALLOW_ALL & ~Defines.CHECK_POLICY_CONTINUOUS_3CHARS & ~Defines.CHECK_POLICY_CONTINUOUS_4CHARS & ~Defines.CHECK_POLICY_CONTINUOUS_6CHARS & ~Defines.CHECK_POLICY_DUPLICATED_2CHAR & ~Defines.CHECK_POLICY_DUPLICATED_3CHAR & ~Defines.CHECK_POLICY_DUPLICATED_6CHAR;
		
		int policy = inputItems[index].getInputPolicy() & CHECK_POLICY;
		
		// 입력에 사용된 키패드 종류를 솔트 해시로 판별해 정책과 비교한다.
		String numberDigest = HexUtils.toHexString(SHA256Digest.encode((salts.get(index) + "" + Defines.CHECK_HAS_NUMBER).getBytes()));
		String alphabetDigest = HexUtils.toHexString(SHA256Digest.encode((salts.get(index) + "" + Defines.CHECK_HAS_ALPHABET).getBytes()));
		String lowerCaseDigest = HexUtils.toHexString(SHA256Digest.encode((salts.get(index) + "" + Defines.CHECK_HAS_ALPHABET_LOW).getBytes()));
		String upperCaseDigest = HexUtils.toHexString(SHA256Digest.encode((salts.get(index) + "" + Defines.CHECK_HAS_ALPHABET_UPPER).getBytes()));
		String specialDigest = HexUtils.toHexString(SHA256Digest.encode((salts.get(index) + "" + Defines.CHECK_HAS_SPECIAL).getBytes()));

		ArrayList al = (ArrayList) digestLists.get(index);
		for (Iterator iterator = al.iterator(); iterator.hasNext();) {
			String hash = (String) iterator.next();

			// Lowercase and uppercase also set the general alphabet bit, so a policy asking only
			// for letters is met by either case.
			if(hash.equalsIgnoreCase(lowerCaseDigest)) {
				convertType |= Defines.CHECK_HAS_ALPHABET;
				convertType |= Defines.CHECK_HAS_ALPHABET_LOW;
			} else if(hash.equalsIgnoreCase(upperCaseDigest)) {
				convertType |= Defines.CHECK_HAS_ALPHABET;
				convertType |= Defines.CHECK_HAS_ALPHABET_UPPER;
			} else if(hash.equalsIgnoreCase(alphabetDigest)) {
				convertType |= Defines.CHECK_HAS_ALPHABET;
			} else if(hash.equalsIgnoreCase(numberDigest)) {
				convertType |= Defines.CHECK_HAS_NUMBER;
			} else if(hash.equalsIgnoreCase(specialDigest)) {
				convertType |= Defines.CHECK_HAS_SPECIAL;
			}
		}
		
		if(policy == convertType) {
			return true;
		}
		
		// Every class required by the policy must be present, and extra classes are allowed. For
		// example, a NUMBER policy is met by digits plus lowercase letters.
		if ((policy & ~convertType) == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 입력버튼을 선택했다고 알린다.
	 * 
	 * @see #setVibrationKeyPressed(int)
	 */
	public void setVibrationKeyPressed() {
		vibrationPressed = true;
		// prepareKeypadSession passes only positive durations. With -1, the keypad's default
		// duration is left unchanged.
		vibrationDuration = -1;
	}
	
	public final void clearResultAt(int index) {
		// Clears the result at index, but clears the text of the focused box. This requires
		// configured results and a focused box.
		results[index] = null;
		EditText text = getFocusedInputBox();
		text.getText().clear();
	}
	
	/**
	 * BackPress에 대한 보안자판의 처리 동작의 유형을 설정한다.
	 * 
	 * @param action 처리 유형
	 */
	public void setBackPressAction(int action) {
		backPressAction = action;
	}
	
	public void setVibrationKeyPressed(int value) {
		vibrationPressed = true;
		vibrationDuration = value;
	}
	
	public void setSecureKeypadEventListener(SecureKeypadEventListener callback) {
		eventListener = callback;
	}
	
	// IKeypadHelperListener 구현
	@Override
	public void onTouchFromKeypadView(MotionEvent event, int viewHeight) {
		if(null == hostContext)
			return;
		// Unless FLAG_UI_NO_INDICATOR is set, the event is shifted down by viewHeight in place
		// before it is sent to the host activity.
		if(Defines.FLAG_UI_NO_INDICATOR != (uiFlags & Defines.FLAG_UI_NO_INDICATOR))
			event.setLocation((int) event.getX(), (int) event.getY() + viewHeight);
		((Activity) hostContext).dispatchTouchEvent(event);
	}
	
	@Override
	public void setCurrentInputContext(Context context) {
		inputContext  = context;
	}
	
	@Override
	public void syncViewChangeHeight(int viewHeight) {
		if(null != eventListener)
			eventListener.onKeypadChangeHeight(viewHeight);
	}
	
	@Override
	public void onFocusEditText(EditText focusBox) {
		focusedBox = focusBox;
		// Each newly focused box starts empty.
		focusBox.getText().clear();
		if(null != eventListener)
			eventListener.onChangeEditText(focusBox);
	}

	@Override
	public void inputViolationOccured(int event) {
		if(null != eventListener)
			eventListener.onInputViolationOccured(event);
	}
	
	@Override
	public void onInputChanged(EditText t, int status) {
		if(null != eventListener)
			eventListener.onInputChanged(t, status);
	}
	
	@Override
	public void onInitializing(boolean start) {
		if(null != eventListener)
			eventListener.onInitializing(start);
	}
	
	@Override
	public void onKeypadCreate() {
		if(null != eventListener)
			eventListener.onKeypadCreate();
	}
	
	@Override
	public void onKeypadFinish(int violation) {
		if(null != eventListener)
			eventListener.onKeypadFinish(violation);
	}
	
	@Override
	public void onKeypadFinish() {
		if(null != eventListener) {
			eventListener.onKeypadFinish();
		}
		
		// If a normal box is pending, focus state is cleared later by the delayed restore.
		// Otherwise it is cleared now.
		if(null != normalBox) {
			scheduleFocusRestore();
		} else {
			clearFocusState();
		}
	}	
	
	// 단일 입력 위젯으로 시작할 때도 checkInputTypePolicy가 쓰는 솔트와 해시 목록을 만든다.
	private void createInputTypeDigests() {
		digestLists = new ArrayList();
		salts = new ArrayList(inputItems.length);
		for (int i = 0; i < inputItems.length; i++) {
			ArrayList al = new ArrayList();
			for (int j = 0; j < inputItems[i].getMaxLength(); j++) {
				al.add("");
			}
			digestLists.add(al);
			salts.add(i, randomSalt());
		}
	}

	private static String randomSalt() {
		StringBuilder sb = new StringBuilder();
		// The first character is 'A' to 'F' (65 plus 0 to 5), followed by three hex numbers from 0
		// to 270f. This gives 4 to 13 characters, for example "D" + "ff" + "1a" + "2b".
		sb.append((char) (65 + (int) (Math.random() * 6)));
		for (int i = 0; i < 3; i++) {
			sb.append(String.format("%x", (int) (Math.random() * 10000)));
		}
		return sb.toString();
	}

	private boolean prepareKeypadSession(EditText focus) {
		// setup keypad with editing focus
		savedBox = null;
		// focusedBox is updated even when this returns false for an unmanaged box or a missing
		// host.
		focusedBox = focus;
		
		final int index = indexOfInputBox(focus);
		
		if(index < 0) {
			return false;
		}
		
		final IxConfigureInputItem target = inputItems[index];

		if (null == hostContext) {
			return false;
		}
		
		Resources res = hostContext.getResources();
		String namespace = hostContext.getPackageName();
		
		if(Defines.FLAG_USE_INPUT_ACTIVITY == (Defines.FLAG_USE_INPUT_ACTIVITY & uiFlags)) {
			if(0 < target.getMinLength() && Defines.FLAG_USE_MIN_LENS_ALERT == (Defines.FLAG_USE_MIN_LENS_ALERT & uiFlags)) {
				int resId = res.getIdentifier("zix_alert_default_message", "string", namespace);
				// getIdentifier returns 0 when the string resource is missing. In that case no
				// alert is set.
				if(resId != 0) {
					keypadParams.setAlertMessage(String.format(res.getString(resId), target.getMinLength()));
				}
			}
		}

		boolean resOnly = Defines.FLAG_USE_INPUT_ACTIVITY == (Defines.FLAG_USE_INPUT_ACTIVITY & uiFlags);
		if(resOnly && target instanceof IxConfigureInputItemW) {
			IxConfigureInputItemW pw = (IxConfigureInputItemW) target;
			keypadParams.setTitleText(pw.getTitle());
			keypadParams.setHintText(pw.getHint());
		}

		keypadParams.setMaxLength(target.getMaxLength());
			
		keypadParams.setMinLength(target.getMinLength());

		String tag = target.getCustomResourcePrefix();
		if (!TextUtils.isEmpty(tag)) {
			keypadParams.setResourcePrefix(tag);
		}
		keypadParams.setInputType(target.getInputType());
		keypadParams.setShuffleType(target.getShuffleType());

		// A new key manager is created for each open. It is seeded only when a non-empty server
		// key was set.
		keyManager = new SecureKeyManager();
		if(!TextUtils.isEmpty(serverKey)) {
			keyManager.setSeedText(serverKey);
		}
		
		// enterKeypadViewMode is applied only when the input activity flag is off.
		if (!resOnly) {
			keypadParams.enterKeypadViewMode();
		}
		
		keypadParams.setFocusIndex(index);
		keypadParams.setItems(inputItems);

		keypadParams.setHelper(this);		
		keypadParams.setUiVisibility(uiFlags);
		keypadParams.setAutoHidden(autoHidden);
		keypadParams.setAutoFocusMove(autoFocusMove);
		keypadParams.setEnterFocusMove(enterFocusMove);
		keypadParams.clearBusy();
		keypadParams.setBackPressAction(backPressAction);
		
		if(accessibilityLabels != null || accessibilityHints != null)
			keypadParams.setCustomAccessibility(accessibilityLabels, accessibilityHints);
		
		// A toolbar is passed only when it was enabled and a view was given.
		if(extraToolbarEnabled && null != extraToolbar) {
			keypadParams.setExtraToolbar(extraToolbar);
			keypadParams.setExtraToolbarEnabled(extraToolbarEnabled);
		}
		if(bottomToolbarEnabled && null != bottomToolbar) {
			keypadParams.setExtraBottomToolbar(bottomToolbar);
			keypadParams.setExtraBottomToolbarEnabled(bottomToolbarEnabled);
		}
		
		if(vibrationPressed) {
			if(vibrationDuration > 0) {
				keypadParams.setVibrationDuration(vibrationDuration);
			}
		} else {
			keypadParams.setVibrationDuration(-1);
		}
		keypadParams.setProgressEnabled(enableProgress);
		keypadParams.setMixedPattern(target.getMixedPattern());
		keypadParams.setDoneButtonEnabled(doneButtonEnabled);
		keypadParams.setManager(keyManager);
		
		return true;
	}
	
	private void startViewModeKeypad(EditText focus) {
		// A fresh state is created on each open, so settings from the previous session do not
		// carry over.
		keypadParams = new KeyInputState();
		
		if(!prepareKeypadSession(focus)) {
			return;
		}
		
		keypadController.setConfig(keypadParams);
		keypadController.start();
	}
	
	/**
	 * 현재 context에서 사용할 키패드를 오픈한다.
	 * @param focus 포커싱된 에디트 객체
	 * @see IxKeypadManageHelper#onKeypadFinish()
	 */
	public final void openKeypad(EditText focus) {
		if (viewMode) {
			startViewModeKeypad(focus);
			return;
		}
		
		keypadParams = new KeyInputState();
		
		if(!prepareKeypadSession(focus)) {
			return;
		}
		
		Intent intent = new Intent(hostContext, IxCustomInputActivity.class);
		// SINGLE_TOP with CLEAR_TOP reuses an existing keypad activity instead of stacking a new
		// one. The config is handed over statically before the start, not through the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		IxCustomInputActivity.setConfig(keypadParams);

		((Activity) hostContext).startActivityForResult(intent, requestCode);
	}
	
	public boolean onKeyDown() {
		// Returns false while animating, or when the view-mode controller handles the key. Returns
		// true otherwise.
		if(KeypadController.animating) {
			return false;
		}
		
		if (null == inputContext) {
			return true;
		}

		if (inputContext instanceof IxCustomInputActivity){
			return true;
		}
		
		if(null != keypadController) {
			keypadController.cancelIfIdle();
			return false;
		}
		
		return true;
	}

	public void onConfigurationChanged() {
		// Refreshes only when the current input context is the host itself.
		if(inputContext != hostContext) {
			return;
		}
		
		keypadController.refresh();
	}

	public void onAttachedToWindow() {
		if(viewMode) {
			keypadController.loadCutoutHeight();
		}
	}
	
	/**
	 * 완료 버튼
	 * @param allowed 완료 버튼 사용 여부
	 */
	public void setEnableDoneButton(boolean allowed) { 
		doneButtonEnabled = allowed;
		if(null != keypadParams) {
			keypadParams.setDoneButtonEnabled(allowed);
		}
		
		// Pushes the updated params to whichever keypad is active, either the activity's static
		// config or the view controller.
		if(inputContext instanceof IxCustomInputActivity) {
			IxCustomInputActivity.setConfig(keypadParams);
		} else if(null != keypadController) {
			keypadController.setConfig(keypadParams);
		}
	}

	public void setCustomAccessibility(String[][] labels, String[][] hints) {
		accessibilityLabels = labels;
		accessibilityHints = hints;
	}
	
	public interface SecureKeypadEventListener {
		void onKeypadChangeHeight(int height);
		
		void onInputViolationOccured(int violation);
		
		/**
		 * 포커스된 입력 위젯이 바뀌었을 때 대상 위젯과 함께 수신된다.
		 * 
		 * @param editText 대상 위젯
		 */
		void onChangeEditText(EditText editText);
		
		void onInitializing(boolean isInitializing);
		
		void onKeypadCreate();
		
		/**
		 * 키패드가 종료될 때 결과값과 함께 수신한다.
		 * 
		 * @param resultCode 결과 값
		 */
		void onKeypadFinish(int resultCode);
		
		/**
		 * 키패드가 종료되었을 때 호출된다.
		 */
		void onKeypadFinish();
		
		/**
		 * 입력이 변경되었을 때 호출된다.
		 * 
		 * @param editText 대상 위젯
		 * @param deviceType 변경 상태 값
		 */
		void onInputChanged(EditText editText, int deviceType);
	}
}
