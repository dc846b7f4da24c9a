/*
 * Supplies regex-to-replacement tables for BBCode handling and rewrites list markup into item
 * tags. getCovertMap turns nonstandard tag forms into canonical ones, and keeps insertion order so
 * a caller iterating it applies the rules in the order they are put. getFilterMap maps each tag
 * pattern to the group that holds its inner text, for reducing BBCode to plain content.
 * bbcodeListParse works on raw strings, wrapping each item of every [list] block in [li] tags.
 * Each call builds a new map.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helper class with convertion Maps for BBCode Parser.
 */
public class BBCodeMaps {

    /**
     *
     * @return Map with BBCode convert expression as String Key and replacement expression as String Value
     */
    public static Map<String, String> getCovertMap() {
        // Order matters here: for example "[img=100x50]a.png[/img]" first becomes "[img width=100
        // height=50]a.png[/img]", and inside "[url=L]...[/url]" the next rule then yields "[img
        // link=L width=100 height=50]a.png[/img]".
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The lazy [\S\s] group spans newlines but ends at the first closing tag, so an inner [ul]
        // block closes the outer match early.
        map.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]", "[list]$1[/list]");
        map.put("\\[img=(.+?)x(.+?)\\](.+?)\\[/img\\]", "[img width=$1 height=$2]$3[/img]");
        map.put("\\[url=(.+?)\\]\\[img(.+?)\\[/img\\]\\[/url\\]", "[img link=$1$2[/img]");
        // A tag wrapped inside a bare url is moved outside it: "[url][b]x[/b][/url]" gives $1="b",
        // $2="x", $3="/b", so "[b][url=x]x[/url][/b]".
        map.put("\\[url\\]\\[(.+?)\\](.+?)\\[(.+?)\\]\\[/url\\]", "[$1][url=$2]$2[/url][$3]");
        // "[url]abc[/url]" becomes "[url=abc]abc[/url]"; the pattern needs "]" right after "url",
        // so the button forms below are not matched here.
        map.put("\\[url\\](.+?)\\[/url\\]", "[url=$1]$1[/url]");
        map.put("\\[url type=\"button\"\\](.+?)\\[/url\\]", "[button=$1]$1[/button]");
        // "[url=L type=\"button\"]Go[/url]" becomes "[button=L]Go[/button]", keeping the link
        // target and the label apart.
        map.put("\\[url=(.+?) type=\"button\"\\](.+?)\\[/url\\]", "[button=$1]$2[/button]");
        return map;
    }

    /**
     *
     * @return Map with BBCode tags as String Key and the captured content group as String Value for filtering all BBCodes
     * For Example: .replaceAll("\\[b\\]([\\S\\s]+?)\\[/b\\]", "$1");
     */
    public static Map<String,String> getFilterMap(){
        // HashMap iteration order is unspecified, so overlapping patterns such as the two img
        // forms or the two url forms may be applied in either order.
        HashMap<String, String> simpleBbcodeRules = new HashMap();
        simpleBbcodeRules.put("\\[b\\]([\\S\\s]+?)\\[/b\\]", "$1");
        simpleBbcodeRules.put("\\[i\\]([\\S\\s]+?)\\[/i\\]", "$1");
        simpleBbcodeRules.put("\\[u\\]([\\S\\s]+?)\\[/u\\]", "$1");
        simpleBbcodeRules.put("\\[s\\]([\\S\\s]+?)\\[/s\\]", "$1");
        // Only the inner text is kept and the size value is dropped: "[size=12]hi[/size]" becomes
        // "hi".
        simpleBbcodeRules.put("\\[size=(.+?)\\]([\\S\\s]+?)\\[/size\\]", "$2");
        simpleBbcodeRules.put("\\[center\\]([\\S\\s]+?)\\[/center\\]", "$1");
        simpleBbcodeRules.put("\\[left\\]([\\S\\s]+?)\\[/left\\]", "$1");
        simpleBbcodeRules.put("\\[right\\]([\\S\\s]+?)\\[/right\\]", "$1");
        simpleBbcodeRules.put("\\[img\\]([\\S\\s]+?)\\[/img\\]", "$1");
        // "(.+?)" needs at least one character after "img", so a bare [img] tag is handled only by
        // the previous rule.
        simpleBbcodeRules.put("\\[img(.+?)\\]([\\S\\s]+?)\\[/img\\]", "$2");
        simpleBbcodeRules.put("\\[color=(.+?)\\]([\\S\\s]+?)\\[/color\\]", "$2");
        simpleBbcodeRules.put("\\[quote\\]([\\S\\s]+?)\\[/quote\\]", "$1");
        simpleBbcodeRules.put("\\[quote=(.+?)\\]([\\S\\s]+?)\\[/quote\\]", "$2");
        // This pattern also matches "[url=...]" tags, so it overlaps the next rule; both keep
        // group 2.
        simpleBbcodeRules.put("\\[url(.+?)\\]([\\S\\s]+?)\\[/url\\]", "$2");
        simpleBbcodeRules.put("\\[url=(.+?)\\]([\\S\\s]+?)\\[/url\\]", "$2");
        simpleBbcodeRules.put("\\[list\\]([\\S\\s]+?)\\[/list\\]", "$1");
        simpleBbcodeRules.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]", "$1");
        simpleBbcodeRules.put("\\[ol\\]([\\S\\s]+?)\\[/ol\\]", "$1");
        simpleBbcodeRules.put("\\[li\\]([\\S\\s]+?)\\[/li\\]", "$1");
        simpleBbcodeRules.put("\\[code\\]([\\S\\s]+?)\\[/code\\]", "$1");
        simpleBbcodeRules.put("\\[table\\]([\\S\\s]+?)\\[/table\\]", "$1");
        simpleBbcodeRules.put("\\[tr\\]([\\S\\s]+?)\\[/tr\\]", "$1" );
        simpleBbcodeRules.put("\\[td\\]([\\S\\s]+?)\\[/td\\]", "$1" );
        simpleBbcodeRules.put("\\[th\\]([\\S\\s]+?)\\[/th\\]", "$1");
        simpleBbcodeRules.put("\\[youtube\\]([\\S\\s]+?)\\[/youtube\\]", "$1");
        simpleBbcodeRules.put("\\[mxButton=(.+?)\\]([\\S\\s]+?)\\[/mxButton\\]", "$2");

        // The patterns are case-sensitive, so the uppercase forms get their own entries; mixed
        // case such as "[Img]" matches neither set.
        simpleBbcodeRules.put("\\[B\\]([\\S\\s]+?)\\[/B\\]", "$1");
        simpleBbcodeRules.put("\\[I\\]([\\S\\s]+?)\\[/I\\]", "$1");
        simpleBbcodeRules.put("\\[U\\]([\\S\\s]+?)\\[/U\\]", "$1");
        simpleBbcodeRules.put("\\[S\\]([\\S\\s]+?)\\[/S\\]", "$1");
        simpleBbcodeRules.put("\\[SIZE=(.+?)\\]([\\S\\s]+?)\\[/SIZE\\]", "$2");
        simpleBbcodeRules.put("\\[CENTER\\]([\\S\\s]+?)\\[/CENTER\\]", "$1");
        simpleBbcodeRules.put("\\[LEFT\\]([\\S\\s]+?)\\[/LEFT\\]", "$1");
        simpleBbcodeRules.put("\\[RIGHT\\]([\\S\\s]+?)\\[/RIGHT\\]", "$1");
        simpleBbcodeRules.put("\\[IMG\\]([\\S\\s]+?)\\[/IMG\\]", "$1");
        simpleBbcodeRules.put("\\[IMG(.+?)\\]([\\S\\s]+?)\\[/IMG\\]", "$2");
        simpleBbcodeRules.put("\\[COLOR=(.+?)\\]([\\S\\s]+?)\\[/COLOR\\]", "$2");
        simpleBbcodeRules.put("\\[QUOTE\\]([\\S\\s]+?)\\[/QUOTE\\]", "$1");
        simpleBbcodeRules.put("\\[QUOTE=(.+?)\\]([\\S\\s]+?)\\[/QUOTE\\]", "$2");
        simpleBbcodeRules.put("\\[URL(.+?)\\]([\\S\\s]+?)\\[/URL\\]", "$2");
        simpleBbcodeRules.put("\\[URL=(.+?)\\]([\\S\\s]+?)\\[/URL\\]", "$2");
        simpleBbcodeRules.put("\\[LIST\\]([\\S\\s]+?)\\[/LIST\\]", "$1");
        simpleBbcodeRules.put("\\[UL\\]([\\S\\s]+?)\\[/UL\\]", "$1");
        simpleBbcodeRules.put("\\[OL\\]([\\S\\s]+?)\\[/OL\\]", "$1");
        simpleBbcodeRules.put("\\[LI\\]([\\S\\s]+?)\\[/LI\\]", "$1");
        simpleBbcodeRules.put("\\[CODE\\]([\\S\\s]+?)\\[/CODE\\]", "$1");
        simpleBbcodeRules.put("\\[TABLE\\]([\\S\\s]+?)\\[/TABLE\\]", "$1");
        simpleBbcodeRules.put("\\[TR\\]([\\S\\s]+?)\\[/TR\\]", "$1" );
        simpleBbcodeRules.put("\\[TD\\]([\\S\\s]+?)\\[/TD\\]", "$1" );
        simpleBbcodeRules.put("\\[TH\\]([\\S\\s]+?)\\[/TH\\]", "$1");
        simpleBbcodeRules.put("\\[YOUTUBE\\]([\\S\\s]+?)\\[/YOUTUBE\\]", "$1");
        simpleBbcodeRules.put("\\[MXBUTTON=(.+?)\\]([\\S\\s]+?)\\[/MXBUTTON\\]", "$2");

        //for IFRAME
        simpleBbcodeRules.put("\\[iframe\\]([\\S\\s]+?)\\[/iframe\\]", "$1");
        simpleBbcodeRules.put("\\[iframe(.+?)\\]([\\S\\s]+?)\\[/iframe\\]", "$2");

        return simpleBbcodeRules;
    }


    /**
     * Helper method for making nested structure of [list] BBCode tags.
     *
     * @param bbCode BBCode with overlapped [list] and [li] tags which require correct structure.
     * @return BBCode with correct structure [list]-[li] tags.
     */
    public static String bbcodeListParse(String bbCode) {
        final String findTag1 = "[list]", findTag2 = "[/list]";

        int bbcodeStart = 0;
        // Each pass takes the next [list] from bbcodeStart; the loop stops when no [list] is left
        // or one has no closing [/list] after it.
        while (bbCode.indexOf(findTag1, bbcodeStart)!=-1) {
            int listStart = bbCode.indexOf(findTag1, bbcodeStart);
            int listEnd = bbCode.indexOf(findTag2, listStart);
            if (listEnd == -1) break;
            listEnd += findTag2.length();
            String span = bbCode.substring(listStart, listEnd);
            String originalSpan = bbCode.substring(listStart, listEnd);
            // All list tags inside the span are stripped and lines starting with "*" turn into
            // "[*]" markers; "[list]\n*a\n*b[/list]" gives "[*]a[*]b".
            String content = span.replace(findTag1, "").replace(findTag2, "").replaceAll("\n\\*", "[*]");
            if (content.contains("[*]")) {
                // Splitting "[*]a[*]b" gives "", "a" and "b"; empty pieces and lone newlines are
                // dropped, giving "[li]a[/li][li]b[/li]".
                String[] array = content.split("\\[\\*\\]");
                StringBuilder tmp = new StringBuilder();
                for (String s : array) {
                    if (!TextUtils.isEmpty(s) && !TextUtils.equals("\n", s)) {
                        tmp.append("[li]"+s+"[/li]");
                    }
                }
                content = tmp.toString();
            }
            // A newline just before a closing item tag is removed, so an item "a\n" ends as
            // "a[/li]".
            String result = (findTag1 + content + findTag2).replaceAll("\n\\[/li\\]", "[/li]");
            // Content without markers becomes one item, but "." does not match newlines, so
            // multi-line content without markers is left unwrapped.
            if (!result.contains("[li]")) {
                result = result.replaceAll("\\[list\\](.+?)\\[/list\\]", "[list][li]$1[/li][/list]");
            }
            bbcodeStart = listEnd;
            // The rebuilt block replaces the first occurrence of the original block text in the
            // string.
            bbCode = bbCode.substring(0, bbCode.indexOf(originalSpan)) + result + bbCode.substring(bbCode.indexOf(originalSpan) + originalSpan.length(), bbCode.length());
        }

        return bbCode;
    }

}
