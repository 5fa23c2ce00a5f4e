/*
 * Stand-in for the obfuscated name of zxing's QR-code ByteMatrix that the first commit's
 * com.google.zxing.g.c.d calls: the three members it uses, handed on to zxing's ByteMatrix.
 */
package com.google.zxing.g.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class b {
    private final ByteMatrix matrix;

    b(ByteMatrix matrix) {
        this.matrix = matrix;
    }

    /** Height. */
    int a() {
        return matrix.getHeight();
    }

    /** Width. */
    int b() {
        return matrix.getWidth();
    }

    /** Cells as [y][x]. */
    byte[][] c() {
        return matrix.getArray();
    }
}
