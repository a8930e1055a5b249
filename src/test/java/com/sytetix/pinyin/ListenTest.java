/*
 * Checks the speak button's text-to-speech flow in MainActivity under Robolectric, with the engine
 * registered, or not, through the shadow package manager. With the engine present, the first tap
 * starts a voice-data check for result. A passing result that lists a Chinese voice makes the word
 * spoken, and later taps speak without a new check. Without the engine, or without a Chinese
 * voice, a dialog's OK leads to the store page or the speech settings instead.
 */
package com.sytetix.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    private static final String GOOGLE_TTS = "com.google.android.tts";

    // Row 2568 is 你好.

    @Test
    public void passingCheckWithAChineseVoiceSpeaksTheWordAndLaterTapsSpeakAtOnce() {
        MainActivity activity = StartTest.start(2568);
        installGoogleTts(activity);
        // The activity creates the engine instance during start, so it is the last one the shadow
        // recorded.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric does not call onInit itself, so the test reports a successful init;
        // language, rate and pitch are read only after it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.CHINA, shadowOf(tts).getCurrentLanguage());
        // TextToSpeech has no getter for these values, so its private parameter bundle is read by
        // reflection.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // The engine keeps rate and pitch in hundredths.
        assertEquals(70, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(90, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        activity.findViewById(R.id.speak).performClick();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        assertEquals(GOOGLE_TTS, check.intent.getPackage());
        assertEquals(1, check.requestCode);
        // The check passes and its voice list includes zho-chn, so the word is spoken.
        shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, voices("eng-usa", "zho-chn"));
        assertEquals("你好", shadowOf(tts).getLastSpokenText());

        // Clearing first makes the next assertion prove a fresh utterance; the null start shows no
        // second check was launched.
        shadowOf(tts).clearLastSpokenText();
        activity.findViewById(R.id.speak).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("你好", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void withoutGoogleTtsTheDialogLeadsToThePlayStore() {
        MainActivity activity = StartTest.start(2568);

        activity.findViewById(R.id.speak).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your device does not have google android text-to-speech installed", shadowOf(dialog).getTitle());
        ok(dialog);
        assertEquals(Uri.parse("market://details?id=" + GOOGLE_TTS), shadowOf(activity).getNextStartedActivity().getData());

        // With no store app to take the market link, the web page opens instead.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + GOOGLE_TTS);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the market link now fails while the web link has the
        // browser registered.
        shadowOf(activity.getApplication()).checkActivities(true);
        ok(dialog);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void passingCheckWithoutAChineseVoiceLeadsToTheTtsSettings() {
        MainActivity activity = StartTest.start(2568);
        installGoogleTts(activity);

        activity.findViewById(R.id.speak).performClick();
        Intent check = shadowOf(activity).getNextStartedActivity();
        // The check passes but lists only eng-usa, which the activity must treat as having no
        // Chinese voice.
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, voices("eng-usa"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your device does not have Chinese text-to-speech voice installed", shadowOf(dialog).getTitle());
        ok(dialog);

        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /** Taps the dialog's OK; the dialog hands the tap on through the main looper. */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installGoogleTts(MainActivity activity) {
        // A service entry for the engine intent under the engine package makes the engine appear
        // installed to the activity and to TextToSpeech.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = GOOGLE_TTS;
        engine.serviceInfo.name = "TtsService";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
    }

    private static Intent voices(String... voices) {
        // Voice codes take the language-country form the check returns, such as zho-chn.
        return new Intent().putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES, new ArrayList<>(Arrays.asList(voices)));
    }
}
