/*
 * Builds a PuzzleModel from a protobuf Puzzle made of blocks, each giving a hint position, an
 * orientation, a sum and the answer digits of its run. Grid size comes from resource arrays
 * indexed alike by group id. Each block writes or reuses its hint cell, then writes empty cells
 * for its answers, and any position left unset becomes a solid cell.
 */
package by.briretor.kakuro.puzzle;

import android.content.Context;
import android.content.res.Resources;

import by.briretor.kakuro.R;
import by.briretor.kakuro.puzzle.PuzzleModel.Cell;
import by.briretor.kakuro.puzzle.PuzzleModel.EmptyCell;
import by.briretor.kakuro.puzzle.PuzzleModel.HintCell;
import by.briretor.kakuro.puzzle.PuzzleModel.SolidCell;
import by.briretor.kakuro.serialization.proto.BlockProto.Block;
import by.briretor.kakuro.serialization.proto.BlockProto.Block.Orientation;
import by.briretor.kakuro.serialization.proto.PuzzleProto.Puzzle;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PuzzleModelAdapter {
    public PuzzleModel buildPuzzleModel(Context ctx, int groupId, int puzzleId, Puzzle proto) {
        Resources res = ctx.getResources();
        int[] ids = res.getIntArray(R.array.puzzle_group_ids);
        // The id resource array must be sorted for binarySearch; an id that is not in it gives a
        // negative index, and the method then returns null.
        int index = Arrays.binarySearch(ids, groupId);

        if (index < 0) return null;

        int[] widthList = res.getIntArray(R.array.puzzle_group_width);
        int[] heightList = res.getIntArray(R.array.puzzle_group_height);
        int width = widthList[index];
        int height = heightList[index];
        Cell[][] cells = (Cell[][]) Array.newInstance(Cell.class, height, width);

        List<Block> blocks = proto.getBlocksList();
        Iterator<Block> iterator = blocks.iterator();
        while (iterator.hasNext()) {
            Block block = iterator.next();
            final int x = block.getX();
            final int y = block.getY();
            Orientation orientation = block.getOrientation();
            // A hint cell shared by a horizontal and a vertical block is reused, so it ends up
            // with both sums; any other value at that position is replaced.
            Cell cell = cells[y][x];
            HintCell hintCell;
            if (cell instanceof HintCell) {
                hintCell = (HintCell) cell;
            } else {
                hintCell = new HintCell();
                cells[y][x] = hintCell;
            }

            int hintValue = block.getHint();
            switch (orientation) {
                case HORIZONTAL: {
                    hintCell.setHorizontalHint(hintValue);
                    break;
                }
                case VERTICAL: {
                    hintCell.setVerticalHint(hintValue);
                }
            }

            // The block's answer cells follow the hint cell in its direction.
            List<Integer> answers = block.getAnswersList();
            int size = answers.size();
            switch (orientation) {
                case HORIZONTAL: {
                    // Example: a horizontal block at x 2, y 1 with answers [3, 5] puts 3 in
                    // cells[1][3] and 5 in cells[1][4].
                    for (int i = x + 1; i < x + 1 + size; i++) {
                        cells[y][i] = new EmptyCell(answers.get(i - x - 1));
                    }
                    break;
                }
                case VERTICAL: {
                    for (int i = y + 1; i < y + 1 + size; i++) {
                        cells[i][x] = new EmptyCell(answers.get(i - y - 1));
                    }
                }
            }
        }

        // Fills positions no block touched so the model has no null entries.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (cells[i][j] == null) {
                    cells[i][j] = new SolidCell();
                }
            }
        }
        return new PuzzleModel(groupId, puzzleId, width, height, cells);
    }
}
