/*
 * Turns a one-character string into spoken text: a named symbol's localized string, a
 * capital-letter template filled with the letter, or the character itself. The Context constructor
 * resolves each symbol's string resource name to an id once, into a char-keyed sparse array, so
 * describeCharacter only does lookups. The no-argument constructor leaves the array empty, so only
 * the capital-letter and plain cases apply. getStringResource is a separate name-to-text lookup,
 * and a pattern is kept for runs of three or more identical punctuation characters.
 */
package com.belnelor.keycryptm.ui;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.regex.Pattern;

public final class SymbolSpeech {

  public SymbolSpeech() {
  }

  /**
   * Instance initializers, including symbolNames, run before this body even though they are
   * declared below it. A name with no matching resource is stored as 0, which describeCharacter
   * treats the same as an unlisted character.
   */
  public SymbolSpeech(Context context) {
    symbolNames.put((int) '&', resourceIdOf(context, "zix_symbol_ampersand"));
    symbolNames.put((int) '<', resourceIdOf(context, "zix_symbol_angle_bracket_left"));
    symbolNames.put((int) '>', resourceIdOf(context, "zix_symbol_angle_bracket_right"));
    symbolNames.put((int) '\'', resourceIdOf(context, "zix_symbol_apostrophe"));
    symbolNames.put((int) '*', resourceIdOf(context, "zix_symbol_asterisk"));
    symbolNames.put((int) '@', resourceIdOf(context, "zix_symbol_at_sign"));
    symbolNames.put((int) '\\', resourceIdOf(context, "zix_symbol_backslash"));
    symbolNames.put((int) '•', resourceIdOf(context, "zix_symbol_bullet"));
    symbolNames.put((int) '^', resourceIdOf(context, "zix_symbol_caret"));
    symbolNames.put((int) '¢', resourceIdOf(context, "zix_symbol_cent"));
    symbolNames.put((int) ':', resourceIdOf(context, "zix_symbol_colon"));
    symbolNames.put((int) ',', resourceIdOf(context, "zix_symbol_comma"));
    symbolNames.put((int) '©', resourceIdOf(context, "zix_symbol_copyright"));
    symbolNames.put((int) '{', resourceIdOf(context, "zix_symbol_curly_bracket_left"));
    symbolNames.put((int) '}', resourceIdOf(context, "zix_symbol_curly_bracket_right"));
    symbolNames.put((int) '°', resourceIdOf(context, "zix_symbol_degree"));
    symbolNames.put((int) '÷', resourceIdOf(context, "zix_symbol_division"));
    symbolNames.put((int) '$', resourceIdOf(context, "zix_symbol_dollar_sign"));
    symbolNames.put((int) '…', resourceIdOf(context, "zix_symbol_ellipsis"));
    symbolNames.put((int) '—', resourceIdOf(context, "zix_symbol_em_dash"));
    symbolNames.put((int) '–', resourceIdOf(context, "zix_symbol_en_dash"));
    symbolNames.put((int) '€', resourceIdOf(context, "zix_symbol_euro_sign"));
    symbolNames.put((int) '!', resourceIdOf(context, "zix_symbol_exclamation_mark"));
    symbolNames.put((int) '`', resourceIdOf(context, "zix_symbol_grave_accent"));
    symbolNames.put((int) '-', resourceIdOf(context, "zix_symbol_hyphen_minus"));
    symbolNames.put((int) '„', resourceIdOf(context, "zix_symbol_low_double_quote"));
    symbolNames.put((int) '×', resourceIdOf(context, "zix_symbol_multiplication"));
    // Newline and space get names as well, so these whitespace characters are described instead of
    // returned as-is.
    symbolNames.put((int) '\n', resourceIdOf(context, "zix_symbol_new_line"));
    symbolNames.put((int) '¶', resourceIdOf(context, "zix_symbol_paragraph_mark"));
    symbolNames.put((int) '(', resourceIdOf(context, "zix_symbol_parenthesis_left"));
    symbolNames.put((int) ')', resourceIdOf(context, "zix_symbol_parenthesis_right"));
    symbolNames.put((int) '%', resourceIdOf(context, "zix_symbol_percent"));
    symbolNames.put((int) '.', resourceIdOf(context, "zix_symbol_period"));
    symbolNames.put((int) 'π', resourceIdOf(context, "zix_symbol_pi"));
    symbolNames.put((int) '#', resourceIdOf(context, "zix_symbol_pound"));
    symbolNames.put((int) '£', resourceIdOf(context, "zix_symbol_pound_sterling"));
    symbolNames.put((int) '?', resourceIdOf(context, "zix_symbol_question_mark"));
    symbolNames.put((int) '"', resourceIdOf(context, "zix_symbol_quotation_mark"));
    symbolNames.put((int) '®', resourceIdOf(context, "zix_symbol_registered_trademark"));
    symbolNames.put((int) ';', resourceIdOf(context, "zix_symbol_semicolon"));
    symbolNames.put((int) '/', resourceIdOf(context, "zix_symbol_slash"));
    symbolNames.put((int) ' ', resourceIdOf(context, "zix_symbol_space"));
    symbolNames.put((int) '[', resourceIdOf(context, "zix_symbol_square_bracket_left"));
    symbolNames.put((int) ']', resourceIdOf(context, "zix_symbol_square_bracket_right"));
    symbolNames.put((int) '√', resourceIdOf(context, "zix_symbol_square_root"));
    symbolNames.put((int) '™', resourceIdOf(context, "zix_symbol_trademark"));
    symbolNames.put((int) '_', resourceIdOf(context, "zix_symbol_underscore"));
    symbolNames.put((int) '|', resourceIdOf(context, "zix_symbol_vertical_bar"));
    symbolNames.put((int) '¥', resourceIdOf(context, "zix_symbol_yen_sign"));
    symbolNames.put((int) '¬', resourceIdOf(context, "zix_symbol_not_sign"));
    symbolNames.put((int) '¦', resourceIdOf(context, "zix_symbol_broken_bar"));
    symbolNames.put((int) 'µ', resourceIdOf(context, "zix_symbol_micro_sign"));
    symbolNames.put((int) '≈', resourceIdOf(context, "zix_symbol_almost_equals"));
    symbolNames.put((int) '≠', resourceIdOf(context, "zix_symbol_not_equals"));
    symbolNames.put((int) '¤', resourceIdOf(context, "zix_symbol_currency_sign"));
    symbolNames.put((int) '§', resourceIdOf(context, "zix_symbol_section_sign"));
    symbolNames.put((int) '↑', resourceIdOf(context, "zix_symbol_upwards_arrow"));
    symbolNames.put((int) '←', resourceIdOf(context, "zix_symbol_leftwards_arrow"));
    symbolNames.put((int) '·', resourceIdOf(context, "zix_symbol_middle_dot"));
    // Both the standard and the fullwidth won sign share one spoken name.
    symbolNames.put((int) '₩', resourceIdOf(context, "zix_symbol_won_sign"));
    symbolNames.put((int) '￦', resourceIdOf(context, "zix_symbol_won_sign"));
    symbolNames.put((int) '=', resourceIdOf(context, "zix_symbol_equals"));
    symbolNames.put((int) '~', resourceIdOf(context, "zix_symbol_wave"));
  }

  private final SparseIntArray symbolNames = new SparseIntArray();
  /**
   * Matches a listed punctuation character followed by at least two copies of itself, so "!!!"
   * matches and "!!" does not.
   */
  private static final Pattern UNINTELLIGIBLE_REPEATING_SYMBOLS_PATTERN = Pattern
    .compile("([\\-\\\\/|!@#$%^&*\\(\\)=_+\\[\\]\\{\\}.?;'\":<>])\\1{2,}");

  private static int resourceIdOf(final Context context, final String name) {
    // A null context yields 0, the same id getIdentifier returns for a missing name.
    if (context == null) {
      return 0;
    }
    return context.getResources().getIdentifier(name, "string", context.getPackageName());
  }

  /**
   * Resolves a string resource by name in this app's package, giving null for a null context or an
   * unknown name.
   */
  public static String getStringResource(final Context context, final String name) {
    if (context == null) {
      return null;
    }
    final int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
    if (id == 0) {
      return null;
    }
    return context.getResources().getString(id);
  }

  public final CharSequence describeCharacter(final Context context, final CharSequence s) {
    // Null, empty and multi-character input is returned unchanged; a character outside the basic
    // plane has length 2 and also comes back as-is.
    if (s == null || s.length() != 1) {
      return s;
    }
    final char c = s.charAt(0);
    // The char widens to its code to form the key; get returns 0 for absent keys.
    final int id = symbolNames.get(c);
    if (id != 0) {
      // Strings are resolved with the caller's context, not the one given to the constructor.
      return context.getString(id);
    } else if (Character.isUpperCase(c)) {
      return context.getString(resourceIdOf(context, "zix_template_capital_letter"),
          Character.toString(c));
    } else {
      return Character.toString(c);
    }
  }
}
