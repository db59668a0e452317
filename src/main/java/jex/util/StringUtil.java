package jex.util;

public class StringUtil
{
	// true for null, empty or white space only
	public static boolean isBlank(String str)
	{
		// trim drops only chars up to U+0020, so a no-break space counts as text.
		return str == null || str.trim().isEmpty();
	}
}
