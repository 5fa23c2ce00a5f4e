package it.nbf.menu;

/**
 * Defaults used when the App-Server gives no value.
 */
public class DefaultSettings
{
	/**
	 * Values here are in seconds; callers multiply by 1000 to get milliseconds.
	 */
	public static class Menu
	{
		/** Slide-menu animation seconds when pref_tad03 is not a number. */
		public static int animationSeconds = 1;
	}
}
