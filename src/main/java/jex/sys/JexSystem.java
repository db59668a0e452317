package jex.sys;

/**
 * Boolean.getBoolean is true only for "true", case ignored; unset gives false.
 */
public class JexSystem
{
	// the log caster's switch: the JVM system property jex.debug (-Djex.debug=true), read on each call
	public static boolean isDebugMode()
	{
		return Boolean.getBoolean("jex.debug");
	}
}
