/*
 * Wraps one TextToSpeech engine that this object also listens to: onInit records whether the
 * engine started, and speak sets US English or the app's locale before each utterance, flushing
 * whatever is still being spoken. Callers check isToLanguageTTSAvailable before offering the app's
 * language and call shutdown when they are done.
 */
package com.zalnotor.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks English or the app's language through Android's text-to-speech engine.
 */
public class TtsUtils implements TextToSpeech.OnInitListener {

    public final TextToSpeech textToSpeech;
    public final Locale toLocale;
    public boolean isInitialized;

    public TtsUtils(Context context, String languageCode) {
        toLocale = new Locale(languageCode);
        textToSpeech = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        isInitialized = status == TextToSpeech.SUCCESS;
    }

    /**
     * Whether the engine has a voice for the app's language.
     */
    public boolean isToLanguageTTSAvailable() {
        try {
            // Country and variant matches return values above LANG_AVAILABLE and missing or
            // unsupported languages return negative codes, so >= accepts every usable level;
            // before onInit reports success this stays false.
            return isInitialized && textToSpeech.isLanguageAvailable(toLocale) >= TextToSpeech.LANG_AVAILABLE;
        } catch (Exception e) {
            Utils.show(e);
            return false;
        }
    }

    public void speak(String text, boolean isEnglish) {
        try {
            textToSpeech.setLanguage(isEnglish ? Locale.US : toLocale);
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void shutdown() {
        textToSpeech.shutdown();
    }
}
