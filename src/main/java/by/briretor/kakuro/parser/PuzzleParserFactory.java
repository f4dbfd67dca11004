/*
 * Creates a ProtoPuzzleParser, the only parser kind built here.
 */
package by.briretor.kakuro.parser;

import android.content.Context;

public class PuzzleParserFactory {
  public static PuzzleParser newProtoParser(Context ctx) {
    return new ProtoPuzzleParser(ctx);
  }
}
