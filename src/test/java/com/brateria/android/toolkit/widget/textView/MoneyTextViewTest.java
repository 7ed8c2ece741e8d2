/*
 * Checks the money text views' display: setText takes an amount string and shows it with two
 * decimals, optional thousands grouping and a 元 unit, colouring amount and unit with separate
 * spans, while invalid input shows nothing. Cases cover views built in code and from layout
 * attributes, and a locale whose decimal mark is a comma.
 */
package com.brateria.android.toolkit.widget.textView;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SWMoneyTextView and SMMoneyTextView are one class under two names: each case runs both. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTextViewTest {

	private static final Class<?>[] VIEWS = { SWMoneyTextView.class, SMMoneyTextView.class };

	private final Context context = RuntimeEnvironment.getApplication();

	private static int colourAt(TextView view, int index) {
		// Colour of the first foreground span covering that one char; a char with no span throws.
		return ((Spanned) view.getText()).getSpans(index, index + 1, ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void codeBuiltViewFormatsAmount() throws Exception {
		for (Class<?> type : VIEWS) {
			TextView view = (TextView) type.getConstructor(Context.class).newInstance(context);
			view.setText("1234.5");
			assertEquals("1,234.50 元", view.getText().toString());
			assertEquals(Color.parseColor("#ff6600"), colourAt(view, 0));
			// Default colours: the first char comes from the amount span, the last from the unit
			// span.
			assertEquals(Color.BLACK, colourAt(view, view.length() - 1));

			type.getMethod("setUnitTextColor", int.class).invoke(view, Color.BLUE);
			type.getMethod("setShowThousandsSeparator", boolean.class).invoke(view, false);
			view.setText("1234.567");
			// Rounds to two places: .567 becomes .57.
			assertEquals("1234.57 元", view.getText().toString());
			view.setText("12345678901234567.89");
			// Nineteen significant digits would not survive a double, so exact output requires
			// formatting that never passes through one.
			assertEquals("12345678901234567.89 元", view.getText().toString());
			assertEquals(Color.BLUE, colourAt(view, view.length() - 1));

			for (String invalid : new String[] { "abc", "", null, "-5", "1." }) {
				view.setText(invalid);
				// Each invalid value, null included, clears the text rather than keeping the
				// previous amount.
				assertEquals("", view.getText().toString());
			}

			view = (TextView) type.getConstructor(Context.class, AttributeSet.class, int.class).newInstance(context, null, 0);
			view.setText("7");
			assertEquals(Color.parseColor("#ff6600"), colourAt(view, 0));
		}
	}

	@Test
	public void commaLocaleStillFormatsAmount() throws Exception {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			for (Class<?> type : VIEWS) {
				TextView view = (TextView) type.getConstructor(Context.class).newInstance(context);
				view.setText("1234.5");
				// Grouping and decimal marks follow the default locale; finally restores it so
				// other tests see the original.
				assertEquals("1.234,50 元", view.getText().toString());
			}
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void layoutBuiltViewTakesTextAndColourResource() throws Exception {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.text, "1234.5")
				.addAttribute(android.R.attr.textColor, "@android:color/holo_red_dark")
				.build();
		for (Class<?> type : VIEWS) {
			TextView view = (TextView) type.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
			assertEquals("1,234.50 元", view.getText().toString());
			// A textColor from the layout replaces the default amount colour.
			assertEquals(context.getResources().getColor(android.R.color.holo_red_dark), colourAt(view, 0));
		}
	}
}
