package unnamed;

import java.util.Vector;

/**
 * <br>
 * XmlTagParser is a very small XML tag parser. It assumes that tags are
 * well formed and matched.
 */
public final class XmlTagParser {

    /**
     * Search position is static and shared by all calls, so the public calls are synchronized.
     */
    private static int depth = 0;

	/** Returns the first value of the specified tag inside a given string.
	 **/
    public static synchronized String getTagValue(String tag, String manifest) {
		return findTagValue(tag, manifest, true);	
    }
	
	private static String findTagValue(String tag, String manifest, boolean reset) {
	    String retVal = null;

	    String start = new StringBuffer().append("<").append(tag).append(">").toString();
	    String end = new StringBuffer().append("</").append(tag).append(">").toString();
		
		// reset the depth
		if (reset) {
		    depth = 0;
		}
		// Both tags are searched from the same position, so nested or reordered tags give wrong or
		// failing substrings.
		int startIndex = manifest.indexOf(start, depth);
		int endIndex = manifest.indexOf(end, depth);
		// With no match, depth is left as it was and null is returned, which ends the loop in
		// getTagValues.
		if (startIndex != -1 && endIndex != -1) {
		    retVal = manifest.substring(startIndex + start.length(), endIndex);

			// record where we've been
			depth = endIndex + end.length();
		}
		
		// Arabic text is reshaped before it is returned; each value in getTagValues is shaped too.
		if (ArabicText.hasArabic(retVal)) {
		    retVal = ArabicText.shapeArabic(retVal);
		}
		return retVal;
	}
    
    /** 
     * Returns a vector of values for the specified tag. Useful when the
     * xml string contains multiple matches of the tag and vales will be
     * returned in the order of top-down. 
     * @return a vector containing all the matches of the specified tag, empty
     * if none found.
     */
    public static synchronized Vector getTagValues(final String tag, final String manifest) {
		final Vector vRetVal = new Vector(0,2);

		// loop through all possible matches, this works on the idea
		// that the function will adjust the depth by itself
		String match = findTagValue(tag, manifest, true);
		while (match != null) {
		    vRetVal.addElement(match);
			match = findTagValue(tag, manifest, false);
		}
		return vRetVal;
	}	
}
