/*
 * Tests how MainActivity starts: on a first run it copies the word list into its database path,
 * and on later runs it uses a database already there. The word is shown with one letter cell per
 * pinyin letter and a tone image for each syllable. start is shared with the other test classes.
 * It replaces the activity's random source before setup, so each word pick is a known row.
 */
package com.sytetix.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts MainActivity as the app does, with its random picks fixed to the given ids in turn. */
    static MainActivity start(final int... ids) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The source is swapped before setup because onCreate already picks the first word.
        controller.get().r = new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                // Row ids start at 1 and picks at 0, so start(2568, 3) yields 2567 and then 2. The
                // bound is ignored, and each pick consumes the next id, so callers pass one id per
                // pick the test makes.
                return ids[next++] - 1;
            }
        };
        return controller.setup().get();
    }

    @Test
    public void firstStartCopiesTheListAndShowsAWordWithItsCells() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getDatabasePath(DBHandler.DBName).exists());
        Term term = new DBHandler(activity).getTerm(activity.random);
        assertEquals(term.getWord(), ((TextView) activity.findViewById(R.id.word_main)).getText().toString());
        // pinyin_adjusted joins two syllables with an apostrophe, as in ni3'hao3.
        String[] syllables = term.getPinyin_adjusted().split("'");
        assertCells(activity, activity.textViewL, syllables[0]);
        assertCells(activity, activity.textViewR, syllables[1]);
        assertTone(activity, R.id.tone_left, syllables[0]);
        assertTone(activity, R.id.tone_right, syllables[1]);
        assertEquals(View.GONE, activity.findViewById(R.id.Change).getVisibility());
    }

    @Test
    public void neutralToneHidesOnlyItsImage() {
        // Row 3 is ba3'ba5.
        MainActivity activity = start(3);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tone_left).getVisibility());
        assertEquals(R.drawable.tone3, shadowOf(((ImageView) activity.findViewById(R.id.tone_left)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.tone_right).getVisibility());
    }

    @Test
    public void laterStartReusesTheCopiedList() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath(DBHandler.DBName);
        path.getParentFile().mkdirs();
        SQLiteDatabase existing = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Creating the file first means the activity has to read this one-row table; the doubled
        // quote stores ni3'hao3.
        existing.execSQL("CREATE TABLE data(id INTEGER PRIMARY KEY, word TEXT, pinyin_adjusted TEXT, id_old INTEGER)");
        existing.execSQL("INSERT INTO data VALUES (7, '你好', 'ni3''hao3', 1)");
        existing.close();

        MainActivity activity = start(7);

        assertEquals("你好", ((TextView) activity.findViewById(R.id.word_main)).getText().toString());
    }

    private static void assertCells(MainActivity activity, TextView[] cells, String syllable) {
        // The tone digit gets no cell, so hao3 has three cells. Each cell is in the layout, tagged
        // with its letter and blank.
        assertEquals(syllable.length() - 1, cells.length);
        for (int i = 0; i < cells.length; i++) {
            assertSame(cells[i], activity.findViewById(cells[i].getId()));
            assertEquals(String.valueOf(syllable.charAt(i)), cells[i].getTag());
            assertEquals(" ", cells[i].getText().toString());
        }
    }

    private static void assertTone(MainActivity activity, int id, String syllable) {
        ImageView tone = activity.findViewById(id);
        int digit = syllable.charAt(syllable.length() - 1) - '0';
        int[] images = {R.drawable.tone1, R.drawable.tone2, R.drawable.tone3, R.drawable.tone4};
        // Digits 1 to 4 select tone1 to tone4, so hao3 selects images[2]; the neutral 5 hides the
        // image.
        if (digit <= 4) {
            assertEquals(images[digit - 1], shadowOf(tone.getDrawable()).getCreatedFromResId());
        } else {
            assertEquals(View.GONE, tone.getVisibility());
        }
    }
}
