/*
 * Scores a module matrix under four independent penalty rules and tells which cells a numbered
 * mask pattern selects. Each rule scans the whole ByteMatrix array and returns a nonnegative
 * weighted count. Rules 1 and 2 only compare cells with each other, while rules 3 and 4 test cells
 * for the value 1 directly. No state is shared, so the methods can be called in any order.
 */
package com.google.zxing.g.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskUtil {
    /**
     * Scores rows and columns separately and adds the two results; a 5x5 matrix holding one value
     * gives 3 per row and 3 per column, 30 in all.
     */
    static int applyMaskPenaltyRule1(ByteMatrix matrix) {
        return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
    }

    // Penalizes runs of five or more equal cells along rows (horizontal) or columns.
    private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean isHorizontal) {
        // Swapping the two counts lets one loop serve both directions.
        int lineCount;
        int lineLength;
        if (isHorizontal) {
            lineCount = matrix.getHeight();
            lineLength = matrix.getWidth();
        } else {
            lineCount = matrix.getWidth();
            lineLength = matrix.getHeight();
        }
        byte[][] array = matrix.getArray();
        int penalty = 0;
        for (int line = 0; line < lineCount; line++) {
            int runLength = 0;
            // Resetting previous for every line keeps a run from carrying over into the next line.
            // The first cell always yields a run of 1, whether or not it equals -1.
            byte previous = -1;
            for (int position = 0; position < lineLength; position++) {
                byte cell = isHorizontal ? array[line][position] : array[position][line];
                if (cell == previous) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        // A finished run of length n >= 5 adds n - 2, so a run of 7 adds 5.
                        penalty += (runLength - 5) + 3;
                    }
                    runLength = 1;
                    previous = cell;
                }
            }
            // Scores a run that is still open when the line ends.
            if (runLength >= 5) {
                penalty += (runLength - 5) + 3;
            }
        }
        return penalty;
    }

    // Returns true when the given mask pattern selects the cell at (x, y).
    static boolean getDataMaskBit(int maskPattern, int x, int y) {
        int product;
        int bits;
        switch (maskPattern) {
            case 0:
                bits = (y + x) & 1;
                break;
            case 1:
                bits = y & 1;
                break;
            case 2:
                // Depends on x alone, so whole columns are selected together; x = 3 gives 0 and is
                // selected.
                bits = x % 3;
                break;
            case 3:
                bits = (y + x) % 3;
                break;
            case 4:
                bits = ((y / 2) + (x / 3)) & 1;
                break;
            case 5:
                product = y * x;
                // Selected only when both terms are 0. For x = 2, y = 3 the product is 6, giving 0
                // + 0, so the cell is selected; x = y = 1 gives 1 + 1 = 2, so it is not.
                bits = (product & 1) + product % 3;
                break;
            case 6:
                product = y * x;
                // Keeps only the parity of the same sum, so x = y = 1 gives 2 & 1 = 0 and is
                // selected here, unlike in pattern 5.
                bits = ((product & 1) + product % 3) & 1;
                break;
            case 7:
                bits = (y * x % 3 + ((y + x) & 1)) & 1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return bits == 0;
    }

    /**
     * Indexes are clamped to the row, so a window lying wholly off the edge, such as from -4 to 0,
     * reads no cell and counts as light.
     */
    private static boolean isWhiteHorizontal(byte[] row, int from, int to) {
        int start = Math.max(from, 0);
        int end = Math.min(to, row.length);
        for (; start < end; start++) {
            if (row[start] == 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWhiteVertical(byte[][] array, int column, int from, int to) {
        int start = Math.max(from, 0);
        int end = Math.min(to, array.length);
        for (; start < end; start++) {
            if (array[start][column] == 1) {
                return false;
            }
        }
        return true;
    }

    // Counts 2x2 blocks of the same colour.
    static int applyMaskPenaltyRule2(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int blockCount = 0;
        // Stops one short in each direction because each block reaches one row down and one column
        // right; a matrix less than 2 wide or tall scores 0.
        for (int row = 0; row < height - 1; row++) {
            for (int column = 0; column < width - 1; column++) {
                byte value = array[row][column];
                if (value == array[row][column + 1] && value == array[row + 1][column] && value == array[row + 1][column + 1]) {
                    blockCount++;
                }
            }
        }
        return blockCount * 3;
    }

    // Counts 1:1:3:1:1 finder-like patterns with four light cells on either side.
    static int applyMaskPenaltyRule3(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int patternCount = 0;
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                byte[] rowCells = array[row];
                // Matches 1,0,1,1,1,0,1 starting at column, then needs four light cells just
                // before it or just after it. Because the window is clamped, a pattern touching an
                // edge passes that check.
                if (column + 6 < width && rowCells[column] == 1 && rowCells[column + 1] == 0 && rowCells[column + 2] == 1 && rowCells[column + 3] == 1 && rowCells[column + 4] == 1 && rowCells[column + 5] == 0 && rowCells[column + 6] == 1 && (isWhiteHorizontal(rowCells, column - 4, column) || isWhiteHorizontal(rowCells, column + 7, column + 11))) {
                    patternCount++;
                }
                if (row + 6 < height && array[row][column] == 1 && array[row + 1][column] == 0 && array[row + 2][column] == 1 && array[row + 3][column] == 1 && array[row + 4][column] == 1 && array[row + 5][column] == 0 && array[row + 6][column] == 1 && (isWhiteVertical(array, column, row - 4, row) || isWhiteVertical(array, column, row + 7, row + 11))) {
                    patternCount++;
                }
            }
        }
        return patternCount * 40;
    }

    // Penalizes deviation of the dark cell ratio from 50%.
    static int applyMaskPenaltyRule4(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int darkCells = 0;
        for (int row = 0; row < height; row++) {
            byte[] rowCells = array[row];
            for (int column = 0; column < width; column++) {
                if (rowCells[column] == 1) {
                    darkCells++;
                }
            }
        }
        int totalCells = matrix.getHeight() * matrix.getWidth();
        // Counts whole 5 percent steps away from half dark, rounded down, then multiplies by 10.
        // With 100 cells and 60 dark: 20 * 10 / 100 = 2, so the result is 20. An empty matrix
        // makes this division throw ArithmeticException.
        return ((Math.abs(totalCells - (darkCells << 1)) * 10) / totalCells) * 10;
    }
}
