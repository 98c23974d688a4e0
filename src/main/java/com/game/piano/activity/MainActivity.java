/*
 * Main menu screen: it shows a banner ad and keeps one interstitial ad loaded. A tapped button's
 * tag is turned into four game settings, which are passed as extras to GameControllerActivity. The
 * back key asks for confirmation before leaving. The interstitial is reloaded after each close, so
 * a later back press usually has a ready ad to show.
 */
package com.game.piano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.game.piano.R;
import com.game.piano.view.CustomDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Scanner;

public class MainActivity extends AppCompatActivity {
    /**
     * A single interstitial is kept for the activity's whole life; after each close it is
     * reloaded, not recreated.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //ad
        AdView adView = this.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(request);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        loadInterstitial();
        // Loads a fresh ad after each close so the next back press has one ready to show.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
            }
        });
    }

    private void loadInterstitial() {
        AdRequest request = new AdRequest.Builder().build();
        interstitial.loadAd(request);
    }

    private void showInterstitialAd() {
        // When no ad has finished loading, this returns quietly and the exit dialog still appears
        // without an ad.
        if (!interstitial.isLoaded()) {
            return;
        }
        interstitial.show();
    }

    public void start(View view) {
        int mode;
        int difficulty;
        int count;
        int music;
        // tag holds "mode difficulty count music"
        String s = (String) view.getTag();
        // The tag must hold four whitespace-separated integers in the order mode, difficulty,
        // count, music. For example, "1 0 2 3" gives mode 1, difficulty 0, count 2 and music 3. If
        // there are fewer tokens or a token is not an integer, nextInt throws.
        Scanner scanner = new Scanner(s);
        mode = scanner.nextInt();
        difficulty = scanner.nextInt();
        count = scanner.nextInt();
        music = scanner.nextInt();
        scanner.close();

        //Intent
        Intent intent = new Intent(MainActivity.this, GameControllerActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("difficulty", difficulty);
        intent.putExtra("count", count);
        intent.putExtra("music", music);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        //ad
        showInterstitialAd();
        //dialog
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.exitmsg));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This calls the superclass handler, not this override, so the dialog is not shown
                // again and the default back behavior runs.
                MainActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
