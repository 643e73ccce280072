/*
 * Describes single characters with string resources. The context constructor maps each symbol
 * character to a resource id looked up by name. translate turns a one-character sequence into that
 * resource's text, an upper-case letter into the capital-letter template filled with the letter,
 * and any other single character into itself. Sequences that are null or not exactly one char long
 * come back unchanged. The map is filled only in the constructor and read only by translate.
 */
package com.belnelor.keycryptm;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.regex.Pattern;

/**
 * Converts symbol characters into readable descriptions taken from string
 * resources.
 */
public final class SymbolTranslator {

    static {
        // Pattern for a symbol repeated three or more times in a row; compiled but not kept
        Pattern.compile("([\\-\\\\/|!@#$%^&*\\(\\)=_+\\[\\]\\{\\}.?;'\":<>])\\1{2,}");
    }

    /**
     * Leaves the map empty, so translate then returns every single character as itself, except
     * upper-case letters, which still go through the capital-letter template.
     */
    public SymbolTranslator() {
    }

    /**
     * Builds a map of symbol characters to their description resource ids.
     */
    public SymbolTranslator(Context context) {
        // Every lookup happens here, once. A name that no resource matches, or a null context,
        // stores 0, which translate treats as an unmapped character. Field initializers run before
        // this body, so the map exists even though it is declared further down.
        symbolNames.put('&',
                getSymbolResourceId(context, "zix_symbol_ampersand"));
        symbolNames.put('<',
                getSymbolResourceId(context, "zix_symbol_angle_bracket_left"));
        symbolNames.put('>',
                getSymbolResourceId(context, "zix_symbol_angle_bracket_right"));
        symbolNames.put('\'',
                getSymbolResourceId(context, "zix_symbol_apostrophe"));
        symbolNames.put('*',
                getSymbolResourceId(context, "zix_symbol_asterisk"));
        symbolNames.put('@',
                getSymbolResourceId(context, "zix_symbol_at_sign"));
        symbolNames.put('\\', getSymbolResourceId(context,
                "zix_symbol_backslash"));
        symbolNames.put('\u2022',
                getSymbolResourceId(context, "zix_symbol_bullet"));
        symbolNames.put('^', getSymbolResourceId(context, "zix_symbol_caret"));
        symbolNames.put('\u00a2',
                getSymbolResourceId(context, "zix_symbol_cent"));
        symbolNames.put(':', getSymbolResourceId(context, "zix_symbol_colon"));
        symbolNames.put(',', getSymbolResourceId(context, "zix_symbol_comma"));
        symbolNames.put('\u00a9',
                getSymbolResourceId(context, "zix_symbol_copyright"));
        symbolNames.put('{', getSymbolResourceId(context,
                "zix_symbol_curly_bracket_left"));
        symbolNames.put('}', getSymbolResourceId(context,
                "zix_symbol_curly_bracket_right"));
        symbolNames.put('\u00b0',
                getSymbolResourceId(context, "zix_symbol_degree"));
        symbolNames.put('\u00f7',
                getSymbolResourceId(context, "zix_symbol_division"));
        symbolNames.put('$',
                getSymbolResourceId(context, "zix_symbol_dollar_sign"));
        symbolNames.put('\u2026',
                getSymbolResourceId(context, "zix_symbol_ellipsis"));
        symbolNames.put('\u2014',
                getSymbolResourceId(context, "zix_symbol_em_dash"));
        symbolNames.put('\u2013',
                getSymbolResourceId(context, "zix_symbol_en_dash"));
        symbolNames.put('\u20ac', getSymbolResourceId(context,
                "zix_symbol_euro"));
        symbolNames.put('!', getSymbolResourceId(context,
                "zix_symbol_exclamation_mark"));
        symbolNames.put('`', getSymbolResourceId(context,
                "zix_symbol_grave_accent"));
        symbolNames.put('-', getSymbolResourceId(context,
                "zix_symbol_hyphen_minus"));
        symbolNames.put('\u201e', getSymbolResourceId(context,
                "zix_symbol_low_double_quote"));
        symbolNames.put('\u00d7', getSymbolResourceId(context,
                "zix_symbol_multiplication"));
        // Newline and, further down, space are mapped too, so whitespace typed alone gets a
        // description.
        symbolNames.put('\n',
                getSymbolResourceId(context, "zix_symbol_new_line"));
        symbolNames.put('\u00b6', getSymbolResourceId(context,
                "zix_symbol_paragraph_mark"));
        symbolNames
                .put('(', getSymbolResourceId(context,
                        "zix_symbol_parenthesis_left"));
        symbolNames.put(')', getSymbolResourceId(context,
                "zix_symbol_parenthesis_right"));
        symbolNames.put('%', getSymbolResourceId(context,
                "zix_symbol_percent"));
        symbolNames
                .put('.', getSymbolResourceId(context, "zix_symbol_period"));
        symbolNames.put('\u03c0', getSymbolResourceId(context, "zix_symbol_pi"));
        symbolNames
                .put('#', getSymbolResourceId(context, "zix_symbol_pound"));
        symbolNames.put('\u00a3', getSymbolResourceId(context,
                "zix_symbol_pound_sterling"));
        symbolNames.put('?', getSymbolResourceId(context,
                "zix_symbol_question_mark"));
        symbolNames.put('\"', getSymbolResourceId(context,
                "zix_symbol_quotation_mark"));
        symbolNames.put('\u00ae', getSymbolResourceId(context,
                "zix_symbol_registered_trademark"));
        symbolNames.put(';', getSymbolResourceId(context,
                "zix_symbol_semicolon"));
        symbolNames.put('/', getSymbolResourceId(context, "zix_symbol_slash"));
        symbolNames.put(' ', getSymbolResourceId(context, "zix_symbol_space"));
        symbolNames.put('[', getSymbolResourceId(context,
                "zix_symbol_square_bracket_left"));
        symbolNames.put(']', getSymbolResourceId(context,
                "zix_symbol_square_bracket_right"));
        symbolNames.put('\u221a', getSymbolResourceId(context,
                "zix_symbol_square_root"));
        symbolNames.put('\u2122', getSymbolResourceId(context,
                "zix_symbol_trademark"));
        symbolNames.put('_',
                getSymbolResourceId(context, "zix_symbol_underscore"));
        symbolNames.put('|',
                getSymbolResourceId(context, "zix_symbol_vertical_bar"));
        symbolNames.put('\u00a5',
                getSymbolResourceId(context, "zix_symbol_yen"));

        // These later entries are added the same way; their order does not matter because each
        // character is a distinct key.
        symbolNames.put('\u00ac',
                getSymbolResourceId(context, "zix_symbol_not_sign"));
        symbolNames.put('\u00a6',
                getSymbolResourceId(context, "zix_symbol_broken_bar"));
        symbolNames.put('\u00b5',
                getSymbolResourceId(context, "zix_symbol_micro_sign"));
        symbolNames.put('\u2248', getSymbolResourceId(context,
                "zix_symbol_almost_equals"));
        symbolNames.put('\u2260',
                getSymbolResourceId(context, "zix_symbol_not_equals"));
        symbolNames.put('\u00a4', getSymbolResourceId(context,
                "zix_symbol_currency_sign"));
        symbolNames.put('\u00a7',
                getSymbolResourceId(context, "zix_symbol_section_sign"));
        symbolNames.put('\u2191',
                getSymbolResourceId(context, "zix_symbol_upwards_arrow"));
        symbolNames.put('\u2190', getSymbolResourceId(context,
                "zix_symbol_leftwards_arrow"));
        symbolNames.put('\u00b7',
                getSymbolResourceId(context, "zix_symbol_middle_dot"));
        symbolNames.put('\u20a9',
                getSymbolResourceId(context, "zix_symbol_won_sign"));
        // U+20A9 and the full-width U+FFE6 share one description resource, so both read the same.
        symbolNames.put('\uffe6',
                getSymbolResourceId(context, "zix_symbol_won_sign"));
    }

    /**
     * Keys are chars widened to int. A missing key reads as 0, the same value stored for an
     * unresolved name.
     */
    private final SparseIntArray symbolNames = new SparseIntArray();

    /**
     * Returns the string resource id for the given name, or 0 if the context is
     * null or the resource cannot be found.
     */
    private static int getSymbolResourceId(Context context, String name) {
        // getIdentifier returns 0 when no string resource of that name exists in the context's
        // package.
        return (context == null)
                ? 0
                : context.getResources().getIdentifier(name, "string",
                        context.getPackageName());
    }

    /**
     * Returns a string with the given name, or null if the context is null or
     * the resource cannot be found.
     */
    public static String getStringByName(Context context, String name) {
        if (context == null)
            return null;
        // Resolves the name on each call, so it needs no constructor map. A missing name gives
        // null rather than an exception.
        int resourceId = context.getResources().getIdentifier(name, "string",
                context.getPackageName());
        // A found id is read through getString, so the text comes from the context's current
        // resources.
        return (resourceId == 0) ? null : context.getResources().getString(
                resourceId);
    }

    /**
     * Translates the given character sequence into a readable string based
     * on the symbol description map. If the given character sequence is not a
     * single character it is returned unchanged. An upper-case letter is
     * described with the capital letter template; any other unmapped
     * character is returned as a string.
     * 
     * @param context The context used to resolve the strings.
     * @param cs The character sequence to translate.
     * @return The translated description, or the character itself if
     *         a translation could not be found.
     */
    public final CharSequence translate(Context context, CharSequence cs) {
        // Examples: "&" gives the ampersand resource text, "A" gives the capital-letter template
        // filled with "A", "a" stays "a", and "ab" comes back as is. A character outside the Basic
        // Multilingual Plane has length 2 and so is returned unchanged.
        if ((cs == null) || (cs.length() != 1))
            return cs;
        char ch = cs.charAt(0);
        // Ids were resolved against the constructor's context; this call reads them through the
        // context passed in.
        int id = symbolNames.get(ch);
        if (id == 0) {
            // Checked only when the character has no entry, and the template id is resolved by
            // name on every call.
            if (Character.isUpperCase(ch)) {
                int capitalResId = getSymbolResourceId(context,
                        "zix_template_capital_letter");
                return context
                        .getString(capitalResId, Character.toString(ch));
            }
            // Lower-case letters, digits and unlisted symbols end here.
            return Character.toString(ch);
        }
        // getString with the stored id returns the description text from the passed context's
        // resources.
        return context.getString(id);
    }
}
