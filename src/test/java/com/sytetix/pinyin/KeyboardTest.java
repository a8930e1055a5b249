/*
 * Drives the letter keyboard of MainActivity under Robolectric and checks the letter cells, the
 * secret field, the hint toast and the shown word after taps. Word picks are fixed through
 * StartTest.start. tap clicks each letter's button, and text reads a row of cells as one string.
 */
package com.sytetix.pinyin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    // Row 2568 is 你好, ni3'hao3; row 3 is 㞎㞎, ba3'ba5.

    @Test
    public void spellingFillsTheLeftRowThenTheRightThenShowsTheNextWord() {
        MainActivity activity = StartTest.start(2568, 3);

        // ni3 gives the left row two cells and hao3 gives the right row three, so after n, i, h
        // the right row reads h and two blanks.
        tap(activity, "nih");
        assertEquals("ni", text(activity.textViewL));
        assertEquals("h  ", text(activity.textViewR));

        tap(activity, "ao");
        assertEquals("hao", text(activity.textViewR));
        tap(activity, "o");
        assertEquals("nihao", activity.secret);

        // Idling runs pending work without moving the clock, so the solved word stays; 1500 ms
        // later the next pick, row 3, shows with two empty cells per row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", ((TextView) activity.findViewById(R.id.word_main)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("㞎㞎", ((TextView) activity.findViewById(R.id.word_main)).getText().toString());
        assertEquals("  ", text(activity.textViewL));
        assertEquals("  ", text(activity.textViewR));
    }

    @Test
    public void wrongLetterChangesNoCell() {
        MainActivity activity = StartTest.start(2568);

        // x does not match n, so nothing fills until n takes the first cell.
        tap(activity, "xn");

        assertEquals("n ", text(activity.textViewL));
    }

    @Test
    public void hintShowsBothSyllablesWithoutTones() {
        MainActivity activity = StartTest.start(2568);

        activity.findViewById(R.id.hint).performClick();

        assertEquals("ni hao", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstTapsSpellingBabyShowTheSecret() {
        MainActivity activity = StartTest.start(3);

        // Only b, a, b match cells of ba3'ba5; y meets the cell that needs a.
        tap(activity, "baby");

        assertEquals("Baby Alex!", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the layout's letter buttons, one per letter. */
    static void tap(MainActivity activity, String letters) {
        for (char letter : letters.toCharArray()) {
            key(activity.findViewById(R.id.main), String.valueOf(letter)).performClick();
        }
    }

    private static View key(ViewGroup group, String letter) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Groups are searched depth first: a group with no match gives null and the loop goes
            // on, and the first Button whose text equals the letter exactly is returned.
            View found = child instanceof ViewGroup ? key((ViewGroup) child, letter) : child;
            if (found instanceof Button && ((Button) found).getText().toString().equals(letter)) {
                return found;
            }
        }
        return null;
    }

    private static String text(TextView[] cells) {
        StringBuilder text = new StringBuilder();
        for (TextView cell : cells) {
            // Blank cells hold one space each.
            text.append(cell.getText());
        }
        return text.toString();
    }
}
