/*
 * Builds the grammar screen on its own and checks that choosing the Up item, android.R.id.home,
 * finishes it.
 */
package ms.biblical.greek.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The grammar screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GrammarActivityTest {

	@Test
	public void upFinishesIt() {
		GrammarActivity grammar = Robolectric.buildActivity(GrammarActivity.class).setup().get();
		shadowOf(grammar).clickMenuItem(android.R.id.home);
		assertTrue(grammar.isFinishing());
	}
}
