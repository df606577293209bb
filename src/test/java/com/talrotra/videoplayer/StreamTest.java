/*
 * Drives the streams page through AppDriver under Robolectric. The test opens the page from the
 * drawer, types addresses and presses play, then checks four things: the button's enabled state,
 * the "path" extra of the started intent, the cleared field and the saved list. It then plays one
 * saved row, removes another and reopens the page to see that the removal stayed. The helpers look
 * views up in StreamFragment's current view on every call rather than holding one, so they find
 * the new view after the page is opened again.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotra.videoplayer.fragment.StreamFragment;
import com.videoplayer.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The streams page, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {
	private final AppDriver driver = new AppDriver();

	private View view(int id) {
		return driver.fragment(StreamFragment.class).getView().findViewById(id);
	}

	private ListView streams() {
		return (ListView) view(R.id.stream_list);
	}

	private String url(int position) {
		// Asks the adapter to build the row for a position with no view to reuse, so the text
		// comes from the adapter's data whether or not the list has laid that row out.
		View row = streams().getAdapter().getView(position, null, streams());
		return ((TextView) row.findViewById(com.google.android.gms.R.id.url)).getText().toString();
	}

	/**
	 * Each play must start an intent carrying the address, empty the field and put the address at
	 * row 0, so the newest address heads the list.
	 */
	private void play(String address) {
		((EditText) view(R.id.stream_address)).setText(address);
		view(R.id.btn_play).performClick();
		assertEquals(address, driver.nextStarted().getStringExtra("path"));
		assertEquals("", ((EditText) view(R.id.stream_address)).getText().toString());
		assertEquals(address, url(0));
	}

	@Test
	public void playSavesTheAddressAndSavedOnesPlayOrAreRemoved() {
		driver.start();
		driver.drawer(R.id.nav_stream);
		// Play is disabled both with no text and with spaces only, so blank input counts as empty.
		assertFalse(view(R.id.btn_play).isEnabled());
		((EditText) view(R.id.stream_address)).setText("   ");
		assertFalse(view(R.id.btn_play).isEnabled());
		play("http://localhost/first");
		play("http://localhost/second");

		// After the two plays "second" is row 0 and "first" is row 1, so tapping row 1 must start
		// "first".
		AppDriver.tap(streams(), 1);
		assertEquals("http://localhost/first", driver.nextStarted().getStringExtra("path"));

		// Clicking the remove button of a row built for position 0 removes "second" and leaves one
		// row.
		streams().getAdapter().getView(0, null, streams()).findViewById(R.id.remove_btn).performClick();
		assertEquals(1, streams().getAdapter().getCount());
		// Going back and reopening the page builds a new adapter, so the count of 1 shows the
		// removal was kept, not only dropped from the old list.
		driver.back();
		driver.drawer(R.id.nav_stream);
		assertEquals(1, streams().getAdapter().getCount());
		assertEquals("http://localhost/first", url(0));
	}
}
