package com.belnelor.keycryptm.keypad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnelor.keycryptm.Defines;
import com.belnelor.keycryptm.ui.SymbolSpeech;

/**
 * 보안 자판 뷰의 공통 부분. KeypadController가 입력 박스, 버튼, 길이 제한을 여기에 연결하고,
 * 하위 자판은 measureAndLayout()에서 크기를 계산하고 키를 섞는다.
 */
public abstract class BaseKeypadView extends LinearLayout {

    /**
     * This constructor does not assign it. Each subclass sets it right after super() and before it
     * builds any view that uses it.
     */
    Activity activity;
    Context context;
    Resources resources;
    String packageName;

    // 자판 전체 높이 (measureAndLayout에서 계산)
    public int totalHeight;

    public View deleteKey;
    public View remapKey;
    public View doneButton;
    public View cancelButton;
    public View confirmButton;
    public View doneShView;

    // 키 팝업을 그리는 레이어와 키 위의 터치를 받는 레이어
    RelativeLayout overlayLayout;
    RelativeLayout touchLayout;

    boolean shifted;
    boolean symbolMode;
    // 사용자 지정 접근성 문구(Pair) 사용 여부
    boolean customAccessibility;

    // [3][0]=shift, [3][8]=delete, [4][]=기능키
    String[][] keyLabels = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {"shift", "z", "x", "c", "v", "b", "n", "m", "delete"},
            {"mode", "space", "remap", "hide", "cancel", "done"}
    };
    /**
     * Rows 0 and 4 are the same array objects as in keyLabels, so changing an entry in one of them
     * changes every label set.
     */
    String[][] capitalLabels = {
            keyLabels[0],
            {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
            {"shift", "Z", "X", "C", "V", "B", "N", "M", "delete"},
            keyLabels[4]
    };
    /**
     * Function keys sit in the same cells in all three label sets. That lets
     * EnglishPopupTouchListener check keyLabels alone, even in shift or symbol mode.
     */
    String[][] symbolLabels = {
            {"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"},
            {"`", "~", "_", "-", "+", "=", "{", "}", "[", "]"},
            {"\\", "|", ":", ";", "\"", "'", "<", ">", ","},
            {"shift", ".", "?", "/", "₩", "!", "@", "#", "delete"},
            keyLabels[4]
    };

    private EditText inputBox;
    private int capacity;
    private int requiredCount;
    private int inputFlags;
    private String resourcePrefix = "";

    public BaseKeypadView(Activity activity) {
        super(activity);
        context = activity;
        resources = activity.getResources();
        packageName = activity.getPackageName();
    }

    public void initLayout() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setInputFlags(int flags) {
        inputFlags = flags;
    }

    // 상태바 없이(전체 화면) 자판을 띄웠는지 여부
    boolean isFullScreen() {
        // True only when every bit of FLAG_UI_NO_INDICATOR is set in inputFlags.
        return Defines.FLAG_UI_NO_INDICATOR == (inputFlags & Defines.FLAG_UI_NO_INDICATOR);
    }

    /**
     * 화면 크기에 맞춰 키 크기를 계산하고 키 배치를 새로 섞는다.
     */
    public abstract void measureAndLayout();

    public abstract void refresh();

    /**
     * Remapping runs the full measure pass, so key sizes are recomputed along with the new
     * shuffle.
     */
    public void remap() {
        measureAndLayout();
    }

    public void setContainers(RelativeLayout popupLayout, RelativeLayout touchLayout) {
        this.overlayLayout = popupLayout;
        this.touchLayout = touchLayout;
    }

    public void setInputBox(EditText inputBox) {
        this.inputBox = inputBox;
    }

    public EditText getInputBox() {
        return inputBox;
    }

    // 입력할 수 있는 최대 글자 수
    public void setCapacity(int capacity) {
        // Stored as given; no range check happens here, and the same holds for requiredCount.
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    // 완료 버튼을 켜기 위해 필요한 최소 글자 수
    public void setRequiredCount(int requiredCount) {
        this.requiredCount = requiredCount;
    }

    public int getRequiredCount() {
        return requiredCount;
    }

    void applyTag(String tag) {
        // A null tag keeps the current prefix. Subclasses call this before any resource lookup,
        // because the views they build in their constructors already use the prefix.
        if (tag != null) {
            resourcePrefix = tag;
        }
    }

    String getResourcePrefix() {
        return resourcePrefix;
    }

    // 접두어가 붙은 drawable을 먼저 찾고, 없으면 기본 이름으로 찾는다.
    int getDrawableId(String name) {
        // Returns 0 when neither name exists, and callers pass that 0 straight on to
        // setImageResource or setBackgroundResource.
        int id = resources.getIdentifier(resourcePrefix + name, "drawable", packageName);
        if (0 == id) {
            id = resources.getIdentifier(name, "drawable", packageName);
        }
        return id;
    }

    // 키 설명 뒤에 붙는 문구 (zix_description_suffix 문자열 리소스, 없으면 빈 문자열)
    String getDescriptionSuffix() {
        String suffix = SymbolSpeech.getStringResource(context, resourcePrefix + "zix_description_suffix");
        // Null becomes an empty string, so appending the suffix never adds the text "null" to a
        // description.
        return suffix == null ? "" : suffix;
    }
}
