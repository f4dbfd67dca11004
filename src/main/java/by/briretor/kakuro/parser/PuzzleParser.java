/*
 * Base class for parsers returning puzzle meta info lists keyed by an int in a SparseArray.
 */
package by.briretor.kakuro.parser;

import android.content.Context;
import android.util.SparseArray;

import by.briretor.kakuro.serialization.proto.PuzzleMetaInfoProto;

import java.util.List;

public abstract class PuzzleParser {
  protected final Context ctx;

  public PuzzleParser(Context ctx) {
    // The application context is kept so no shorter-lived context is held.
    this.ctx = ctx.getApplicationContext();
  }

  public abstract SparseArray<List<PuzzleMetaInfoProto.PuzzleMetaInfo>> parse();
}
