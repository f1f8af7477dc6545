/*
 * Robolectric tests of the Challenges screen. Progress is written through DbAdaptor, either before
 * the activity is built or followed by a pause and resume. Rows are then read back through the
 * list's adapter, and taps are checked by the intent they start. Two helpers, row and tap, do the
 * reading and tapping for both tests.
 */
package au.com.norlenex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.norlenex.mine.db.DbAdaptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The challenge list shows locked, unlocked and completed rows from the stored progress.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

	/** The row the list shows at a position: name, aim, best text and medal image. */
	static String[] row(Challenges screen, int position) {
		ListView list = screen.findViewById(R.id.challengelistview);
		// A null convertView makes the adapter build a fresh row view, so each call reflects the
		// screen's current data.
		View v = list.getAdapter().getView(position, null, list);
		ImageView medal = v.findViewById(R.id.medal);
		// The medal comes back as its resource id in text, or as an empty string when the row
		// shows no image, so rows compare as plain strings.
		return new String[] { ((TextView) v.findViewById(R.id.levelname)).getText().toString(),
				((TextView) v.findViewById(R.id.levelaim)).getText().toString(),
				((TextView) v.findViewById(R.id.levelbest)).getText().toString(),
				medal.getDrawable() == null ? "" : "" + shadowOf(medal.getDrawable()).getCreatedFromResId() };
	}

	static Intent tap(Challenges screen, int position) {
		ListView list = screen.findViewById(R.id.challengelistview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Returns null when the tap started nothing, as it does for a locked row.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void progressCompletesRowsWithMedalsAndUnlocksTheNext() {
		ActivityController<Challenges> c = Robolectric.buildActivity(Challenges.class, new Intent()).setup();
		Challenges screen = c.get();
		String locked = screen.getString(R.string.locked);
		// With no stored progress there are 11 rows, and only the first is named. Every other row
		// shows the locked text and "???".
		assertEquals(11, ((ListView) screen.findViewById(R.id.challengelistview)).getAdapter().getCount());
		assertEquals(screen.getString(R.string.challenge_one), row(screen, 0)[0]);
		assertEquals(screen.getString(R.string.challenge_one_desc), row(screen, 0)[1]);
		assertEquals("", row(screen, 0)[2]);
		for (int i = 1; i < 11; i++) {
			assertEquals(locked, row(screen, i)[0]);
			assertEquals("???", row(screen, i)[1]);
		}
		// A locked row starts no activity.
		assertNull(tap(screen, 1));
		GameSettings started = (GameSettings) tap(screen, 0).getSerializableExtra("gamesettings");
		assertEquals(0, started.getId());
		assertEquals(180, started.getAimBronze());

		// Challenge one: 180 s for bronze, 150 s left is a 30 s run, gold under 80 s.
		// Challenge two: 240 s for bronze, 100 s left is a 140 s run, silver under 200 s.
		DbAdaptor db = new DbAdaptor(screen);
		db.open();
		db.submitGameProgress(0, 150000);
		db.submitGameProgress(1, 100000);
		db.close();
		// The screen reads progress again on resume. Without this cycle the rows would still show
		// the state loaded at setup.
		c.pause().resume();

		String best = screen.getString(R.string.your_best) + ": ";
		String seconds = " " + screen.getString(R.string.seconds);
		// The best time is the aim minus the time left: 180 - 150 = 30 seconds for challenge one,
		// and 240 - 100 = 140 seconds for challenge two.
		assertEquals(best + 30 + seconds, row(screen, 0)[2]);
		assertEquals("" + R.drawable.gold, row(screen, 0)[3]);
		assertEquals(best + 140 + seconds, row(screen, 1)[2]);
		assertEquals("" + R.drawable.silver, row(screen, 1)[3]);
		// Completing challenge two unlocks challenge three, which has no best time yet. Challenge
		// four stays locked.
		assertEquals(screen.getString(R.string.challenge_three), row(screen, 2)[0]);
		assertEquals("", row(screen, 2)[2]);
		assertEquals(locked, row(screen, 3)[0]);
		assertEquals(1, ((GameSettings) tap(screen, 1).getSerializableExtra("gamesettings")).getId());
		assertEquals(2, ((GameSettings) tap(screen, 2).getSerializableExtra("gamesettings")).getId());
		// The locked row still starts nothing after the unlocks.
		assertNull(tap(screen, 3));
	}

	@Test
	public void levelCodeWithATypeUnlocksByItsSubtype() {
		// 1000 packs type 1 and subtype 0: challenge one complete, so challenge two is playable
		DbAdaptor db = new DbAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		db.submitGameProgress(1000, 150000);
		db.close();
		// The activity is built only after the write, so it sees the progress when it is created.
		Challenges screen = Robolectric.buildActivity(Challenges.class, new Intent()).setup().get();
		assertEquals(screen.getString(R.string.challenge_two), row(screen, 1)[0]);
		// Only the next challenge unlocks; challenge three stays locked.
		assertEquals(screen.getString(R.string.locked), row(screen, 2)[0]);
	}
}
