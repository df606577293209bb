/*
 * Drives the private video page opened from the drawer: patterns are drawn with synthetic touch
 * events on a PatternView, and the page's title, message, list and the files on disk are checked.
 * A first visit asks for a pattern twice to set it, a later visit compares a drawn pattern with
 * the stored one, and a change asks for the old pattern before taking a new one. Within a test the
 * stored pattern survives a back and reopen; cleanUp runs after each test.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.fragment.PrivateVideosFragment;
import com.talrotra.videoplayer.fragment.VideoListFragment;
import com.talrotra.videoplayer.widget.PatternView;
import com.videoplayer.diamond.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Private videos behind a drawn pattern, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateVideosTest {
	/**
	 * Cells run 0 to 8 row by row: L goes down the left column then along the bottom row; Z
	 * crosses the top row, passes the centre cell 4, then runs along the bottom.
	 */
	private static final int[] L_SHAPE = {0, 3, 6, 7, 8};
	private static final int[] Z_SHAPE = {0, 1, 2, 4, 6, 7, 8};
	private final AppDriver driver = new AppDriver();

	@After
	public void cleanUp() {
		driver.cleanUp();
	}

	private View view(int id) {
		// Ids are looked up under the private page's own view, so each call reads the page
		// attached at that moment.
		return driver.fragment(PrivateVideosFragment.class).getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Draws through the cells, numbered 0 to 8 row by row, with the finger's touch events.
	 */
	private void draw(int... cells) {
		PatternView pattern = (PatternView) view(R.id.pattern_view);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Each point is a cell's centre: cell 7 gives column 7 % 3 = 1 and row 7 / 3 = 2, so x
			// = width * 1.5 / 3 and y = height * 2.5 / 3.
			float x = pattern.getWidth() * (cells[i] % 3 + 0.5f) / 3;
			float y = pattern.getHeight() * (cells[i] / 3 + 0.5f) / 3;
			// All events share one down time; the first is DOWN and the rest are MOVEs one
			// millisecond apart, and an UP at the last point ends the gesture.
			pattern.dispatchTouchEvent(MotionEvent.obtain(down, down + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				pattern.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Idling lets whatever the view posts after the UP run before the caller reads any text.
		AppDriver.idle();
	}

	private List<?> drawn() throws Exception {
		// Reads the view's private pattern list by reflection to count the cells the last gesture
		// left drawn.
		Field field = PatternView.class.getDeclaredField("pattern");
		field.setAccessible(true);
		return (List<?>) field.get(view(R.id.pattern_view));
	}

	private void setPattern(int... cells) {
		draw(cells);
		// After the first draw the page asks for a confirming draw, and the second identical draw
		// stores the pattern.
		assertEquals("Draw the pattern again to confirm", text(R.id.message_text));
		draw(cells);
	}

	private void open() {
		driver.drawer(R.id.nav_private);
		// Gives the page 100 ms of idle time after the drawer opens it.
		AppDriver.idleFor(100);
	}

	@Test
	public void firstVisitSetsAPatternAndListsPrivateVideos() throws Exception {
		driver.video("Movies", ".secret.mp4#vvuu#", true);
		driver.video("Movies", "open.mp4", false);
		driver.start();
		open();
		assertEquals("Set a pattern", text(android.support.v4.R.id.title));
		draw(Z_SHAPE);
		// Reset discards the drawn Z and brings back the first prompt, so the L drawn next is the
		// one that gets set.
		view(R.id.reset).performClick();
		assertEquals("Draw a pattern to lock your private videos", text(R.id.message_text));
		setPattern(L_SHAPE);
		AppDriver.idleFor(1000);
		// A second after setting, the pattern area is gone and the list shows only the private
		// video.
		assertEquals(View.GONE, view(R.id.passwrod_area).getVisibility());
		assertEquals(Arrays.asList(".secret.mp4#vvuu#"), AppDriver.titles((ListView) view(io.vov.vitamio.R.id.video_list)));
	}

	@Test
	public void laterVisitRefusesAWrongPatternAndOpensOnTheRightOne() throws Exception {
		driver.start();
		open();
		setPattern(L_SHAPE);
		driver.back();
		open();
		assertEquals("Enter your pattern", text(android.support.v4.R.id.title));
		draw(Z_SHAPE);
		assertEquals("Wrong pattern, try again", text(R.id.message_text));
		// A wrong Z leaves all 7 cells drawn; a stroke from 0 to 8 then holds 3 cells, the centre
		// cell 4 lying between them.
		assertEquals(7, drawn().size());
		draw(0, 8);
		assertEquals(3, drawn().size());
		AppDriver.idleFor(2000);
		// After two seconds of idle time the drawn cells are cleared.
		assertTrue(drawn().isEmpty());
		draw(L_SHAPE);
		assertEquals("Correct pattern", text(R.id.message_text));
		// The right pattern opens the page, and with no private videos stored the empty view
		// shows.
		assertEquals(View.VISIBLE, view(R.id.list_empty).getVisibility());
	}

	@Test
	public void rowActionsOnPrivateVideos() throws Exception {
		File folder = new File(driver.video("Movies", ".a.mp4#vvuu#", true).getPath());
		driver.video("Movies", ".b.mp4#vvuu#", true);
		driver.video("Movies", ".c.mp4#vvuu#", true);
		driver.start();
		open();
		setPattern(L_SHAPE);
		ListView list = (ListView) view(io.vov.vitamio.R.id.video_list);

		AppDriver.rowAction(list, 0, R.id.hide);
		// Hide on a private row restores the plain name a.mp4, which puts it into the main video
		// list.
		assertTrue(new File(folder, "a.mp4").exists());
		assertEquals(Arrays.asList("a.mp4"), AppDriver.titles(driver.list(VideoListFragment.class, R.id.video_list)));

		AppDriver.rowAction(list, 0, R.id.rename);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The rename box shows the bare name b, without the dot, extension or suffix, and the
		// typed name is saved back in the private form.
		assertEquals("b", ((EditText) dialog.findViewById(R.id.edit_text)).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_text)).setText("renamed");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertTrue(new File(folder, ".renamed.mp4#vvuu#").exists());
		assertEquals(".renamed.mp4#vvuu#", AppDriver.titles(list).get(0));

		AppDriver.rowAction(list, 1, R.id.replay);
		// Replay on row 1 starts the player with index 1.
		assertEquals(1, driver.nextStarted().getIntExtra("index", -1));

		AppDriver.rowAction(list, 1, R.id.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertFalse(new File(folder, ".c.mp4#vvuu#").exists());
		// Delete removes the .c file from disk and its row from the list, leaving only the renamed
		// video.
		assertEquals(Arrays.asList(".renamed.mp4#vvuu#"), AppDriver.titles(list));

		// A file that cannot be deleted, here a folder that holds a file, keeps its row and record.
		new File(folder, ".renamed.mp4#vvuu#").delete();
		driver.file("Movies/.renamed.mp4#vvuu#", "inside");
		AppDriver.rowAction(list, 0, R.id.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertEquals("The file could not be deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(".renamed.mp4#vvuu#"), AppDriver.titles(list));
		// Two records remain, a.mp4 and the renamed video, as the failed delete kept its record.
		assertEquals(2, DbUtils.create(AppDriver.app()).findAll(Selector.from(VideoItem.class)).size());
	}

	@Test
	public void changePatternAsksForTheOldOneThenTakesANewOne() throws Exception {
		driver.start();
		open();
		setPattern(L_SHAPE);
		// Changing the pattern first asks for the old one; the right L leads to setting Z.
		driver.menu(R.id.action_change_password);
		assertEquals("Enter your old pattern", text(android.support.v4.R.id.title));
		draw(L_SHAPE);
		assertEquals("Set a pattern", text(android.support.v4.R.id.title));
		setPattern(Z_SHAPE);
		driver.back();
		open();
		// After the change the old L is refused and the new Z opens the page.
		draw(L_SHAPE);
		assertEquals("Wrong pattern, try again", text(R.id.message_text));
		draw(Z_SHAPE);
		assertEquals("Correct pattern", text(R.id.message_text));
	}

	@Test
	public void forgotPatternShowsItsNote() {
		driver.start();
		open();
		driver.menu(R.id.action_forget_password);
		// Forgetting the pattern only shows this note in a snackbar.
		assertEquals("Please reinstall this app to reset password.",
				((TextView) driver.activity.findViewById(R.id.snackbar_text)).getText().toString());
	}
}
