/*
 * Plays one of three sounds when the central image is tapped, with a three-position switch
 * choosing which. The choice is stored in private shared preferences under pos, default 2. init
 * restores it by showing only the matching switch button. Each switch click goes through putInt to
 * save the value and swap which button is visible, and the image's click handler reads the saved
 * value on every tap. The SoundPool built in init is paused in onPause and freed in onDestroy.
 */
package com.teldetec.necoarcbutton;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    ImageView necobtn;
    int switch_position;
    ImageButton switch1, switch2, switch3;
    public static final String prefs_key = "prefs";
    public static final String pos = "pos";
    SharedPreferences preferences;
    Button rateus_btn;
    SoundPool sp;
    ObjectAnimator fadeIn, fadeOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    /**
     * Reads the old position before saving, so the button to hide is known. apply updates the
     * in-memory preferences at once, so the next read already returns val. Example: with 2 stored,
     * a click on switch3 gives prev switch2 and current switch3.
     */
    private void putInt(int val){
        preferences = getSharedPreferences(prefs_key, MODE_PRIVATE);
        ImageButton prev = checkPrevious(preferences.getInt(pos, 2));
        int prev_pos = preferences.getInt(pos, 2);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(pos, val);
        editor.apply();

        ImageButton current = checkNew(preferences.getInt(pos, 2));

        Log.d("putInt", "prev is:" + prev_pos + ", new is:" + preferences.getInt(pos, 2) );
        animInit(current, prev);
    }

    /**
     * Maps positions 1 to 3 onto the switch buttons, and any other value to null; checkPrevious
     * does the same mapping.
     */
    private ImageButton checkNew(int val){
        switch (val){
            case 1: return switch1;
            case 2: return switch2;
            case 3: return switch3;
            default: return null;
        }
    }

    private ImageButton checkPrevious(int val){
        switch (val){
            case 1: return switch1;
            case 2: return switch2;
            case 3: return switch3;
            default: return null;
        }
    }

    /**
     * Clicking the switch that is already selected gives current equal to prev, and that case only
     * logs. Otherwise both alphas change over one millisecond, so the swap looks instant.
     */
    private void animInit(View current, View prev){
        if (current == prev){
            Log.d("FROM ANIM", current.toString() + prev.toString());
        }
        else {
            fadeIn = ObjectAnimator.ofFloat(current, View.ALPHA, 0f, 1f).setDuration(1);
            fadeOut = ObjectAnimator.ofFloat(prev, View.ALPHA, 1f, 0f).setDuration(1);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether( fadeIn, fadeOut);
            animatorSet.start();
        }
    }
    private void init() {
        preferences = getSharedPreferences(prefs_key, MODE_PRIVATE);

        switch1 = findViewById(R.id.switch1);
        switch1.setOnClickListener(v -> putInt(1));

        switch2 = findViewById(R.id.switch2);
        switch2.setOnClickListener(v -> putInt(2));

        switch3 = findViewById(R.id.switch3);
        switch3.setOnClickListener(v -> putInt(3));
        // Only the saved position is made fully opaque. A value outside 1 to 3 leaves the alphas
        // the layout set.
        switch (preferences.getInt(pos, 2)) {
            case 1:
                switch1.setAlpha(1f);
                switch2.setAlpha(0f);
                switch3.setAlpha(0f);
                break;
            case 2:
                switch1.setAlpha(0f);
                switch2.setAlpha(1f);
                switch3.setAlpha(0f);
                break;
            case 3:
                switch1.setAlpha(0f);
                switch2.setAlpha(0f);
                switch3.setAlpha(1f);
                break;
        }
        AudioAttributes aa = new AudioAttributes.Builder()
                .build();
        // Ten streams let sounds from rapid taps overlap instead of cutting each other off.
        sp = new SoundPool.Builder().setMaxStreams(10)
                .setAudioAttributes(aa).build();
        // load returns a sound id at once while decoding goes on in the background.
        int sound1 = sp.load(this, R.raw.necoarcsound, 1);
        int sound2 = sp.load(this, R.raw.neco_loud, 1);
        int sound3 = sp.load(this, R.raw.neco_extraloud, 1);
        necobtn = findViewById(R.id.necobtn);
        necobtn.setOnClickListener(v -> {
            // The position is read on each tap, so a switch change applies to the next tap.
            // Position 1 plays the loud clip, 2 the necoarcsound clip and 3 the extra-loud one.
            switch (preferences.getInt(pos, 2)) {
                case 1:
                    sp.play(sound2, 1,1, 0, 0, 1);
                    Log.d("FROM SOUND 1: ", "switch_position is: " + switch_position);
                    break;
                case 2:
                    sp.play(sound1, 1,1, 0, 0, 1);
                    Log.d("FROM SOUND 2: ", "switch_position is: " + switch_position);
                    break;
                case 3:
                    sp.play(sound3, 1,1, 0, 0, 1);
                    Log.d("FROM SOUND 3: ", "switch_position is: " + switch_position);
                    break;
            }
        });

        rateus_btn = findViewById(R.id.rateus_btn);
        // Opens the store page for this app's own package id.
        rateus_btn.setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
            } catch (ActivityNotFoundException e) {
                // no app can open the store link; ignore the click
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses every stream still playing when the activity leaves the foreground.
        sp.autoPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded sounds. sp is cleared because the pool cannot be used after release.
        sp.release();
        sp = null;
    }
}
