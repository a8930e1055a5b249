/*
 * Runs a pinyin spelling game. Each round loads a random term from the database and shows its
 * characters. It then builds one blank, underlined cell per pinyin letter of the first two
 * syllables, placed on either side of a separator, plus a tone image for each syllable. Letter
 * buttons call getButtonText, which fills a cell only when the tapped letter matches that cell's
 * tag: the left syllable first, then the right one. After the last right cell, a delayed
 * changeLayout starts the next round. speakOut reads the word with the Google text-to-speech
 * engine, and before the first success it checks for that engine and its Chinese voice through
 * onActivityResult.
 */
package com.sytetix.pinyin;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private DBHandler db;
    private ConstraintLayout layout;
    private Term term;

    private static final String TAG = "Database";

    Button letterButton, changeButton;
    TextView wordView, currentCell;

    Random r = new Random();
    /**
     * random holds the id of the current term; temp is the index after the cell just filled, used
     * by getButtonText.
     */
    int random, temp;

    String pinyin, googleTtsEngine, letter_to_compare;
    String[] pinyin_splited;
    String[] pinyin_splited_first;
    String[] pinyin_splited_second;

    /**
     * Collects every tapped letter, right or wrong, during the current round; changeLayout resets
     * it, and a toast appears when it equals secretPassword.
     */
    String secret = "";
    String secretPassword = "baby";

    /**
     * Index of currentCell within textViewL or textViewR, depending on firstWordDone; it is -1
     * until the first tap.
     */
    int pointer = -1;
    /**
     * Lengths of the split arrays for the first and second syllable. For a syllable ending in a
     * tone digit, each is two more than its letter count, because of the leading empty element and
     * the digit.
     */
    int pinyin1L = -1;
    int pinyin1R = -1;

    /**
     * Set once the last left cell is filled; from then on, taps are compared against textViewR.
     */
    boolean firstWordDone = false;
    /**
     * Blocks getButtonText between the final correct letter and the next changeLayout, so taps
     * during the delay do nothing.
     */
    boolean stopAllAction = false;

    TextView[] textViewL;
    TextView[] textViewR;

    ImageView[] imageViewL;
    ImageView[] imageViewR;

    ConstraintLayout.LayoutParams[] newParamsL, newParamsL_bottom;
    ConstraintLayout.LayoutParams[] newParamsR, newParamsR_bottom;

    AlertDialog noEngineDialog, noVoiceDialog;

    Handler handler;

    private TextToSpeech textToSpeech;

    /**
     * Stays true until a check through onActivityResult finds the Chinese voice; after that,
     * speakOut speaks directly.
     */
    boolean check_for_google = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        db = new DBHandler(this);

        googleTtsEngine = "com.google.android.tts";
        // Binds to the Google engine package named above; once the engine is ready, the listener
        // sets the Chinese locale, a slower rate and a lower pitch.
        textToSpeech = new TextToSpeech(this,new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                textToSpeech.setLanguage(Locale.CHINA);
                textToSpeech.setSpeechRate(0.7f);
                textToSpeech.setPitch(0.9f);
            }
        }, googleTtsEngine);

        noEngineDialog = getNoEngineDialog("Your device does not have google android text-to-speech installed",
                "Click ok to the Google Play store page");

        noVoiceDialog = getNoVoiceDialog("Your device does not have Chinese text-to-speech voice installed",
                "Click ok to settings and install (Hint: click settings in google tts and in voice data, install Chinese-China)");

        // Checked before changeLayout, because changeLayout calls getTerm on this file right away.
        File database = getApplicationContext().getDatabasePath(DBHandler.DBName);

        if (!database.exists()) {
            // Database does not exist so copy it from assets here
            db.getReadableDatabase();
            // getReadableDatabase just before this creates the database file and its directory
            // through the helper, so the FileOutputStream in copyDB has a directory to write into;
            // the copy then overwrites that file.
            if (copyDB(MainActivity.this)) {
                Log.d(TAG, "Copy database succes");
            } else {
                Log.d(TAG, "Copy database failed");
                Toast.makeText(this,"Copy database failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d(TAG, "Database exists");
        }

        changeLayout(findViewById(R.id.main));

        changeButton = findViewById(R.id.Change);
        changeButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop ends any speech in progress, and shutdown releases the engine.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    //copy the database from assets to app data

    private boolean copyDB(Context context) {
        boolean databaseCopied = false;

        // Writes to the same path DBHandler opens, so the lookups see the copied data.
        String outFileName = db.getDatabasePath();
        try (InputStream inputStream = context.getAssets().open(DBHandler.DBName);
             OutputStream outputStream = new FileOutputStream(outFileName)) {
            byte[] buff = new byte[1024];
            int length = 0;
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 1024 bytes is written as soon as it is read.
            while ((length = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }
            outputStream.flush();
            Log.w("MainActivity", "DB copied");
            databaseCopied = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as a missing asset, leaves this false; try-with-resources closes
        // both streams either way.
        return databaseCopied;
    }

    /**
     * Drops the tone digit from a syllable, so "hao3" becomes "hao"; an empty string would throw
     * StringIndexOutOfBoundsException.
     */
    private String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    /**
     * Shows both syllables without their tone digits, so "ni3'hao3" gives "ni hao"; it relies on
     * changeLayout having already split the current term.
     */
    public void getButtonHint (View view) {
        Toast.makeText(getBaseContext(), removeLastChar(pinyin_splited[0])+" "+removeLastChar(pinyin_splited[1]), Toast.LENGTH_LONG).show();
    }

    /**
     * Handles a letter button tap by comparing the button's lowercased text with the tag of
     * currentCell; on a match, it fills the cell and moves currentCell forward.
     */
    public void getButtonText (View view) {
        if (stopAllAction == true) {
            return;
        }

        // textViewL is null only before the first changeLayout has run.
        if(textViewL == null) {
            Toast.makeText(getBaseContext(), "textViewL is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // currentCell is null right after changeLayout, so the first tap targets the first left cell.
        if (currentCell==null) {
            pointer = 0;
            currentCell = findViewById(textViewL[pointer].getId());
        }

        letterButton = (Button)view;
        String letter = letterButton.getText().toString().toLowerCase();

        letter_to_compare = (String)currentCell.getTag();

        secret+= letter;
        if (secret.equals(secretPassword)) {
            Toast.makeText(getBaseContext(), "Baby Alex!", Toast.LENGTH_SHORT).show();
        }

        // A wrong letter leaves pointer and currentCell unchanged.
        if (letter.equals(letter_to_compare)) {

            currentCell.setText(letter);

            // Take a left syllable with three letters (pinyin1L 5, last cell index 2): filling
            // index 0 gives temp 1 and moves to index 1; filling index 2 gives temp 3, which
            // equals pinyin1L-2, so input moves to right cell 0.
            temp = pointer+1;

            if (!firstWordDone) {
                if (temp == pinyin1L-2) {
                    firstWordDone = true;
                    pointer = 0;
                    currentCell = findViewById(textViewR[pointer].getId());
                } else {
                    pointer = Math.min(temp, pinyin1L-3);
                    currentCell = findViewById(textViewL[pointer].getId());
                }
            } else {
                // The min keeps pointer on the last right cell once that cell is filled. For two
                // letters (pinyin1R 4), filling index 1 gives temp 2, pointer stays at 1, and the
                // check below ends the round.
                pointer = Math.min(temp, pinyin1R-3);
                currentCell = findViewById(textViewR[pointer].getId());
                // The last right letter is filled: taps are blocked, and a new word loads 1.5 s
                // later on this thread's looper, which stays free meanwhile.
                if (temp == pinyin1R-2) {
                    stopAllAction = true;
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                changeLayout(findViewById(R.id.main));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1500);
                }
            }
        }
    }

    /**
     * Once a voice check has passed, this speaks the current word at once. Before that, it looks
     * for the Google engine among the installed engines; if the engine is present, it asks the
     * engine whether its voice data is installed, and the answer arrives in onActivityResult.
     */
    public void speakOut(View arg0) {
        if (check_for_google == false) {
            textToSpeech.speak(term.getWord(), TextToSpeech.QUEUE_FLUSH, null);
        } else if (check_google_tts_exist() == true) {
            Log.d("Check_google", "Checking");
            check_Locale_CHINA_exist();
        } else {
            noEngineDialog.show();
        }
    }

    /**
     * Gathers the package names of every installed engine and tests whether googleTtsEngine is
     * among them.
     */
    public boolean check_google_tts_exist () {
        List<TextToSpeech.EngineInfo> list_tts_engine = textToSpeech.getEngines();
        String[] list_tts_engine_names = new String[list_tts_engine.size()];
        for (int i=0; i<list_tts_engine.size(); i++) {
            list_tts_engine_names[i]=list_tts_engine.get(i).name;
        }
        return Arrays.asList(list_tts_engine_names).contains(googleTtsEngine);
    }

    public void check_Locale_CHINA_exist () {
        Intent checkIntent = new Intent();
        // Sends the check to the Google engine only; request code 1 is matched in
        // onActivityResult.
        checkIntent.setPackage(googleTtsEngine);
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Any other result code does nothing, so check_for_google stays true and the next tap
            // checks again.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                ArrayList<String> availableVoices = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
                ArrayList<String> unavailableVoices = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES);
                Log.d("TTS engine installed", "Available voices: "+availableVoices);
                Log.d("TTS engine installed", "Unavailable voices: "+unavailableVoices);
                // This name is looked up in the engine's list of available voices; only when it is
                // present is the word spoken and later taps skip the check.
                String locale = "zho-chn";
                if (availableVoices.contains(locale)) {
                    textToSpeech.speak(term.getWord(), TextToSpeech.QUEUE_FLUSH, null);
                    check_for_google=false;
                } else {
                    noVoiceDialog.show();
                }
            }
        }
    }

    /**
     * Builds the dialog without showing it; speakOut shows it when the Google engine is missing.
     */
    private AlertDialog getNoEngineDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+googleTtsEngine)));
                        }catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+googleTtsEngine)));
                        }
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return builder.create();
    }

    /**
     * Works like getNoEngineDialog, but OK opens the text-to-speech settings; if no activity
     * handles that action, the failure is only logged.
     */
    private AlertDialog getNoVoiceDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            goInstallVoicePackage();
                        } catch (ActivityNotFoundException anfe) {
                            Log.e("Error", "Failure at goInstallVoicePackage");
                        }
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return builder.create();
    }

    /**
     * Opens the system text-to-speech settings through their action string; it throws
     * ActivityNotFoundException when nothing handles that action, and the dialog catches it.
     */
    protected void goInstallVoicePackage() {

        Intent installIntent = new Intent();
        installIntent.setAction("com.android.settings.TTS_SETTINGS");
        startActivity(installIntent);
    }

    /**
     * Starts a round: it re-inflates the layout, resets the round state, loads a random term, and
     * builds the letter cells, underlines and tone images for the term's first two syllables.
     */
    public void changeLayout(View v) {
        // Re-inflating drops the previous round's cells and underlines, and returns the tone
        // images and Change button to their layout defaults.
        setContentView(R.layout.activity_main);

        firstWordDone = false;
        stopAllAction = false;
        secret = "";

        // nextInt(40091) returns 0 to 40090, so ids run from 1 to 40091; getTerm needs a row for
        // each of them.
        random = r.nextInt(40091)+1;
        term = db.getTerm(random);

        pinyin = term.getPinyin_adjusted();
        pinyin_splited=null;

        // Only elements 0 and 1 are used; a pinyin with no apostrophe makes pinyin_splited[1]
        // throw ArrayIndexOutOfBoundsException.
        pinyin_splited = pinyin.split("'");
        // The indexing below expects a leading empty element, which split("") no longer gives, so
        // an apostrophe is put around each character first: "ma1" gives ["", "m", "a", "1"],
        // length 4, letters at 1..2, tone digit last.
        pinyin_splited_first = pinyin_splited[0].replaceAll("", "'").split("'");
        pinyin_splited_second = pinyin_splited[1].replaceAll("", "'").split("'");

        // For example, "zhong1" splits into ["", "z", "h", "o", "n", "g", "1"] with length 7: five
        // letter cells at indices 1 to 5, and the tone at index 6.
        pinyin1L = pinyin_splited_first.length;
        pinyin1R = pinyin_splited_second.length;

        wordView = findViewById(R.id.word_main);
        wordView.setText(term.getWord());

        // A null value tells getButtonText to start at the first left cell on the next tap.
        currentCell = null;

        textViewL = new TextView[pinyin1L-2];
        imageViewL = new ImageView[pinyin1L-2];
        for (int i=0; i<pinyin1L-2; i++) {
            textViewL[i] = new TextView(this);
            textViewL[i].setText(" ");
            textViewL[i].setTextSize(25);
            textViewL[i].setTextColor(Color.parseColor("#000000"));
            // Left ids start at 21 and right ids count down from 19, so the two sets never
            // overlap; getButtonText finds cells again through these ids with findViewById.
            textViewL[i].setId(i+21);
            // The tag holds the expected letter, which getButtonText compares with the tapped
            // button's text.
            textViewL[i].setTag(pinyin_splited_first[i+1]);
            textViewL[i].setGravity(Gravity.CENTER);
        }

        textViewR = new TextView[pinyin1R-2];
        imageViewR = new ImageView[pinyin1R-2];
        for (int i=0; i<pinyin1R-2; i++) {
            textViewR[i] = new TextView(this);
            textViewR[i].setText(" ");
            textViewR[i].setTextSize(25);
            textViewR[i].setTextColor(Color.parseColor("#000000"));
            textViewR[i].setId(19-i);
            textViewR[i].setTag(pinyin_splited_second[i+1]);
            textViewR[i].setGravity(Gravity.CENTER);
        }

        newParamsL = new ConstraintLayout.LayoutParams[pinyin1L-1];
        newParamsL_bottom = new ConstraintLayout.LayoutParams[pinyin1L-1];
        // The rightmost left cell is anchored just left of the separator, and each earlier cell is
        // chained to the left of the next, so the first letter ends up furthest left.
        newParamsL[pinyin1L-3] = new ConstraintLayout.LayoutParams(getResources().getInteger(R.integer.constraintLayout_layout_params_width), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        newParamsL[pinyin1L-3].rightToLeft = R.id.word_seperator;
        newParamsL[pinyin1L-3].baselineToBaseline = R.id.word_seperator;
        newParamsL[pinyin1L-3].rightMargin = 16;
        // Each underline sits below its cell and is centred on it by pinning both its left and
        // right edges to the cell's edges.
        newParamsL_bottom[pinyin1L-3] = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        newParamsL_bottom[pinyin1L-3].topToBottom = textViewL[pinyin1L-3].getId();
        newParamsL_bottom[pinyin1L-3].leftToLeft = textViewL[pinyin1L-3].getId();
        newParamsL_bottom[pinyin1L-3].rightToRight = textViewL[pinyin1L-3].getId();
        layout = findViewById(R.id.main);
        // Counts downward because pass i builds the params for cell i-1, which the following pass
        // adds to the layout.
        for (int i=pinyin1L-3; i>-1; i--) {
            layout.addView(textViewL[i], newParamsL[i]);
            imageViewL[i] = new ImageView(this);
            imageViewL[i].setImageResource(R.drawable.bottom_line2);
            layout.addView(imageViewL[i], newParamsL_bottom[i]);
            if (i>0) {
                newParamsL[i-1] = new ConstraintLayout.LayoutParams(getResources().getInteger(R.integer.constraintLayout_layout_params_width), ConstraintLayout.LayoutParams.WRAP_CONTENT);
                newParamsL[i-1].rightToLeft = textViewL[i].getId();
                newParamsL[i-1].baselineToBaseline = textViewL[i].getId();
                newParamsL[i-1].rightMargin = 16;
                newParamsL_bottom[i-1] = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                newParamsL_bottom[i-1].topToBottom = textViewL[i-1].getId();
                newParamsL_bottom[i-1].leftToLeft = textViewL[i-1].getId();
                newParamsL_bottom[i-1].rightToRight = textViewL[i-1].getId();
            }
        }

        // The extra slot lets the loop below write newParamsR[i+1] on its last pass without going
        // out of bounds.
        newParamsR = new ConstraintLayout.LayoutParams[pinyin1R-1];
        newParamsR_bottom = new ConstraintLayout.LayoutParams[pinyin1R-1];
        // Mirrors the left side: the first right cell starts just right of the separator, and each
        // later cell is chained to the right of the one before.
        newParamsR[0] = new ConstraintLayout.LayoutParams(getResources().getInteger(R.integer.constraintLayout_layout_params_width), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        newParamsR[0].leftToRight = R.id.word_seperator;
        newParamsR[0].baselineToBaseline = R.id.word_seperator;
        newParamsR[0].leftMargin = 16;
        newParamsR_bottom[0] = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        newParamsR_bottom[0].topToBottom = textViewR[0].getId();
        newParamsR_bottom[0].leftToLeft = textViewR[0].getId();
        newParamsR_bottom[0].rightToRight = textViewR[0].getId();
        for (int i=0; i<pinyin1R-2; i++) {
            layout.addView(textViewR[i], newParamsR[i]);
            imageViewR[i] = new ImageView(this);
            imageViewR[i].setImageResource(R.drawable.bottom_line2);
            layout.addView(imageViewR[i], newParamsR_bottom[i]);
            newParamsR[i+1] = new ConstraintLayout.LayoutParams(getResources().getInteger(R.integer.constraintLayout_layout_params_width), ConstraintLayout.LayoutParams.WRAP_CONTENT);
            newParamsR[i+1].leftToRight = textViewR[i].getId();
            newParamsR[i+1].baselineToBaseline = textViewR[i].getId();
            newParamsR[i+1].leftMargin = 16;
            // Protects textViewR[i+1], which does not exist on the last pass.
            if (i<pinyin1R-3) {
                newParamsR_bottom[i + 1] = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                newParamsR_bottom[i + 1].topToBottom = textViewR[i + 1].getId();
                newParamsR_bottom[i + 1].leftToLeft = textViewR[i + 1].getId();
                newParamsR_bottom[i + 1].rightToRight = textViewR[i + 1].getId();
                }
            }

        ImageView tone_left = findViewById(R.id.tone_left);
        // The last split element is the tone digit: 1 to 4 select a tone mark, any other number
        // hides the image, and a non-digit throws NumberFormatException.
        int tone_left_int = Integer.parseInt(pinyin_splited_first[pinyin1L-1]);
        if (tone_left_int == 1) {
            tone_left.setImageResource(R.drawable.tone1);
        } else if (tone_left_int == 2) {
            tone_left.setImageResource(R.drawable.tone2);
        } else if (tone_left_int == 3) {
            tone_left.setImageResource(R.drawable.tone3);
        } else if (tone_left_int == 4) {
            tone_left.setImageResource(R.drawable.tone4);
        } else {
            tone_left.setVisibility(View.GONE);
        }

        ImageView tone_right = findViewById(R.id.tone_right);
        int tone_right_int = Integer.parseInt(pinyin_splited_second[pinyin1R-1]);
        if (tone_right_int == 1) {
            tone_right.setImageResource(R.drawable.tone1);
        } else if (tone_right_int == 2) {
            tone_right.setImageResource(R.drawable.tone2);
        } else if (tone_right_int == 3) {
            tone_right.setImageResource(R.drawable.tone3);
        } else if (tone_right_int == 4) {
            tone_right.setImageResource(R.drawable.tone4);
        } else {
            tone_right.setVisibility(View.GONE);
        }

        // Hidden again every round, because each re-inflation restores the button's default
        // visibility.
        changeButton = findViewById(R.id.Change);
        changeButton.setVisibility(View.GONE);
    }
}
