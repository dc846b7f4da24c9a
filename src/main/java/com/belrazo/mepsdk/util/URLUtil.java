package com.belrazo.mepsdk.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtil {

	public static final String Expression = "\\b(?:mailto:)?([\\w.]+@[-a-z\\d]+(?:\\.[-a-z\\d]+){1,2})\\b|\\b((?:((?:ftp|file|https?):\\/\\/)|(www\\.))([-a-z\\d]+(?:\\.[-a-z\\d]+)*(?:\\:\\d+)?(\\?[^\\/\\{\\}\\s\\[\\]]+)?(?:\\/[^\\/\\{\\}\\s\\[\\]]*)*\\/?))(?=(?:$|[\\s\\n\\)\\]]))(?!([^\\[](.*?)|\\s*)\\[\\/(url|img)\\])";

	/**
	 * Applies the transform filter to a match and makes sure the result starts
	 * with one of the given schemes, adding "mailto:" for addresses with "@"
	 * and the first scheme otherwise.
	 */
	private static final String normalizeUrl(String url, String[] schemes, Matcher matcher, Linkify.TransformFilter filter) {
		if (filter != null) {
			url = filter.transformUrl(matcher, url);
		}

		boolean hasPrefix = false;

		for (int i = 0; i < schemes.length; i++) {
			if (url.regionMatches(true, 0, schemes[i], 0, schemes[i].length())) {
				hasPrefix = true;

				// Fix capitalization if necessary
				if (!url.regionMatches(false, 0, schemes[i], 0, schemes[i].length())) {
					url = schemes[i] + url.substring(schemes[i].length());
				}

				break;
			}
		}

		if (!hasPrefix && schemes.length > 0) {
			if (url.contains("@")) {
				url = "mailto:" + url;
			} else {
				url = schemes[0] + url;
			}
		}
		return url;
	}

	/**
	 * Whatever scheme is given, links are normalized against the fixed prefix list in the
	 * seven-argument overload.
	 */
	public static final void addLinks(TextView text, Pattern p, String scheme,
									  Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
		addLinks(text, p, null, null, matchFilter, transformFilter);
	}

	/**
	 * Returns true only when the pattern finds no link, including text whose links all sit inside
	 * [url] or [img] tags.
	 */
	public static boolean isBBCodeUrl(String msg) {
		Pattern p = Pattern.compile(Expression, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(msg);
		if (m.find()) {
			return false;
		}
		return true;
	}

	public static void removeURLUnderLine(TextView textView) {
		String msg = textView.getText().toString();
		Pattern p = Pattern.compile(Expression, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(msg);
		if (m.find()) {
			// Clearing the auto-link mask keeps setText from running the built-in linkifier over
			// the spans added here.
			textView.setAutoLinkMask(0);
			textView.setLinksClickable(true);
			URLUtil.addLinks(textView, p, "", null, null);
		}
	}

    /**
     * Applies a regex to a Spannable turning the matches into
     * links.
     *
     * @param text       TextView whose text is to be marked-up with inserted spans. This cannot be null.
     * @param pattern    Regex pattern to be matched.
     * @param matchFilter     The filter that is used to allow the client code additional control
     *                   over which pattern matches are to be converted into links.
     * @param transformFilter Filter to transform text match to url
     */
    public static void addLinks(TextView text, Pattern pattern, String scheme, String[] schemes,
                                Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
        SpannableString spannable = SpannableString.valueOf(text.getText());

        if (addLinks(text, spannable, pattern, scheme, schemes, matchFilter, transformFilter)) {
            text.setText(spannable);
        }
    }

    /**
     * Applies a regex to a Spannable turning the matches into
     * links.
     *
     * @param text       TextView whose text is to be marked-up with inserted spans. This cannot be null.
     * @param spannable  The spannable text to be marked-up with inserted spans. This cannot be null.
     * @param pattern    Regex pattern to be matched.
     * @param matchFilter     The filter that is used to allow the client code additional control
     *                   over which pattern matches are to be converted into links.
     * @param transformFilter Filter to transform text match to url
     */
    public static final boolean addLinks(TextView text, Spannable spannable, Pattern pattern, String scheme, String[] schemes, Linkify.MatchFilter matchFilter,
										 Linkify.TransformFilter transformFilter) {
		String[] prefixes = new String[]{
				"http://",
				"https://",
				"ftp://",
				"mailto:"
		};

        boolean hasMatches = false;

        Matcher m = pattern.matcher(spannable);

        while (m.find()) {
            int start = m.start();
            int end = m.end();
            boolean allow = true;

            if (matchFilter != null) {
                allow = matchFilter.acceptMatch(spannable, start, end);
            }

            if (allow) {
				String url = normalizeUrl(m.group(0), prefixes, m, transformFilter);
				// Exclusive bounds keep text typed at either edge out of the link.
				spannable.setSpan(new NoUnderLineClickSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				hasMatches = true;
			}
		}

        return hasMatches;
    }


}
