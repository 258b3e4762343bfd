/*
 * QR code alphanumeric mode character set from ISO/IEC 18004 (Table 5): value 0 to 44 maps to
 * 0-9, A-Z, space, $ % * + - . / :.
 */
package com.garvofen.decoder.specifications.qrcode;

public interface TextEncoding {
    char[] tableRomanAndFigure = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            ' ', '$', '%', '*', '+', '-', '.', '/', ':'};
}
