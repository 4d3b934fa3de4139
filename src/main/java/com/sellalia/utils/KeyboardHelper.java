/*
 * Drives an in-app KeyboardView that types into one EditText. A constructor finds the view, loads
 * the letter and number layouts, and starts on the number layout. Key presses then reach
 * keyActionListener, which edits the text at the cursor, switches layouts, hides the view or calls
 * the OnDoneListener. hideSystemKeyboard keeps the system keyboard hidden for the window and stops
 * the EditText from opening it on focus.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lczq.qqb.fz.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 键盘管理类
 */
public class KeyboardHelper {
    private Activity activity;

    private EditText editText;
    /**
     * True while the number layout is shown, meaning the next toggleKeyboard call switches to the
     * letter layout.
     */
    private boolean letterMode = true;

    private KeyboardView keyboardView;
    private Keyboard letterKeyboard;
    private Keyboard numberKeyboard;

    private Fragment fragment;

    private Context context;

    private OnDoneListener doneListener;

    public KeyboardHelper(Activity activity, EditText editText) {
        this.activity = activity;
        this.context = activity;
        initKeyboard(editText, null);
    }

    /**
     * With this constructor the activity field stays null, so view must be non-null: initKeyboard
     * only falls back to the activity when view is null.
     */
    public KeyboardHelper(Fragment fragment, EditText editText, View view) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        initKeyboard(editText, view);
    }

    private void initKeyboard(EditText editText, View view) {
        this.editText = editText;
        letterKeyboard = new Keyboard(context, R.xml.keyboard_letter);
        numberKeyboard = new Keyboard(context, R.xml.keyboard_number);
        if (view == null) {
            keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        } else {
            keyboardView = (KeyboardView) view.findViewById(R.id.keyboard_view);
        }
        keyboardView.setKeyboard(numberKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        // Field initializers such as keyActionListener run before any constructor body, so the
        // listener is already set when it is registered here.
        keyboardView.setOnKeyboardActionListener(keyActionListener);
    }

    public void showKeyboard() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.VISIBLE) {
            // INVISIBLE keeps the view's layout space, unlike GONE; showKeyboard accepts either
            // state.
            keyboardView.setVisibility(View.INVISIBLE);
        }
    }

    private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            // Inserts and deletes act at the selection start only; a selected range is not
            // replaced.
            int start = editText.getSelectionStart();

            // Negative codes are custom actions: -2 switches layouts, -3 hides this view and -101
            // calls the done callback. -10000, -30000 and -50000 insert the fixed strings 600, 300
            // and 00. Any other code is cast to a char and inserted.
            if (primaryCode == -2) {
                toggleKeyboard();
            } else if (primaryCode == -3) {
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable != null && editable.length() > 0) {
                    // Removes the single character before the cursor; at position 0 nothing is
                    // deleted.
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == -101) {
                if (doneListener != null) {
                    doneListener.onDone();
                }
            } else if (primaryCode == -10000) {
                editable.insert(start, "600");
            } else if (primaryCode == -30000) {
                editable.insert(start, "300");
            } else if (primaryCode == -50000) {
                editable.insert(start, "00");
            } else {
                String value = Character.toString((char) primaryCode);
                editable.insert(start, value);
            }

        }
    };

    public void toggleKeyboard() {
        // Example: on the number layout with letterMode true, the first call shows letters and
        // sets letterMode to false; the next call shows numbers again.
        if (letterMode) {
            keyboardView.setKeyboard(letterKeyboard);
        } else {
            keyboardView.setKeyboard(numberKeyboard);
        }
        letterMode = !letterMode;
    }

    public void setOnDoneListener(OnDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public interface OnDoneListener {
        void onDone();
    }

    public void hideSystemKeyboard() {
        if (fragment != null) {
            // Sets ALWAYS_HIDDEN for the whole host window; the fragment path needs getActivity to
            // be non-null, so the fragment must be attached.
            fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        String methodName = null;
        // On API 16 and later setShowSoftInputOnFocus is called, on 14 and 15 the name
        // setSoftInputShownOnFocus is tried, and below 14 the input type is set to TYPE_NULL
        // instead.
        if (Build.VERSION.SDK_INT >= 16) {
            //4.1版本号
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            //4.0版本号
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                // A missing method falls back to TYPE_NULL, as on versions below 14; the other
                // reflection failures are only logged.
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
