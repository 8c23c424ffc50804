/*
 * Forward-only tag scanner over a string: each lookup starts at the cursor left by the last match,
 * so tags and attributes must be requested in document order; a missing one yields an empty
 * string.
 */
package unnamed;

/**
 * 简单的xml解析器，不验证
 */
public final class TagParser {

    private int    cursor = 0;
    private String source;

    public TagParser(String xml) {
        this.source = xml;
    }

    public final String getAttribute(String name) {
        // Needs a leading space and double quotes: for t it searches for ` t="`.
        return findBetween(new StringBuffer(" ").append(name).append("=\"").toString(), "\"", cursor);
    }

    public final String getTagContent(String name) {
        String close = new StringBuffer("</").append(name).append(">").toString();
        return findBetween(new StringBuffer("<").append(name).append(">").toString(), close, cursor);
    }

    private String findBetween(String startTag, String endTag, int offset) {
        String result = "";
        int i = source.indexOf(startTag, offset);
        if (i != -1) {
            int start = i + startTag.length();
            int end = source.indexOf(endTag, start);
            if (end != -1) {
                result = source.substring(start, end);
            }
            // The cursor stops at the closing delimiter; with no closer it becomes -1, which
            // indexOf treats as 0, restarting the next search.
            cursor = end;
        }
        return result;
    }
}
