/*
 * Integer constants ranking app access levels, from User at 0 up to Developer at 3.
 */
package ru.lanriza.basecambgc32.app;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formUri = "http://crashes.example/crash/index.php"
)
public class ViewLevel {
	public static int User = 0;
	public static int AdvancedUser = 1;
	public static int Expert = 2;
	public static int Developer = 3;
}
