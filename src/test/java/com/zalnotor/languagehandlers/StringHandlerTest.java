package com.zalnotor.languagehandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdavia.ne.DictionaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each language's text handler on text written for its rules, and the Nepali app, which has none.
 * Robolectric runs them since Utils logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class StringHandlerTest {

    @Test
    public void arabicJoiningFormsLigaturesDigitsAndMarks() {
        // One handler serves every call; each call depends only on its input.
        ArabicHandler h = new ArabicHandler();
        // beh alone: the isolated form is the char itself
        assertEquals("\u0628", h.formatToDisplay("\u0628"));
        // three behs: initial U+FE91 (only the next joins), medial U+FE92 (both), final U+FE90 (only the previous)
        assertEquals("\ufe91\ufe92\ufe90", h.formatToDisplay("\u0628\u0628\u0628"));
        // alef joins backward only: beh initial, alef final U+FE8E, then beh isolated (alef has no initial form)
        assertEquals("\ufe91\ufe8e\u0628", h.formatToDisplay("\u0628\u0627\u0628"));
        // lam + alef is one glyph: isolated U+FEFB; after a beh (now initial, as lam joins backward) its final U+FEFC
        assertEquals("\ufefb", h.formatToDisplay("\u0644\u0627"));
        assertEquals("\ufe91\ufefc", h.formatToDisplay("\u0628\u0644\u0627"));
        // no brackets: "12" reversed to "21", digits become U+0660 + d; the later "," entry (",\u200f") wins;
        // "?" becomes U+061F; beh before a space (not in the table) is isolated
        assertEquals("\u0628 \u0662\u0661,\u200f\u061f", h.formatToDisplay("\u0628 12,?"));
        // both brackets: digits keep their order; one bracket alone does not stop the reversal
        assertEquals("[\u0661\u0662]", h.formatToDisplay("[12]"));
        assertEquals("[\u0662\u0661", h.formatToDisplay("[12"));
        // typed text is kept as is
        assertEquals("\u0628\u0644\u0627 12", h.formatInput("\u0628\u0644\u0627 12"));
        // equal numbers map to distinct positions, so both are reversed: "21 21"
        assertEquals("\u0662\u0661 \u0662\u0661", h.formatToDisplay("12 12"));
        // the lam-alef ligatures: lam + alef with hamza below (U+0625) is U+FEF9; lam + waw with hamza
        // (U+0624) is no ligature: lam initial U+FEDF, waw-hamza final U+FE86
        assertEquals("\ufef9", h.formatToDisplay("\u0644\u0625"));
        assertEquals("\ufedf\ufe86", h.formatToDisplay("\u0644\u0624"));
    }

    @Test
    public void hebrewPunctuationApostropheAndNumbers() {
        // The digit reversal and the marks apply on display only; the next line shows input
        // untouched.
        HebrewHandler h = new HebrewHandler();
        // U+2019 becomes "'"; letters pass; "(" ")" "." get U+200F after them; "12" is reversed (digits stay ASCII)
        assertEquals("\u05d0'\u05d1 (\u200f21)\u200f.\u200f", h.formatToDisplay("\u05d0\u2019\u05d1 (12)."));
        // both brackets: the number keeps its order; "?" gets U+200F
        assertEquals("[12]?\u200f", h.formatToDisplay("[12]?"));
        // On input the apostrophe U+2019 is kept; only display turns it into "'".
        assertEquals("\u05d0\u2019", h.formatInput("\u05d0\u2019"));
        // each number is reversed in its own place: "1 12" gives "1 21"
        assertEquals("1 21", h.formatToDisplay("1 12"));
    }

    @Test
    public void banglaPreBaseVowelSignsOnInputAndDisplay() {
        // Input arrives in visual order, with the pre-base sign typed before its consonant.
        BanglaHandler h = new BanglaHandler();
        // input typed in visual order: sign i (U+09BF) then ka (U+0995) becomes ka, sign i
        assertEquals("\u0995\u09bf", h.formatInput("\u09bf\u0995"));
        // e-kar, ka, aa-kar -> ka + o-kar U+09CB; e-kar, ka, au length mark -> ka + au-kar U+09CC
        assertEquals("\u0995\u09cb", h.formatInput("\u09c7\u0995\u09be"));
        assertEquals("\u0995\u09cc", h.formatInput("\u09c7\u0995\u09d7"));
        // a sign at the end gets '_' as its base
        assertEquals("\u0995_\u09bf", h.formatInput("\u0995\u09bf"));
        // chandrabindu before aa-kar is swapped behind it (kept since a pre-base sign was found)
        assertEquals("\u0995\u09bf\u09be\u0981", h.formatInput("\u09bf\u0995\u0981\u09be"));
        // no pre-base sign: unchanged, the swap too
        assertEquals("\u0981\u09be", h.formatInput("\u0981\u09be"));

        // display: sign i goes before its consonant, then the glyph table: sign i "w", ka "K"
        assertEquals("wK", h.formatToDisplay("\u0995\u09bf"));
        // ...before the whole ka-virama-ssa cluster, whose glyph is U+00B6
        assertEquals("w\u00b6", h.formatToDisplay("\u0995\u09cd\u09b7\u09bf"));
        // o-kar is split into e-kar + aa-kar and e-kar goes first: e-kar U+2021, ka "K", aa-kar "v"
        assertEquals("\u2021Kv", h.formatToDisplay("\u0995\u09cb"));
        // reph (ra + virama, glyph U+00A9) goes after its consonant; a pre-base sign after it goes to the front
        assertEquals("K\u00a9", h.formatToDisplay("\u09b0\u09cd\u0995"));
        assertEquals("wK\u00a9", h.formatToDisplay("\u09b0\u09cd\u0995\u09bf"));
        // a conjunct is matched before the shorter rules inside it: nda-virama-ba, sta + u-kar
        assertEquals("\u203a\u00d8", h.formatToDisplay("\u09a8\u09cd\u09a6\u09cd\u09ac"));
        assertEquals("\u00af\u2018", h.formatToDisplay("\u09b8\u09cd\u09a4\u09c1"));
    }

    @Test
    public void indicSignMovesOnlyWithoutTheLocale() {
        HindiHandler hi = new HindiHandler();
        MarathiHandler mr = new MarathiHandler();
        GujratiHandler gu = new GujratiHandler();
        TamilHandler ta = new TamilHandler();
        // False makes display move the sign itself; true leaves the ordering to the system.
        hi.isHindiSupported = mr.isMarathiSupported = gu.isGujaratiSupported = ta.isTamilSupported = false;
        // sign, ka, ka, sign, ka: the sign at index 0 stays, the other goes in front of the ka before it
        // Devanagari sign i U+093F, ka U+0915
        assertEquals("\u093f\u0915\u093f\u0915\u0915", hi.formatToDisplay("\u093f\u0915\u0915\u093f\u0915"));
        // Marathi uses the same Devanagari rule as Hindi.
        assertEquals("\u093f\u0915\u093f\u0915\u0915", mr.formatToDisplay("\u093f\u0915\u0915\u093f\u0915"));
        // Gujarati sign i U+0ABF, ka U+0A95
        assertEquals("\u0abf\u0a95\u0abf\u0a95\u0a95", gu.formatToDisplay("\u0abf\u0a95\u0a95\u0abf\u0a95"));
        // Tamil: vowel sign e U+0BC6, ka U+0B95
        assertEquals("\u0bc6\u0b95\u0bc6\u0b95\u0b95", ta.formatToDisplay("\u0bc6\u0b95\u0b95\u0bc6\u0b95"));
        // so do the signs ee U+0BC7 and ai U+0BC8
        assertEquals("\u0bc7\u0b95\u0bc8\u0b95", ta.formatToDisplay("\u0b95\u0bc7\u0b95\u0bc8"));

        // with the locale, and on input, the text is unchanged
        hi.isHindiSupported = mr.isMarathiSupported = gu.isGujaratiSupported = ta.isTamilSupported = true;
        // Each text is in logical order, consonant then sign.
        String[] texts = {"\u0915\u093f", "\u0915\u093f", "\u0a95\u0abf", "\u0b95\u0bc6"};
        StringHandler[] handlers = {hi, mr, gu, ta};
        for (int i = 0; i < handlers.length; i++) {
            assertEquals(texts[i], handlers[i].formatToDisplay(texts[i]));
            assertEquals(texts[i], handlers[i].formatInput(texts[i]));
        }
    }

    @Test
    public void handlerByLanguageCodeAndNepaliTextUnchanged() {
        assertTrue(DictionaryActivity.createStringHandler("ar") instanceof ArabicHandler);
        assertTrue(DictionaryActivity.createStringHandler("bn") instanceof BanglaHandler);
        assertTrue(DictionaryActivity.createStringHandler("gu") instanceof GujratiHandler);
        assertTrue(DictionaryActivity.createStringHandler("he") instanceof HebrewHandler);
        assertTrue(DictionaryActivity.createStringHandler("hi") instanceof HindiHandler);
        assertTrue(DictionaryActivity.createStringHandler("mr") instanceof MarathiHandler);
        assertTrue(DictionaryActivity.createStringHandler("ta") instanceof TamilHandler);
        // Nepali gets no handler, so its text is used as typed.
        assertNull(DictionaryActivity.createStringHandler("ne"));

        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        // With a null handler, getFormattedString and formatInput return their input unchanged.
        assertNull(activity.stringHandler);
        // "पानी" (water) is shown and taken as typed
        assertEquals("\u092a\u093e\u0928\u0940", activity.getFormattedString("\u092a\u093e\u0928\u0940"));
        assertEquals("\u092a\u093e\u0928\u0940", activity.formatInput("\u092a\u093e\u0928\u0940"));
    }
}
