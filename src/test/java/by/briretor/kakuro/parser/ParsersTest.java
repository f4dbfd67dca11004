/*
 * Checks two asset parsers against the packaged assets. The proto mapping is checked against the
 * bytes of puzzles.jet, and FlowersMapParser against the flower map in one texture folder and a
 * folder that has none.
 */
package by.briretor.kakuro.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import by.briretor.kakuro.R;
import by.briretor.kakuro.serialization.proto.PuzzleMetaInfoProto.PuzzleMetaInfo;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/** The mapping names every group, and its puzzles cover puzzles.jet end to end without overlap. */
	@Test
	public void mappingCoversTheArchive() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SparseArray<List<PuzzleMetaInfo>> map = PuzzleParserFactory.newProtoParser(ctx).parse();
		int[] ids = ctx.getResources().getIntArray(R.array.puzzle_group_ids);
		// The map holds one puzzle list per group id.
		assertEquals(ids.length, map.size());
		// end is the running offset: walking the groups in puzzle_group_ids order, each puzzle
		// must start exactly where the previous one ended.
		int end = 0;
		for (int id : ids) {
			for (PuzzleMetaInfo info : map.get(id)) {
				assertEquals(id + "", end, info.getOffset());
				end += info.getLength();
			}
		}
		InputStream archive = ctx.getAssets().open("puzzles/puzzles.jet");
		// The last puzzle's end must equal the bytes available from the opened archive.
		assertEquals(archive.available(), end);
		archive.close();
	}

	@Test
	public void flowerMapReadsPointsInOrder() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<Point> points = new FlowersMapParser(ctx.getAssets(), "textures/w480/").parse();
		assertEquals(6, points.size());
		assertEquals(new Point(30, 40), points.get(0));
		assertEquals(new Point(280, 124), points.get(5));
		// A folder without a flower map parses to null, not an empty list.
		assertNull(new FlowersMapParser(ctx.getAssets(), "textures/none/").parse());
	}
}
