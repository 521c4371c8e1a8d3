// Replacement for the input-mask library's MaskedTextChangedListener: keeps an EditText's text in
// a mask such as "+7 ([000]) [000]-[00]-[00]". Characters outside brackets are fixed; inside
// brackets each character is one digit slot.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    /** Fixed characters as themselves; a digit slot as SLOT. */
    private static final char SLOT = 0;

    private final List<Character> mask = new ArrayList<>();
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private boolean editing;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        boolean inSlots = false;
        for (char c : format.toCharArray()) {
            if (c == '[') {
                inSlots = true;
            } else if (c == ']') {
                inSlots = false;
            } else {
                mask.add(inSlots ? SLOT : c);
            }
        }
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!editing && listener != null) {
            listener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!editing && listener != null) {
            listener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) {
            return;
        }
        String text = s.toString();
        StringBuilder digits = new StringBuilder();
        String masked = apply(text, digits);
        if (!masked.equals(text)) {
            editing = true;
            try {
                s.replace(0, s.length(), masked);
            } finally {
                editing = false;
            }
            field.setSelection(field.getText().length());
        }
        if (listener != null) {
            listener.afterTextChanged(s);
        }
        if (valueListener != null) {
            valueListener.onTextChanged(digits.length() == slotCount(), digits.toString());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (autocomplete && hasFocus && field.getText().length() == 0) {
            StringBuilder prefix = new StringBuilder();
            for (char c : mask) {
                if (c == SLOT) {
                    break;
                }
                prefix.append(c);
            }
            field.setText(prefix);
            field.setSelection(field.getText().length());
        }
    }

    /**
     * Lays the input into the mask. A fixed character is written, taking the next input character
     * if it is the same one; a slot takes the next digit, skipping anything else. Stops when the
     * input runs out, so nothing fixed is added after the last character typed.
     */
    private String apply(String input, StringBuilder digits) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        for (char m : mask) {
            if (i >= input.length()) {
                break;
            }
            if (m == SLOT) {
                while (i < input.length() && !Character.isDigit(input.charAt(i))) {
                    i++;
                }
                if (i >= input.length()) {
                    break;
                }
                out.append(input.charAt(i));
                digits.append(input.charAt(i));
                i++;
            } else {
                if (input.charAt(i) == m) {
                    i++;
                }
                out.append(m);
            }
        }
        return out.toString();
    }

    private int slotCount() {
        int n = 0;
        for (char c : mask) {
            if (c == SLOT) {
                n++;
            }
        }
        return n;
    }
}
