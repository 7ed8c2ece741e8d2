/*
 * Tests two money-entry EditText widgets, feeding characters at the end or at a position and
 * checking which ones the input filter keeps. The shared cases run against both widgets' default
 * settings; each test then changes decimalNum and maxLength on one widget to check the setters.
 */
package com.brateria.android.toolkit.widget.editText;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoneyEditTextTest {

	/** Types each char at the end through the widget's input filter. */
	private static String type(EditText view, String chars) {
		for (char c : chars.toCharArray()) {
			view.getText().append(String.valueOf(c));
		}
		return view.getText().toString();
	}

	private static String typeAt(EditText view, int index, String c) {
		view.getText().insert(index, c);
		return view.getText().toString();
	}

	private static <T extends EditText> T create(Class<T> type) throws Exception {
		return type.getConstructor(Context.class).newInstance(RuntimeEnvironment.getApplication());
	}

	/** The rules both widgets share, with decimalNum 2 and maxLength 10. */
	private static void checkSharedRules(Class<? extends EditText> type) throws Exception {
		assertEquals("1234567890", type(create(type), "12345678901"));
		assertEquals("", type(create(type), "."));
		assertEquals("1.23", type(create(type), "1.234"));
		// The second zero is refused, just as a leading dot is refused in the line above.
		assertEquals("0", type(create(type), "00"));
		EditText view = create(type);
		type(view, "1234");
		// At index 1 the dot would leave three decimals, 1.234, so it is dropped; at index 2 it
		// leaves 34, within two.
		assertEquals("1234", typeAt(view, 1, "."));
		assertEquals("12.34", typeAt(view, 2, "."));
		view = create(type);
		type(view, "1.5");
		// A zero before 1.5 would be a leading zero; after the 1 it gives 10.5.
		assertEquals("1.5", typeAt(view, 0, "0"));
		assertEquals("10.5", typeAt(view, 1, "0"));
	}

	@Test
	public void moneyEditTextRules() throws Exception {
		checkSharedRules(MoneyEditText.class);
		MoneyEditText view = create(MoneyEditText.class);
		view.setDecimalNum(3);
		assertEquals("1.234", type(view, "1.2345"));
		view.setMaxLength(3);
		// With maxLength 3 the extra leading 1 is refused, while the existing 1.234 stays.
		assertEquals("1.234", typeAt(view, 0, "1"));
	}

	@Test
	public void swMoneyEditTextRules() throws Exception {
		checkSharedRules(SWMoneyEditText.class);
		SWMoneyEditText view = create(SWMoneyEditText.class);
		view.setDecimalNum(0);
		// decimalNum 0 refuses the dot, so the digits join as 12.
		assertEquals("12", type(view, "1.2"));
		view.setMaxLength(2);
		assertEquals("12", type(view, "3"));
	}
}
