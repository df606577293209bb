/*
 * Checks the FileUtils name and size helpers as plain JUnit tests with no Android runner: the
 * hidden and display name pair, video detection by extension, base name and extension splitting,
 * and size formatting.
 */
package com.talrotra.videoplayer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The file name rules that scanning, hiding, renaming and the lists rest on.
 */
public class FileUtilsTest {

	@Test
	public void hiddenAndDisplayNamesAreAnInversePair() {
		String hidden = FileUtils.getHiddenName("clip.mp4");
		assertTrue(hidden.startsWith(".") && hidden.contains("#vvuu#"));
		assertEquals("clip.mp4", FileUtils.getDisplayName(hidden));
		// Hiding an already hidden name or a blank gives "", and the display name of a name
		// without the marker is "", even for a dot file.
		assertEquals("", FileUtils.getHiddenName(hidden));
		assertEquals("", FileUtils.getHiddenName(" "));
		assertEquals("", FileUtils.getDisplayName("clip.mp4"));
		assertEquals("", FileUtils.getDisplayName(".profile"));
	}

	@Test
	public void videosAreKnownByExtensionInAnyCase() {
		assertTrue(FileUtils.isVideoFile("a.MP4"));
		assertTrue(FileUtils.isVideoFile("b.mkv"));
		assertFalse(FileUtils.isVideoFile("notes.txt"));
		// A bare "mp4" with no dot is not a video, so the extension must follow a dot.
		assertFalse(FileUtils.isVideoFile("mp4"));
		assertEquals("holiday", FileUtils.getBaseName("holiday.mp4"));
		assertEquals("mp4", FileUtils.getExtension("holiday.mp4"));
	}

	@Test
	public void sizesTakeTheLargestFittingUnit() {
		// 820 is below 1024 and stays in bytes with no decimal; 1536 * 1024 = 1,572,864 is 1.5
		// times 1024 * 1024, so units step by 1024 and larger units print one decimal.
		assertEquals("820 B", FileUtils.formatSize(820));
		assertEquals("1.5 MB", FileUtils.formatSize(1536 * 1024));
		assertEquals("2.0 GB", FileUtils.formatSize(2L * 1024 * 1024 * 1024));
	}
}
