/*
 * Loads the binary manifest asset puzzles/mapping.jet in one read and decodes it as a Manifest.
 * Each group's meta info list goes into a SparseArray keyed by group size. Any exception along the
 * way is logged as a warning, and null is returned.
 */
package by.briretor.kakuro.parser;

import android.content.Context;
import android.util.SparseArray;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.serialization.proto.ManifestProto;
import by.briretor.kakuro.serialization.proto.PuzzleGroupProto;
import by.briretor.kakuro.serialization.proto.PuzzleMetaInfoProto;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.List;

public class ProtoPuzzleParser extends PuzzleParser {
  private static final String TAG = ProtoPuzzleParser.class.getSimpleName();

  private static final String MAPPING_FILE = "puzzles/mapping.jet";

  public ProtoPuzzleParser(Context ctx) {
    super(ctx);
  }

  @Override
  public SparseArray<List<PuzzleMetaInfoProto.PuzzleMetaInfo>> parse() {
    try {
      Log.d(TAG, "parsing...");

      // Starting at minus the start time and later adding the end time leaves the elapsed time.
      // For example, -1000 + 1012 = 12 ms.
      long diff = -System.currentTimeMillis();

      SparseArray<List<PuzzleMetaInfoProto.PuzzleMetaInfo>> result =
          new SparseArray<List<PuzzleMetaInfoProto.PuzzleMetaInfo>>();

      BufferedInputStream in = new BufferedInputStream(ctx.getAssets().open(MAPPING_FILE));
      // The buffer is sized from available(). A read shorter than that throws, and the catch below
      // turns it into null.
      byte[] buffer = new byte[in.available()];
      int read = in.read(buffer);
      in.close();

      if (read != buffer.length) {
        throw new RuntimeException("mapping was read partly");
      }

      ManifestProto.Manifest manifest = ManifestProto.Manifest.parseFrom(buffer);
      List<PuzzleGroupProto.PuzzleGroup> groups = manifest.getGroupsList();
      for (PuzzleGroupProto.PuzzleGroup g : groups) {

        List<PuzzleMetaInfoProto.PuzzleMetaInfo> list =
            new ArrayList<PuzzleMetaInfoProto.PuzzleMetaInfo>();
        // If two groups share a size, the later group's list replaces the earlier one.
        result.put(g.getSize(), list);
        list.addAll(g.getInfosList());
      }

      diff += System.currentTimeMillis();

      Log.d(TAG, "parsed in " + diff + " ms");

      return result;
    } catch (Exception ex) {
      Log.w(TAG, "error while parsing proto mapping", ex);

      return null;
    }
  }
}
