/*
 * Converts Bangla text between the order in which a user types it, logical Unicode order, and a
 * display form made of replacement strings from a static table. formatInput handles a prefix vowel
 * sign typed before its consonant: it moves each such sign after the following character and
 * merges split ো and ৌ forms. formatToDisplay goes the other way. It splits ো and ৌ, calls
 * reorderPrefixVowels to move prefix signs and reph into visual position, then applies every entry
 * of arrayReplacement in insertion order. The table is filled once at class load and shared; the
 * shaping helpers are static and keep no state between calls.
 */
package com.zalnotor.languagehandlers;

import com.zalnotor.utils.Utils;

import java.util.LinkedHashMap;

/**
 * Both overridden methods catch any exception, pass it to Utils.show and return a string instead
 * of throwing, so a null input comes back as null.
 */
public class BanglaHandler implements StringHandler
{
	/**
	 * Ordered rules from key to replacement. formatToDisplay replaces keys in LinkedHashMap
	 * insertion order, so a key must be put before any shorter key it contains and before any rule
	 * whose output could contain it. Putting an existing key again changes its value but keeps its
	 * first position.
	 */
	public static final LinkedHashMap arrayReplacement = new LinkedHashMap();

	static {
		// Latin letters are replaced first, so Latin letters produced as output by later Bangla
		// rules are not rewritten again. Upper and lower case share one replacement, built from a
		// code point with Character.toChars.
		arrayReplacement.put( "a", new String(Character.toChars(61952)));
		arrayReplacement.put( "A", new String(Character.toChars(61952)));

		arrayReplacement.put( "b", new String(Character.toChars(61953)));
		arrayReplacement.put( "B", new String(Character.toChars(61953)));

		arrayReplacement.put( "c", new String(Character.toChars(61954)));
		arrayReplacement.put( "C", new String(Character.toChars(61954)));

		arrayReplacement.put( "d", new String(Character.toChars(61955)));
		arrayReplacement.put( "D", new String(Character.toChars(61955)));

		arrayReplacement.put( "e", new String(Character.toChars(61956)));
		arrayReplacement.put( "E", new String(Character.toChars(61956)));

		arrayReplacement.put( "f", new String(Character.toChars(61957)));
		arrayReplacement.put( "F", new String(Character.toChars(61957)));

		arrayReplacement.put( "g", new String(Character.toChars(61958)));
		arrayReplacement.put( "G", new String(Character.toChars(61958)));

		arrayReplacement.put( "h", new String(Character.toChars(61959)));
		arrayReplacement.put( "H", new String(Character.toChars(61959)));

		arrayReplacement.put( "i", new String(Character.toChars(61960)));
		arrayReplacement.put( "I", new String(Character.toChars(61960)));

		arrayReplacement.put( "j", new String(Character.toChars(61961)));
		arrayReplacement.put( "J", new String(Character.toChars(61961)));

		arrayReplacement.put( "k", new String(Character.toChars(61962)));
		arrayReplacement.put( "K", new String(Character.toChars(61962)));

		arrayReplacement.put( "l", new String(Character.toChars(61963)));
		arrayReplacement.put( "L", new String(Character.toChars(61963)));

		arrayReplacement.put( "m", new String(Character.toChars(61964)));
		arrayReplacement.put( "M", new String(Character.toChars(61964)));

		arrayReplacement.put( "n", new String(Character.toChars(61965)));
		arrayReplacement.put( "N", new String(Character.toChars(61965)));

		arrayReplacement.put( "o", new String(Character.toChars(61966)));
		arrayReplacement.put( "O", new String(Character.toChars(61966)));

		arrayReplacement.put( "p", new String(Character.toChars(61967)));
		arrayReplacement.put( "P", new String(Character.toChars(61967)));

		arrayReplacement.put( "q", new String(Character.toChars(61968)));
		arrayReplacement.put( "Q", new String(Character.toChars(61968)));

		arrayReplacement.put( "r", new String(Character.toChars(61969)));
		arrayReplacement.put( "R", new String(Character.toChars(61969)));

		arrayReplacement.put( "s", new String(Character.toChars(61970)));
		arrayReplacement.put( "S", new String(Character.toChars(61970)));

		arrayReplacement.put( "t", new String(Character.toChars(61971)));
		arrayReplacement.put( "T", new String(Character.toChars(61971)));

		arrayReplacement.put( "u", new String(Character.toChars(61972)));
		arrayReplacement.put( "U", new String(Character.toChars(61972)));

		arrayReplacement.put( "v", new String(Character.toChars(61973)));
		arrayReplacement.put( "V", new String(Character.toChars(61973)));

		arrayReplacement.put( "w", new String(Character.toChars(61974)));
		arrayReplacement.put( "W", new String(Character.toChars(61974)));

		arrayReplacement.put( "x", new String(Character.toChars(61975)));
		arrayReplacement.put( "X", new String(Character.toChars(61975)));

		arrayReplacement.put( "y", new String(Character.toChars(61976)));
		arrayReplacement.put( "Y", new String(Character.toChars(61976)));

		arrayReplacement.put( "z", new String(Character.toChars(61977)));
		arrayReplacement.put( "Z", new String(Character.toChars(61977)));

		// Two different code points map to the same vertical bar output.
		arrayReplacement.put( "\u09f7", "|");
		arrayReplacement.put( "\u0964", "|");

		// Curly quotes are replaced before the conjunct rules because several conjunct outputs,
		// such as those for চ্চ and ন্তু, contain these same quote characters and would otherwise
		// be changed again.
		arrayReplacement.put( "‘", "Ô");
		arrayReplacement.put( "’", "Õ");
		arrayReplacement.put( "“", "Ò");
		arrayReplacement.put( "”", "Ó");

		//start conjunct rules
		arrayReplacement.put( "্র্য", "ª¨" );
		// Longer clusters sit ahead of the pairs they contain. ম্প্র here is replaced before ম্প
		// further down; otherwise the pair rule would consume its start and leave ্র on its own.
		arrayReplacement.put( "ম্প্র", "¤cÖ" );
		arrayReplacement.put( "র\u200c্য", "i¨" );
		// ক্ষ্ম runs before ক্ষ and the single-letter rules; otherwise ক্ষ would match first and
		// leave ্ম behind.
		arrayReplacement.put( "ক্ষ্ম",  "²" );
		arrayReplacement.put( "ক্ক",  "°" );
		arrayReplacement.put( "ক্ট",  "±" );
		arrayReplacement.put( "ক্ত",  "³" );
		arrayReplacement.put( "ক্ব",  "K¡" );
		arrayReplacement.put( "স্ক্র",  "¯Œ" );
		arrayReplacement.put( "ষ্ক্র", "®Œ" );
		arrayReplacement.put( "ক্র",  "µ" );
		arrayReplacement.put( "ক্ল", "K¬" );
		arrayReplacement.put( "ঙ্ক্ষ",  "•¶" );
		arrayReplacement.put( "ক্ষ",  "¶" );
		arrayReplacement.put( "ক্স",  "·" );
		arrayReplacement.put( "গু",  "¸" );
		arrayReplacement.put( "গ্ধ",  "»" );
		arrayReplacement.put( "গ্ন",  "Mœ" );
		arrayReplacement.put( "গ্ম",  "M¥" );
		arrayReplacement.put( "গ্ল", "M\u00ad" );
		arrayReplacement.put( "গ্রু",  "Mªy" );
		arrayReplacement.put( "ঙ্ক",  "¼" );
		arrayReplacement.put( "ঙ্খ", "•L" );
		arrayReplacement.put( "ঙ্গ", "½" );
		arrayReplacement.put( "ঙ্ঘ", "•N" );
		arrayReplacement.put( "চ্ছ্ব",  "”Q¡" );
		arrayReplacement.put( "চ্চ",  "”P" );
		arrayReplacement.put( "চ্ছ",  "”Q" );
		arrayReplacement.put( "চ্ঞ",  "”T" );
		arrayReplacement.put( "জ্জ্ব", "¾¡" );
		arrayReplacement.put( "জ্জ", "¾" ); 
		arrayReplacement.put( "জ্ঝ", "À" );
		arrayReplacement.put( "জ্ঞ", "Á" );
		arrayReplacement.put( "জ্ব", "R¡" );
		arrayReplacement.put( "ঞ্চ", "Â" );
		arrayReplacement.put( "ঞ্ছ", "Ã" );
		arrayReplacement.put( "ঞ্জ", "Ä" );
		arrayReplacement.put( "ঞ্ঝ", "Å" );
		arrayReplacement.put( "ট্ট",  "Æ" );
		arrayReplacement.put( "ট্ব", "U¡" );
		arrayReplacement.put( "ট্ম", "U¥" );
		arrayReplacement.put( "ড্ড",  "Ç" );
		arrayReplacement.put( "ণ্ট",  "È" );
		arrayReplacement.put( "ণ্ঠ",  "É" );
		arrayReplacement.put( "ন্স", "Ý" );
		arrayReplacement.put( "ণ্ড",  "Ê" );
		arrayReplacement.put( "ন্তু",  "š‘" );
		arrayReplacement.put( "ণ্ব", "Y^" );
		// ত্ত্ব precedes ত্ত and ত্ব for the same reason: either pair rule would match first and
		// split the cluster.
		arrayReplacement.put( "ত্ত্ব",  "Ë¡" );
		arrayReplacement.put( "ত্ত",  "Ë" );
		arrayReplacement.put( "ত্থ", "Ì" );
		arrayReplacement.put( "ত্ন", "Zœ" );
		arrayReplacement.put( "ত্ম", "Z¥" );
		arrayReplacement.put( "ন্ত্ব", "š—¡" );
		arrayReplacement.put( "ত্ব", "Z¡" );
		arrayReplacement.put( "থ্ব",  "_¡" );
		arrayReplacement.put( "দ্গ", "˜M" );
		arrayReplacement.put( "দ্ঘ", "˜N" );
		arrayReplacement.put( "দ্দ",  "Ï" );
		arrayReplacement.put( "দ্ধ", "×" );
		arrayReplacement.put( "ন্দ্ব", "›Ø" );
		arrayReplacement.put( "দ্ব", "˜¡" );
		// Second put for দ্ব: the map keeps this value, and the key stays at the position of the
		// first put above.
		arrayReplacement.put( "দ্ব", "Ø" );
		arrayReplacement.put( "দ্ভ", "™¢" );
		arrayReplacement.put( "দ্ম", "Ù" );
		arrayReplacement.put( "দ্রু", "`ª“" );
		arrayReplacement.put( "ধ্ব", "aŸ" );
		arrayReplacement.put( "ধ্ম", "a¥" );
		arrayReplacement.put( "ন্ট",  "›U" );
		arrayReplacement.put( "ন্ঠ",  "Ú" );
		arrayReplacement.put( "ন্ড", "Û" );
		// ন্ত্র comes before ন্ত, and স্ত্র comes before ত্র, so a three-consonant cluster is
		// matched whole before the pair rules it overlaps.
		arrayReplacement.put( "ন্ত্র", "š¿" );
		arrayReplacement.put( "ন্ত", "š—" );
		arrayReplacement.put( "স্ত্র", "¯¿" );
		arrayReplacement.put( "ত্র", "Î" );
		arrayReplacement.put( "ন্থ", "š’" );
		arrayReplacement.put( "ন্দ", "›`" );
		arrayReplacement.put( "ন্ধ", "Ü" );
		arrayReplacement.put( "ন্ন", "bœ" );
		arrayReplacement.put( "ন্ব",  "š^" );
		arrayReplacement.put( "ন্ম", "b¥" );
		arrayReplacement.put( "প্ট", "Þ" );
		arrayReplacement.put( "প্ত", "ß" );
		arrayReplacement.put( "প্ন",  "cœ" );

		arrayReplacement.put( "প্প",  "à" );
		arrayReplacement.put( "প্ল",  "c\u00ad" );
		arrayReplacement.put( "প্স",  "á" );
		arrayReplacement.put( "ফ্ল", "d¬" );
		arrayReplacement.put( "ব্জ", "â" );
		arrayReplacement.put( "ব্দ", "ã" );
		arrayReplacement.put( "ব্ধ", "ä" );
		arrayReplacement.put( "ব্ব",  "eŸ" );
		arrayReplacement.put( "ব্ল", "e¬" );
		arrayReplacement.put( "ম্ভ্র", "¤£" );
		arrayReplacement.put( "ভ্র", "å" );
		arrayReplacement.put( "ম্ন", "gœ" );
		arrayReplacement.put( "ম্প", "¤ú" );
		arrayReplacement.put( "ম্ফ", "ç" );
		arrayReplacement.put( "ম্ব", "¤^" );
		arrayReplacement.put( "ম্ভ", "¤¢" );
		arrayReplacement.put( "ম্ম", "¤§" );
		arrayReplacement.put( "ম্ল", "¤\u00ad" );
		arrayReplacement.put( "্র", "ª" ); 
		// Consonant plus vowel sign pairs such as রু and রূ are whole keys, so they run before the
		// single-letter and vowel sign rules.
		arrayReplacement.put( "রু", "i“" );
		arrayReplacement.put( "রূ", "iƒ" );
		arrayReplacement.put( "ল্ক", "é" );
		arrayReplacement.put( "ল্গ", "ê" );
		arrayReplacement.put( "ল্ট", "ë" );
		arrayReplacement.put( "ল্ড", "ì" );
		arrayReplacement.put( "ল্প", "í" );
		arrayReplacement.put( "ল্ফ", "î" );
		arrayReplacement.put( "ল্ব", "j¦" );
		arrayReplacement.put( "ল্ম", "j¥" );
		arrayReplacement.put( "ল্ল", "j\u00ad" );
		arrayReplacement.put( "শু", "ï" );
		arrayReplacement.put( "শ্চ", "ð");
		arrayReplacement.put( "শ্ন", "kœ");
		arrayReplacement.put( "শ্ব", "k¦");
		arrayReplacement.put( "শ্ম", "k¥");
		arrayReplacement.put( "শ্ল", "k\u00ad");
		arrayReplacement.put( "ষ্ক", "®‹" );
		arrayReplacement.put( "ষ্ট",  "ó" );
		arrayReplacement.put( "ষ্ঠ", "ô");
		arrayReplacement.put( "ষ্ণ", "ò" );
		arrayReplacement.put( "ষ্প", "®ú" );
		arrayReplacement.put( "ষ্ফ", "õ" );
		arrayReplacement.put( "ষ্ম", "®§" );
		arrayReplacement.put( "স্ক", "¯‹" );
		arrayReplacement.put( "স্ট", "÷" );
		arrayReplacement.put( "স্খ", "ö" );
		arrayReplacement.put( "স্তু", "¯‘" );
		arrayReplacement.put( "স্ত", "¯—" );
		arrayReplacement.put( "স্থ", "¯’" );
		arrayReplacement.put( "স্ন", "mœ" );
		arrayReplacement.put( "স্প", "¯ú" );
		arrayReplacement.put( "স্ফ", "ù" );
		arrayReplacement.put( "স্ব", "¯^" );
		arrayReplacement.put( "স্ম", "¯§" );
		arrayReplacement.put( "স্ল", "¯\u00ad" );
		arrayReplacement.put( "হু", "û" );
		arrayReplacement.put( "হ্ণ", "nè" );
		arrayReplacement.put( "হ্ব", "nŸ" );
		arrayReplacement.put( "হ্ন", "ý" );
		arrayReplacement.put( "হ্ম", "þ" );
		arrayReplacement.put( "হ্ল", "n¬" );
		arrayReplacement.put( "হৃ",  "ü" );
		// reorderPrefixVowels has already moved র্ behind the cluster that follows it, so here it
		// stands after those consonants.
		arrayReplacement.put( "র্",  "©" );
		// Re-puts ্র: only the value changes, and the replacement still runs at the earlier
		// position where ্র was first added.
		arrayReplacement.put( "্র", "«" );
		arrayReplacement.put( "্য", "¨" );
		// A virama left over after all cluster rules gets its own output, so this rule must stay
		// after every key containing ্.
		arrayReplacement.put( "্", "&" );
		//end conjunct rules

		//start common bangla rules
		arrayReplacement.put( "আ", "Av" );
		// Independent vowels and consonants are replaced only after every cluster rule that
		// contains them.
		arrayReplacement.put( "অ", "A" );
		arrayReplacement.put( "ই", "B" );
		arrayReplacement.put( "ঈ", "C" );
		arrayReplacement.put( "উ", "D" );
		arrayReplacement.put( "ঊ", "E" );
		arrayReplacement.put( "ঋ", "F" );
		arrayReplacement.put( "এ", "G" );
		arrayReplacement.put( "ঐ", "H" );
		arrayReplacement.put( "ও", "I" );
		arrayReplacement.put( "ঔ", "J" );
		arrayReplacement.put( "ক", "K" );
		arrayReplacement.put( "খ", "L" );
		arrayReplacement.put( "গ", "M" );
		arrayReplacement.put( "ঘ", "N" );
		arrayReplacement.put( "ঙ", "O" );
		arrayReplacement.put( "চ", "P" );
		arrayReplacement.put( "ছ", "Q" );
		arrayReplacement.put( "জ", "R" );
		arrayReplacement.put( "ঝ", "S" );
		arrayReplacement.put( "ঞ", "T" );
		arrayReplacement.put( "ট", "U" );
		arrayReplacement.put( "ঠ", "V" );
		arrayReplacement.put( "ড", "W" );
		arrayReplacement.put( "ঢ", "X" );
		arrayReplacement.put( "ণ", "Y" );
		arrayReplacement.put( "ত", "Z" );
		arrayReplacement.put( "থ", "_" );
		arrayReplacement.put( "দ", "`" );
		arrayReplacement.put( "ধ", "a" );
		arrayReplacement.put( "ন", "b" );
		arrayReplacement.put( "প", "c" );
		arrayReplacement.put( "ফ", "d" );
		arrayReplacement.put( "ব", "e" );
		arrayReplacement.put( "ভ", "f" );
		arrayReplacement.put( "ম", "g" );
		arrayReplacement.put( "য", "h" );
		arrayReplacement.put( "র", "i" );
		arrayReplacement.put( "ল", "j" );
		arrayReplacement.put( "শ", "k" );
		arrayReplacement.put( "ষ", "l" );
		arrayReplacement.put( "স", "m" );
		arrayReplacement.put( "হ", "n" );
		arrayReplacement.put( "\u09dc", "o" );
		arrayReplacement.put( "\u09dd", "p" );
		arrayReplacement.put( "\u09df", "q" );
		arrayReplacement.put( "ৎ", "r" );
		// Bangla digits become ASCII digits. No later key contains a digit, so these outputs are
		// final.
		arrayReplacement.put( "০", "0" );
		arrayReplacement.put( "১", "1" );
		arrayReplacement.put( "২", "2" );
		arrayReplacement.put( "৩", "3" );
		arrayReplacement.put( "৪", "4" );
		arrayReplacement.put( "৫", "5" );
		arrayReplacement.put( "৬", "6" );
		arrayReplacement.put( "৭", "7" );
		arrayReplacement.put( "৮", "8" );
		arrayReplacement.put( "৯", "9" );
		// Vowel signs are replaced after consonants. A prefix sign reaching this point has already
		// been moved before its cluster.
		arrayReplacement.put( "া", "v" );
		arrayReplacement.put( "ি", "w" );
		arrayReplacement.put( "ী", "x" );
		arrayReplacement.put( "ু", "y" );
		arrayReplacement.put( "ূ", "~" );
		arrayReplacement.put( "ৃ", "…" );	
		arrayReplacement.put( "ে", "‡" );
		arrayReplacement.put( "ৈ", "‰" );
		arrayReplacement.put( "ৗ", "Š" );
		// These three signs are also accepted by isConsonant, so the reordering treats them like
		// consonants.
		arrayReplacement.put( "ং", "s" );
		arrayReplacement.put( "ঃ", "t" );
		arrayReplacement.put( "ঁ", "u" );

	}

	//start common bangla shaping handlers
	public static boolean isVirama( final char ch )
	{
		// 0x9CD is the virama (্) that joins consonants into a cluster.
		return ch == 0x9cd;
	}

	public static boolean isPrefixVowelSign( final char ch )
	{
		// Only ি, ৈ and ে count. Before formatToDisplay calls the reordering, it splits ো and ৌ
		// into ে plus a second part.
		return ( ch == 0x9bf ||  ch == 0x9c8 || ch == 0x9c7 );
	}

	public static boolean isConsonant( final char ch )
	{
		// Along with the main consonant block, the set accepts 0x0981 to 0x0983, 0x09CE and
		// 0x09DF, but not 0x09DC or 0x09DD, so a cluster walk stops at those two.
		return ( ch == 0x0995 ||  ch == 0x0996 ||
                 ch == 0x0997 ||  ch == 0x0998 ||
                 ch == 0x0999 ||  ch == 0x099a ||
                 ch == 0x099b ||  ch == 0x099c ||
                 ch == 0x099d ||  ch == 0x099e ||
                 ch == 0x099f ||  ch == 0x09a0 ||
                 ch == 0x09a1 ||  ch == 0x09a2 ||
                 ch == 0x09a3 ||  ch == 0x09a4 ||
                 ch == 0x09a5 ||  ch == 0x09a6 ||
                 ch == 0x09a7 ||  ch == 0x09a8 ||
                 ch == 0x09aa ||  ch == 0x09ab ||
                 ch == 0x09ac ||  ch == 0x09ad ||
                 ch == 0x09ae ||  ch == 0x09b6 ||
                 ch == 0x09b7 ||  ch == 0x09b8 ||
                 ch == 0x09b9 ||  ch == 0x09af ||
                 ch == 0x09b0 ||  ch == 0x09b2 ||
                 ch == 0x09df ||  ch == 0x0982 ||
                 ch == 0x0983 ||  ch == 0x0981 ||
                 ch == 0x09ce
		       );
	}

	/**
	 * Turns logical-order text into visual order in one left-to-right pass, rebuilding the string
	 * without changing its length. A prefix vowel sign moves in front of the consonant cluster it
	 * follows. A reph (র plus virama, where the র does not follow a virama) moves behind the
	 * cluster it precedes and carries along a prefix sign that ends that cluster.
	 * prefixStartMarkerIndex bounds each backward walk so that it never reaches into a group
	 * already moved.
	 */
	public static String reorderPrefixVowels( String inputString )
	{
		int prefixStartMarkerIndex = 0;
		for(int i = 0; i < inputString.length(); i++)
		{
			// A sign at index 0 has no cluster before it and stays where it is.
			if ( ( i < inputString.length() ) && ( i > 0 ) && isPrefixVowelSign( inputString.charAt( i ) ) )
			{
				// Walks back two characters at a time over consonant-virama pairs. For ক্তি, i is
				// 3, and the walk goes from ত at 2 to ক at 0, then stops because 0 is not above
				// prefixStartMarkerIndex.
				int startMarkerIndex = i - 1;
				while (
					( startMarkerIndex >= 0 ) && isConsonant( inputString.charAt( startMarkerIndex ) )
						&&
					( startMarkerIndex >= 0 ) && ( startMarkerIndex > prefixStartMarkerIndex ) && isVirama(inputString.charAt(startMarkerIndex - 1))
				) { startMarkerIndex -= 2; }
				// The sign moves to startMarkerIndex and the cluster shifts right by one, so ক্তি
				// becomes িক্ত. If the character before the sign is not a consonant, the sign
				// simply swaps with it. The character now at i is a consonant, so the next step
				// does not trigger this branch again.
				inputString = 
					inputString.substring( 0, startMarkerIndex ) +
					inputString.charAt( i ) +
					inputString.substring( startMarkerIndex, i ) +
					inputString.substring( i + 1 );
				// A later walk back must stay above i + 1, so it cannot pull consonants out of the
				// group just moved.
				prefixStartMarkerIndex = i + 1;
			}
			else if ( ( i < ( inputString.length() - 1) ) &&
					isVirama( inputString.charAt( i ) ) && ( inputString.charAt( i - 1 ) == 'র' ) &&
					( ( i - 2 ) < 0 || !( isVirama( inputString.charAt( i - 2 ) ) ) ) )
			{
				// Reph branch: the virama at i follows র and is not the last character.
				// prefixVowelSignStartMarkerIndex counts forward from i to the last consonant of
				// the following cluster. prefixVowelSignCharIndex becomes 1 only if a prefix sign
				// follows that consonant.
				int prefixVowelSignStartMarkerIndex = 1;
				int prefixVowelSignCharIndex = 0;
				try
				{
					// Steps over consonant-virama pairs. For র্ক্ত, i is 1 and the offset goes
					// from 1 to 3, landing on ত at index 4.
					while (
                        (
                            ( ( i + prefixVowelSignStartMarkerIndex ) < inputString.length() ) &&
                            isConsonant( inputString.charAt( i + prefixVowelSignStartMarkerIndex ) )
                        )
						&&
						(
                            ( i + prefixVowelSignStartMarkerIndex + 1 ) < inputString.length() ) && isVirama( inputString.charAt( i + prefixVowelSignStartMarkerIndex + 1 ) 
                        )
					)
					{
						prefixVowelSignStartMarkerIndex = prefixVowelSignStartMarkerIndex + 2;
					}
					if ( ( ( i + prefixVowelSignStartMarkerIndex ) < inputString.length() ) &&
							isConsonant( inputString.charAt( i + prefixVowelSignStartMarkerIndex ) ) &&
							( ( i + prefixVowelSignStartMarkerIndex + 1 ) < inputString.length() ) && 
							isPrefixVowelSign( inputString.charAt( i + prefixVowelSignStartMarkerIndex + 1 ) )
					)
					{
						prefixVowelSignCharIndex++;
					}
				}
				catch (final StringIndexOutOfBoundsException e) { }
				// Rebuilds the string as: the text before র, the optional prefix sign, the
				// cluster, then র and the virama, then the rest. র্কি becomes িকর্, and র্ক
				// becomes কর্.
				inputString =
						inputString.substring( 0, (i - 1 ) ) +
						inputString.substring( i + prefixVowelSignStartMarkerIndex + 1,
                            i + prefixVowelSignStartMarkerIndex + prefixVowelSignCharIndex + 1  ) +
						inputString.substring( i + 1, i + prefixVowelSignStartMarkerIndex + 1  ) +
						inputString.charAt( i - 1 ) + inputString.charAt( i ) +
						inputString.substring( i + prefixVowelSignStartMarkerIndex + prefixVowelSignCharIndex + 1 );
				// i now points at the moved virama, so the loop resumes after it and the relocated
				// র্ is not matched again. For র্কি, i becomes 3 and the loop ends.
				i = i + prefixVowelSignStartMarkerIndex + prefixVowelSignCharIndex;
				prefixStartMarkerIndex = i + 1;
			}
		}
		return inputString;
	}
	//end common bangla shaping handlers

	/**
	 * Simple reordering
	 */
	@Override
	public String formatInput(final String inputString)
	{
		// Defaults to the untouched input. This is also returned if anything throws or if no
		// prefix sign is found.
		String resultantString = inputString;
		try
		{
			// Works on a char array copy because the chandrabindu swap writes into it ahead of the
			// cursor.
			final char[] string = inputString.toCharArray();
			final StringBuilder result = new StringBuilder();
			final int length = string.length;
			boolean substitute = false;

			for ( int i = 0; i < length; i++ )
			{
				char c = string[i];

				// When ঁ is followed by া or ৗ, the two are swapped in the array so the vowel sign
				// comes first, and the cursor continues with that sign as c.
				if ((c == '\u0981') && //chandra binu
					(i+1 < length) && (((string[i+1] == '\u09be') || //aa kar
					string[i+1] == '\u09d7'))) //or au length mark
					{ //swap
						final char next = string[i+1];
						string[i+1] = c;
						c = string[i] = next;
					}
					// Keep the shape unchanged if the current character is not a pre-base vowel
					if (isPrefixVowelSign(c))
					{
						// Marks that the rebuilt string replaces the input; if no prefix sign is
						// seen, the whole pass is discarded.
						substitute = true;
						// ে, then a consonant, then া or ৗ is merged. For ে, ক, া the consonant is
						// appended, then ো, and i ends on the া, so the three characters become
						// কো.
						if (i + 2 < length && c == 0x09C7/*BengaliVowelSignE*/)
						{
							if (string[i+2] ==  		 0x09be/*BengaliVowelSignAA*/) //AA-Kar + E-kar = bengali o
							{
								result.append(string[++i]);
								result.append((char) 0x09cb/*BengaliVowelSignO*/);
								i+=1;
								continue;
							}
							else if (string[i+2] == 		 0x09d7/*BengaliAuLengthMark*/) //AU length mark + E-kar = bengali au kar
							{
								result.append(string[++i]);
								result.append((char) 0x09cc/*BengaliVowelSignAU*/);
								i+=1;
								continue;                                
							}
						}
						// A prefix sign at the very end has no following character, so '_' is
						// written before it as its base: ে alone becomes _ে.
						if( i == length-1 )
						{
							result.append('_');
						}
						else
							result.append(string[i+1]);
						// Otherwise the sign goes after the next character and i skips that
						// character, so ি followed by ক becomes কি.
						result.append(c);
						i++;
					}
					else {
						result.append(c);
					}
			}

			if (substitute) {
				resultantString = result.toString();                
			}
		}
		catch (final Exception e) { Utils.show(e); }
		return resultantString; 
	}


	@Override
	public String formatToDisplay(String inputString)
	{
		try
		{
			// Splits ো and ৌ into ে plus their second part, so that reorderPrefixVowels can move
			// the ে before the consonant.
			inputString = inputString.replace("\u09cb", "\u09c7\u09be");
			inputString = inputString.replace("\u09cc", "\u09c7\u09d7");
			inputString = reorderPrefixVowels( inputString );
			// Each rule is a String.replace over the whole text, applied in map order. A later key
			// can match the output of an earlier rule, but an earlier key never sees a later
			// rule's output.
			for (final Object o : arrayReplacement.entrySet())
			{
				final java.util.Map.Entry ent = (java.util.Map.Entry) o;
				inputString = inputString.replace( (String) ent.getKey(), (String) ent.getValue());
			}
		}
		catch (final Exception e) { Utils.show(e); }
		// On an exception, the string reached so far is returned, for example already split and
		// reordered but not yet mapped.
		return inputString;
	}
}
