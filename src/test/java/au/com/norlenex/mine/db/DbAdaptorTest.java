/*
 * Checks DbAdaptor's progress table on a fresh database: with no rows the read gives null, and
 * repeated submits for a level keep a single row holding the larger time.
 */
package au.com.norlenex.mine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.com.norlenex.mine.GameProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The progress rule Challenges relies on: one row per level, the most time left kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DbAdaptorTest {

	@Test
	public void progressKeepsTheMostTimeLeftPerLevelInLevelOrder() {
		DbAdaptor db = new DbAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		assertNull(db.getGameProgress());
		db.submitGameProgress(3, 5000);
		db.submitGameProgress(1, 9000);
		db.submitGameProgress(3, 7000);
		// 2000 is below the 9000 already kept for level 1, so it is dropped, while level 3's 7000
		// replaces its 5000.
		db.submitGameProgress(1, 2000);
		GameProgress[] stored = db.getGameProgress();
		db.close();
		assertEquals(2, stored.length);
		// Rows come back in ascending level order even though level 3 was submitted first.
		assertEquals(1, stored[0].getLevelCode());
		assertEquals(9000, stored[0].getBest());
		assertEquals(3, stored[1].getLevelCode());
		assertEquals(7000, stored[1].getBest());
	}
}
